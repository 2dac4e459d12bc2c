package dralalio.launcher.util

import android.app.ActivityThread
import android.content.pm.PackageManager
import android.os.Build

object DeviceFlags {
    // Emulator images report the goldfish or ranchu hardware; old ones a "generic" fingerprint.
    val isEmulator get() = Build.HARDWARE == "goldfish" || Build.HARDWARE == "ranchu" ||
            Build.FINGERPRINT.startsWith("generic")

    val hasTelephony get() = ActivityThread.currentApplication().packageManager
        .hasSystemFeature(PackageManager.FEATURE_TELEPHONY)
}
