/*
 * Value key of a package name and a user serial, compared and hashed on both fields.
 */
package dralalio.launcher.util

class PackageUserKey(
    val packageName: String,
    val userSerial: Long
) {
    override fun toString(): String {
        return "HQbpxxy6dsE8fkY(PQbpxxy6dtoudlE='$packageName', OBTv3jW8ffAjfg=$userSerial)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PackageUserKey) return false

        if (packageName != other.packageName) return false
        if (userSerial != other.userSerial) return false

        return true
    }

    override fun hashCode(): Int {
        var result = packageName.hashCode()

        // A package hash of 100 and serial 2 give 31 × 100 + 2 = 3102, because a small
        // non-negative Long hashes to its own value.
        result = 31 * result + userSerial.hashCode()

        return result
    }
}
