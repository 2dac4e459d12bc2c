package dralalio.launcher.util

import android.os.UserHandle

/** A package of one user; equal when both the package name and the user (null included) are. */
data class PackageUserHandle(val packageName: String, val user: UserHandle?)
