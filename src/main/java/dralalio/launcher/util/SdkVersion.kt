package dralalio.launcher.util

import android.os.Build

object SdkVersion {
    /** Configuration.getLocales() (a LocaleList) exists from Android 7.0. */
    val supportsLocaleList: Boolean
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
}
