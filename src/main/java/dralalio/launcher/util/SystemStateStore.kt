/*
 * Detects whether the locale, app version code or SDK level changed since the last saved run, by
 * comparing a fingerprint string with the one kept in the app's preferences. The fingerprint is
 * computed once when the store is built, so isStateChanged must be checked before saveState
 * overwrites the stored copy. The companion separately keeps a last-updated timestamp in the same
 * preferences.
 */
package dralalio.launcher.util

import android.os.Build
import androidx.core.content.edit
import dralalio.launcher.core.LauncherApp
import java.util.Locale

class SystemStateStore(private val app: LauncherApp) {
    companion object {
        private const val SYSTEM_STATE_KEY = "dralalio.launcher.key.SYSTEM_STATE"
        private const val LAST_UPDATED_DB_TIME_KEY = "dralalio.launcher.key.LAST_UPDATED_DB_TIME"

        fun saveLastUpdatedTime(app: LauncherApp): Long {
            val now = System.currentTimeMillis()
            app.prefs.edit {
                putLong(LAST_UPDATED_DB_TIME_KEY, now)
            }
            return now
        }

        // When no time is stored yet, the current time is stored and returned.
        fun getLastUpdatedTime(app: LauncherApp): Long {
            val stored = app.prefs.getLong(LAST_UPDATED_DB_TIME_KEY, 0)
            // 0 is the read default, so a stored value of exactly 0 also counts as missing.
            return if (stored == 0L) {
                saveLastUpdatedTime(app)
            } else {
                stored
            }
        }
    }

    // Fingerprint of locale, app version and SDK level.
    private val systemState: String = let {
        // The locale list becomes comma-joined tags such as "en-US,fr-FR", while the fallback uses
        // Locale.toString, for example "en_US".
        val locales = if (SdkVersion.supportsLocaleList) {
            app.context.resources.configuration.locales.toLanguageTags()
        } else {
            Locale.getDefault().toString()
        }

        val versionCode = app.packageInfo.versionCode.toString()
        val apiVersion = Build.VERSION.SDK_INT
        // The result looks like "en-US-42-33-1". Raising this constant makes every saved
        // fingerprint differ, so isStateChanged returns true until saveState stores the new one.
        val stateVersion = 1

        "$locales-$versionCode-$apiVersion-$stateVersion"
    }

    fun saveState() {
        if (!isStateChanged()) {
            return
        }
        app.prefs.edit { putString(SYSTEM_STATE_KEY, systemState) }
    }

    fun isStateChanged(): Boolean {
        // When nothing is saved yet the read gives null, which never equals the fingerprint, so a
        // first run counts as changed.
        val saved = app.prefs.getString(SYSTEM_STATE_KEY, null)
        return systemState != saved
    }
}
