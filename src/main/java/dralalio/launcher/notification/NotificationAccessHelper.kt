package dralalio.launcher.notification

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.provider.Settings
import androidx.core.content.edit
import dralalio.launcher.core.LauncherApp
import dralalio.launcher.util.addNewTaskFlag

/** The launcher's notification-listener access and its prompt, kept in the launcher's preferences. */
class NotificationAccessHelper(private val app: LauncherApp) {
    // The platform lists the enabled listeners as ':'-separated component names.
    val isAccessGranted: Boolean
        get() = Settings.Secure.getString(app.context.contentResolver, "enabled_notification_listeners").orEmpty()
            .split(':').any { ComponentName.unflattenFromString(it)?.packageName == app.context.packageName }

    fun setPromptShown(shown: Boolean) = app.prefs.edit { putBoolean(PROMPT_SHOWN, shown) }

    // The user gave up on access: the prompt is not offered again.
    fun dismissPrompt() = app.prefs.edit { putBoolean(PROMPT_DISMISSED, true) }

    companion object {
        const val PROMPT_SHOWN = "dralalio.launcher.key.NOTIFICATION_PROMPT_SHOWN"
        const val PROMPT_DISMISSED = "dralalio.launcher.key.NOTIFICATION_PROMPT_DISMISSED"

        // The system's notification settings, where notification dots are switched.
        fun openDotsSettings(context: Context) {
            context.startActivity(Intent("android.settings.NOTIFICATION_SETTINGS").addNewTaskFlag())
        }

        fun openAccessSettings(context: Context) {
            context.startActivity(Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS).addNewTaskFlag())
        }
    }
}
