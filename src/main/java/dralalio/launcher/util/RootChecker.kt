package dralalio.launcher.util

import java.io.File

object RootChecker {
    private val paths = listOf("/system/bin", "/system/xbin", "/sbin", "/system/sbin", "/vendor/bin", "/su/bin", "/data/local/xbin", "/data/local/bin")

    // Root is available when Android's su binary lies in one of the usual places; read anew each time.
    val available: Boolean
        get() = paths.any { File(it, "su").exists() }
}
