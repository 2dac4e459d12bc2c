package dralalio.launcher.util

import android.content.ComponentName
import android.content.Context
import android.provider.Settings

object SettingsUtils {
    // The secure setting under key lists the enabled services as ':'-separated component names.
    fun isServiceEnabled(context: Context, cls: Class<*>, key: String): Boolean {
        val component = ComponentName(context, cls)
        return Settings.Secure.getString(context.contentResolver, key).orEmpty()
            .split(':').any { ComponentName.unflattenFromString(it) == component }
    }
}
