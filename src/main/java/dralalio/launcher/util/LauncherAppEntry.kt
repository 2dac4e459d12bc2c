/*
 * Identifies a launchable activity for one user by a ComponentName plus a numeric user serial in
 * place of a UserHandle. A LauncherActivityInfo is converted through a UserSerialResolver.
 * Equality and hashing use the component and the serial, and toKey reduces an entry to a
 * package-and-serial PackageUserKey.
 */
package dralalio.launcher.util

import android.content.ComponentName
import android.content.pm.LauncherActivityInfo
import common.UserSerialResolver

class LauncherAppEntry(
    private val componentName: ComponentName,
    val userSerial: Long
) {
    constructor(
        serialResolver: UserSerialResolver,
        info: LauncherActivityInfo
    ) : this(
        info.componentName,
        serialResolver.serialOf(info.user)
    )

    constructor(
        packageName: String,
        className: String,
        userSerial: Long
    ) : this(
        ComponentName(packageName, className), userSerial
    )

    val packageName: String
        get() = componentName.packageName

    val className: String
        get() = componentName.className

    /**
     * The class name is dropped, so two activities of one package under the same serial give equal
     * PackageUserKeys.
     */
    fun toKey() = PackageUserKey(packageName, userSerial)

    override fun toString(): String {
        return "Dgjn3BKzdvo7UFEd(Lgjn3BKzdvo7VVUJbg=$componentName, OBTv3jW8ffAjfg=$userSerial)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LauncherAppEntry) return false

        if (componentName != other.componentName) return false
        if (userSerial != other.userSerial) return false

        return true
    }

    override fun hashCode(): Int {
        var result = componentName.hashCode()

        result = 31 * result + userSerial.hashCode()

        return result
    }
}
