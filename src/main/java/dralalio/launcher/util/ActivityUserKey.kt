/*
 * Identifies a launchable activity for one user profile by pairing a ComponentName with a nullable
 * UserHandle. The secondary constructors build that pair from a LauncherActivityInfo, from a
 * ResolvedActivity whose user serial is looked up through the app's user registry, from separate
 * package and class names, or from a PackageUserHandle plus class name. equals and hashCode use
 * only those two fields, so keys built from different sources match in hash maps.
 */
package dralalio.launcher.util

import android.content.ComponentName
import android.content.pm.LauncherActivityInfo
import android.os.UserHandle
import dralalio.launcher.core.LauncherApp
import common.ResolvedActivity

class ActivityUserKey(
    val componentName: ComponentName,
    val user: UserHandle?
) {
    constructor(
        info: LauncherActivityInfo
    ) : this(
        info.componentName,
        info.user
    )

    /**
     * The serial becomes a handle here, and whatever userFromSerial gives back, null included, is
     * stored as the user.
     */
    constructor(
        app: LauncherApp,
        activity: ResolvedActivity
    ) : this(
        activity.packageName,
        activity.className,
        app.userRegistry.userFromSerial(activity.userSerial)
    )

    constructor(
        packageName: String,
        className: String,
        user: UserHandle?
    ) : this(
        ComponentName(packageName, className), user
    )

    constructor(
        packageUser: PackageUserHandle,
        className: String
    ) : this(
        ComponentName(packageUser.packageName, className), packageUser.user
    )

    val packageName: String
        get() = componentName.packageName

    /**
     * Drops the class name, so every activity of one package and user yields a key with the same
     * package and user.
     */
    fun toKey() = PackageUserHandle(packageName, user)

    val className: String
        get() = componentName.className

    override fun toString(): String {
        return "Dgjn3BKzdvo7UFEd(Lgjn3BKzdvo7VVUJbg=$componentName, OBTv3jW8ffAjfg=$user)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ActivityUserKey) return false

        if (componentName != other.componentName) return false
        if (user != other.user) return false

        return true
    }

    override fun hashCode(): Int {
        var result = componentName.hashCode()

        // A null user hashes to 0 through Kotlin's nullable hashCode, which leaves just 31 times
        // the component hash.
        result = 31 * result + user.hashCode()

        return result
    }
}
