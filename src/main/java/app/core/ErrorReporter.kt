package app.core

import android.content.Context
import android.util.Log
import android.widget.Toast
import dralalio.launcher.R

object ErrorReporter {
    fun showSettingsNotFound(context: Context) {
        Toast.makeText(context, R.string.error_settings_not_found, Toast.LENGTH_LONG).show()
    }

    fun logException(e: Throwable) {
        Log.e("Launcher", e.message, e)
    }

    // The service exists but the system has not connected it: turning it off and on again helps.
    fun showAccessibilityHint(context: Context) {
        Toast.makeText(context, R.string.accessibility_service_hint, Toast.LENGTH_LONG).show()
    }
}
