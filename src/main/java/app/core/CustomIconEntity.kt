/*
 * Holds one custom icon record built from an optional item key, flags, three optional strings, a
 * suggestion index and a version, and gives it value-based equality, hashing and a readable
 * string. The constructor values decide equality, while the mutable order and icon bytes ride
 * along outside it. IconData pairs an optional byte array with an offset, and Uploadable is a
 * smaller record of an item id plus the same three strings, with its own value equality.
 */
package app.core

import dralalio.launcher.savesystem.sql.ItemKey

class CustomIconEntity(
    val infoId: ItemKey?,
    val flags: Int,
    val iconIppn: String?,
    val iconResourceName: String?,
    val launcherIppn: String?,
    val suggestionIndex: Int,
    val version: Int
) {
    /**
     * order and iconData are body properties that equals, hashCode and toString ignore, so two
     * entities that differ only in them compare equal and hash alike.
     */
    var order: Int = 0

    var iconData: ByteArray? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CustomIconEntity) return false
        return infoId == other.infoId && flags == other.flags &&
                iconIppn == other.iconIppn && iconResourceName == other.iconResourceName &&
                launcherIppn == other.launcherIppn && suggestionIndex == other.suggestionIndex &&
                version == other.version
    }

    override fun hashCode(): Int {
        // Null fields hash as 0, and each step multiplies by 31 before adding the next field, in
        // the same order that equals checks them, so equal entities always get equal hashes.
        var h = infoId?.hashCode() ?: 0
        h = 31 * h + flags
        h = 31 * h + (iconIppn?.hashCode() ?: 0)
        h = 31 * h + (iconResourceName?.hashCode() ?: 0)
        h = 31 * h + (launcherIppn?.hashCode() ?: 0)
        h = 31 * h + suggestionIndex
        h = 31 * h + version
        return h
    }

    override fun toString(): String {
        return "CustomIconEntity(infoID=$infoId, flags=$flags, iconIPPN=$iconIppn, " +
                "iconResourceName=$iconResourceName, launcherIPPN=$launcherIppn, " +
                "suggestionIndex=$suggestionIndex, version=$version)"
    }

    /**
     * Nothing here overrides equals, so two IconData instances compare by identity.
     */
    class IconData(
        val data: ByteArray? = null,
        val offset: Int = 0
    )

    class Uploadable(
        val itemId: Int,
        val iconIppn: String?,
        val iconResourceName: String?,
        val launcherIppn: String?
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Uploadable) return false
            return itemId == other.itemId && iconIppn == other.iconIppn &&
                    iconResourceName == other.iconResourceName && launcherIppn == other.launcherIppn
        }

        /**
         * With itemId 5 and all three strings null, the hash is 5*31*31*31 = 148955.
         */
        override fun hashCode(): Int {
            var h = itemId
            h = 31 * h + (iconIppn?.hashCode() ?: 0)
            h = 31 * h + (iconResourceName?.hashCode() ?: 0)
            h = 31 * h + (launcherIppn?.hashCode() ?: 0)
            return h
        }

        override fun toString() = "Uploadable(itemId=$itemId, iconIPPN=$iconIppn, " +
                "iconResourceName=$iconResourceName, launcherIPPN=$launcherIppn)"
    }
}
