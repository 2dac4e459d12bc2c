/*
 * Decides how the launcher's lock-screen action is carried out and shows the dialogs that guide
 * the user when it cannot be. Two preference flags are cached in fields and refreshed by
 * onSharedPreferenceChanged, because each instance registers itself as a listener in init. tryLock
 * reads those flags: with the workaround it sends a power key event through a shell command on a
 * coroutine, otherwise it asks the accessibility service to lock, and on failure it routes to one
 * of the dialogs. determineUseWorkaroundAutomatically adjusts the workaround field in memory from
 * root state, the action flag and installed packages.
 */
package dralalio.launcher.util

import android.accessibilityservice.AccessibilityService
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.SharedPreferences
import android.provider.Settings
import android.view.KeyEvent
import app.core.DialogBuilder
import app.core.DialogRouter
import app.core.DialogType
import app.core.ErrorReporter
import app.core.PermissionsProvider
import dralalio.launcher.R
import dralalio.launcher.accessibility.LockScreenService
import dralalio.launcher.core.Launcher
import dralalio.launcher.notification.NotificationDialogs
import com.topjohnwu.superuser.Shell
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LockScreenManager(private val launcher: Launcher, private val permissionsProvider: PermissionsProvider) : SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Both loaders default to false when the key is absent, so with nothing stored the action is
     * off and no workaround is used.
     */
    private fun loadLockScreenActionEnabled() =
        launcher.preferences.getBoolean("dralalio.launcher.key.LOCK_SCREEN_ACTION_ENABLED", false)

    private fun loadUseLockScreenWorkaround() =
        launcher.preferences.getBoolean("dralalio.launcher.key.USE_LOCK_SCREEN_WORKAROUND", false)

    /**
     * These are filled before the init block registers the listener, since Kotlin runs property
     * initializers and init blocks in declaration order.
     */
    private var lockScreenActionEnabled = loadLockScreenActionEnabled()
    private var useLockScreenWorkaround = loadUseLockScreenWorkaround()

    private fun isAccessibilityServiceEnabled(): Boolean {
        return SettingsUtils.isServiceEnabled(launcher.context, LockScreenService::class.java, "enabled_accessibility_services")
    }

    private fun startAccessibilitySettings() {
        val context = launcher.context
        val intent = Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)
        intent.addNewTaskFlag()

        // A device without an accessibility settings screen throws ActivityNotFoundException; it
        // is shown to the user and logged instead of propagating.
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            ErrorReporter.showSettingsNotFound(context)
            ErrorReporter.logException(e)
        }
    }

    init {
        // From here on, onSharedPreferenceChanged keeps both cached fields in step with later
        // writes, including those made by saveUseLockScreenWorkaround.
        launcher.preferences.registerOnSharedPreferenceChangeListener(this)
    }

    companion object {
        /**
         * Read once, when the companion is first loaded, so a later change in root state does not
         * alter this value; tryLock also reads RootChecker.available afresh.
         */
        private val rootAvailable: Boolean = RootChecker.available

        init {
            // This shell configuration is applied only when root was not detected at load time.
            if (!rootAvailable) {
                Shell.Config.setFlags(Shell.FLAG_REDIRECT_STDERR)
                Shell.Config.verboseLogging(false)
            }
        }

        val isRootAvailable get() = rootAvailable
    }

    fun showRootDeniedDialog(activity: Activity) {
        DialogBuilder(activity).apply {
            title(R.string.root_access_denied)
            message(R.string.root_access_denied_lock_screen_text)
            positiveButton(R.string.button_help) {
                UrlUtils.openUrl(activity, "https://docs.launcher.example/article/73-lock-screen-on-older-android-versions")
            }
            negativeButton(R.string.button_cancel)
        }.show()
    }

    /**
     * Stores the inverse of the cached value, so each call toggles the stored flag; for example
     * cached true stores false. The field itself changes only when the listener reloads it.
     */
    fun saveUseLockScreenWorkaround() {
        val editor = launcher.preferences.edit()
        editor.putBoolean("dralalio.launcher.key.USE_LOCK_SCREEN_WORKAROUND", !useLockScreenWorkaround)
        editor.apply()
    }

    /**
     * Sets only the in-memory field and never writes the preference, so a later write to that key
     * replaces the result. The checks run in priority order: root, then the action flag, then
     * installed packages.
     */
    suspend fun determineUseWorkaroundAutomatically() {

        /* The workaround is never used while `rootAvailable` is set */
        if (rootAvailable) {
            if (useLockScreenWorkaround) useLockScreenWorkaround = false
            return
        }

        /* Use the workaround while the lock screen action is enabled */
        if (this.lockScreenActionEnabled) {
            if (!useLockScreenWorkaround) useLockScreenWorkaround = true
            return
        }

        /* Enable the workaround if any of these root apps is installed */
        val rootApps = listOf(
            "com.topjohnwu.magisk",
            "eu.chainfire.supersu",
            "com.keramidas.TitaniumBackup",
            "me.twrp.twrpapp",
            "dev.ukanth.ufirewall",
            "com.oasisfeng.greenify",
            "org.adaway"
        )

        // The package lookup runs on the IO dispatcher; hasRootApp is true if any one of the
        // listed packages is installed.
        val hasRootApp = withContext(Dispatchers.IO) {
            launcher.packageRepository.installedPackages.containsAny(rootApps)
        }

        if (hasRootApp != useLockScreenWorkaround) {
            useLockScreenWorkaround = hasRootApp
        }
    }

    fun showAccessibilityDisabledDialog(activity: Activity) {
        val appName = activity.getString(R.string.accessibility_service_disabled)
        DialogBuilder(activity).apply {
            title(text = appName)
            icon(R.mipmap.ic_launcher)
            message(R.string.accessibility_service_summary)
            positiveButton(R.string.title_change_settings) {

                /* Turn the workaround off */
                if (useLockScreenWorkaround) saveUseLockScreenWorkaround()

                // Settings are opened only while the service is still disabled; an enabled service
                // just closes the dialog.
                if (!isAccessibilityServiceEnabled()) {
                    startAccessibilitySettings()
                }
            }
            negativeButton(R.string.button_cancel)
        }.show()
    }

    fun showNotificationsBrokenDialog(activity: Activity) {
        DialogBuilder(activity).apply {
            title(R.string.accessibility_service_broken_title)

            // One URL serves both the link inside the message and the positive button.
            val restartUrl = NotificationDialogs.DontKillMyAppUrls.buildManufacturerUrl(activity)
            val appName = activity.getString(R.string.app_name_untranslated)

            message(text = StringBuilder().apply {
                append(activity.getString(R.string.dialog_notifications_broken_text_link, """<a href="$restartUrl">dontkillmyapp.com</a>""", appName))
                append("<br>")

                append('(')
                append(activity.getString(R.string.dialog_notifications_broken_text_restart))
                append(')')
            }) {
                addDefaultItems()

                // Tapping the link in the message opens the URL and dismisses the dialog
                // explicitly, while the positive button opens it without calling dismiss.
                onSelected {
                    UrlUtils.openUrl(this@apply.context, restartUrl)
                    this@apply.dismiss()
                }
            }

            positiveButton(R.string.dialog_notifications_broken_button_link) {
                UrlUtils.openUrl(context, restartUrl)
            }

            negativeButton(R.string.button_cancel)
        }.show()
    }

    /**
     * Returns true when the request was handled, even if only a dialog or hint appears; false when
     * the action is disabled, accessibility is not granted, or neither the workaround nor root
     * applies.
     */
    fun tryLock(): Boolean {
        if (!(lockScreenActionEnabled && permissionsProvider.permissions.isAccessibilityGranted)) {
            return false
        }

        if (useLockScreenWorkaround) {
            // The method returns true at once; the shell result arrives later inside this
            // coroutine.
            launcher.launch {

                /* Press the power button */
                val success = suspendCoroutine { cont ->
                    Shell.cmd("input keyevent ${KeyEvent.KEYCODE_POWER}").submit { result ->
                        if (result.isSuccess) {
                            cont.resume(true)
                        } else {
                            cont.resume(false)
                        }
                    }
                }

                if (!success) {
                    // A failed power key event shows the permission dialog when root was detected
                    // and the root-denied dialog otherwise.
                    if (isRootAvailable) {
                        DialogRouter.show(launcher.currentContext, DialogType.SHOW_ACCESSIBILITY_SERVICE_PERMISSION_DIALOG)
                    } else {
                        DialogRouter.show(launcher.currentContext, DialogType.SHOW_LOCK_SCREEN_ROOT_DENIED_DIALOG)
                    }
                }
            }

            return true
        }

        // Needs both the value cached at class load and a fresh RootChecker.available read to be
        // true.
        if (rootAvailable && RootChecker.available) {
            val service = LockScreenService.getInstance()

            if (service != null) {
                // A connected instance locks the screen; one that is not connected only gets a
                // hint, and the lock still counts as handled.
                if (!service.isConnected) ErrorReporter.showAccessibilityHint(launcher.context)
                else service.performGlobalAction(AccessibilityService.GLOBAL_ACTION_LOCK_SCREEN)
            } else {
                // With no running instance, an enabled service leads to the broken-service dialog
                // and a disabled one to the permission dialog.
                if (isAccessibilityServiceEnabled()) {
                    DialogRouter.show(launcher.currentContext, DialogType.SHOW_ACCESSIBILITY_SERVICE_BROKEN_DIALOG)
                } else {
                    DialogRouter.show(launcher.currentContext, DialogType.SHOW_ACCESSIBILITY_SERVICE_PERMISSION_DIALOG)
                }
            }

            return true
        }

        return false
    }

    override fun onSharedPreferenceChanged(preferences: SharedPreferences?, key: String?) {
        // Keys other than these two, and a null key, match no branch and leave the fields
        // unchanged.
        when (key) {
            "dralalio.launcher.key.LOCK_SCREEN_ACTION_ENABLED" -> {
                lockScreenActionEnabled = loadLockScreenActionEnabled()
            }

            "dralalio.launcher.key.USE_LOCK_SCREEN_WORKAROUND" -> {
                useLockScreenWorkaround = loadUseLockScreenWorkaround()
            }
        }
    }

    /**
     * True when root was detected at class load or the workaround field is currently set, whether
     * from storage or from determineUseWorkaroundAutomatically.
     */
    fun needsWorkaround(): Boolean {
        return rootAvailable || useLockScreenWorkaround
    }
}
