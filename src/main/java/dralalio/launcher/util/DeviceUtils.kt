package dralalio.launcher.util

import android.os.Build

object DeviceUtils {
    /** SYSTEM_UI_FLAG_LIGHT_STATUS_BAR (dark status bar icons) exists from Android 6.0. */
    val supportsLightStatusBar: Boolean
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
}
