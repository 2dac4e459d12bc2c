package dralalio.launcher.util

import android.app.Activity
import android.view.View

object SystemBarsHelper {
    /**
     * A dark wallpaper keeps the light status bar icons; otherwise the status bar turns light (dark
     * icons). Other system UI flags are kept.
     */
    fun setLightStatusBar(dark: Boolean, activity: Activity) {
        val decorView = activity.window.decorView
        val flags = decorView.systemUiVisibility
        decorView.systemUiVisibility = if (dark) flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        else flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }
}
