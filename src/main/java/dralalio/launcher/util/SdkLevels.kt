/*
 * Compares the running Android version with Marshmallow (API 23) and Q (API 29).
 */
package dralalio.launcher.util

import android.os.Build

object SdkLevels {
    val isMarshmallowOrLater get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M

    val isQOrLater get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
}
