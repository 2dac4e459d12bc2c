/*
 * Reads and writes the launcher's preferences under the companion's keys. config builds a fresh
 * object on each read, with the usage threshold defaulting to 5 when unset. The setters go through
 * the edit extension, which applies the change asynchronously. logEvent only writes to the Android
 * log under the tag Analytics.
 */
package dralalio.launcher.core

import android.content.SharedPreferences
import android.util.Log
import androidx.core.content.edit
import app.ReloadCallback

class Settings(private val prefs: SharedPreferences) {
    class Usage(val threshold: Int)
    class Config(val usage: Usage)

    val config: Config
        get() = Config(Usage(prefs.getInt(USAGE_THRESHOLD, 5)))

    fun setNotificationPrompt(enabled: Boolean) = prefs.edit { putBoolean(NOTIFICATION_PROMPT, enabled) }

    fun markAccessDeclined() = prefs.edit { putBoolean(ACCESS_DECLINED, true) }

    fun logEvent(event: String) {
        Log.i("Analytics", event)
    }

    // Settings are read live from the preferences, so a refresh only has the launcher reload.
    fun refresh(callback: ReloadCallback) = callback.onReload()

    /**
     * These strings are the stored keys; renaming one leaves any value saved under the old key
     * unread.
     */
    companion object {
        const val USAGE_THRESHOLD = "dralalio.launcher.key.USAGE_THRESHOLD"
        const val NOTIFICATION_PROMPT = "dralalio.launcher.key.NOTIFICATION_PROMPT"
        const val ACCESS_DECLINED = "dralalio.launcher.key.NOTIFICATION_ACCESS_DECLINED"
    }
}
