/*
 * Tests the lock screen manager, its shell helpers and the accessibility dialogs, all on a
 * launched activity. set writes a boolean preference under the launcher key prefix, and service
 * writes the secure setting that lists enabled accessibility services. The dialog tests open
 * dialogs through DialogRouter, press buttons by their string ids and read back the intent that
 * was started.
 */
package dralalio.launcher.util

import android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS
import android.widget.TextView
import app.core.*
import app.core.DialogType.*
import dralalio.launcher.Launch
import dralalio.launcher.R.string.*
import dralalio.launcher.notification.*
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*

@RunWith(RobolectricTestRunner::class)
class LockScreenTest {
    private val activity = Launch.start("com.example.mail")
    private val m = activity.core.lockScreenManager
    private val app = shadowOf(getApplication())
    private fun set(key: String, on: Boolean) = activity.core.preferences.edit().putBoolean("dralalio.launcher.key.$key", on).apply()
    // The accessibility service component, written as the enabled-services value to mark the
    // service as on.
    private val on = "dralalio.launcher/.accessibility.LockScreenService"
    private fun service(name: String) = secure("enabled_accessibility_services", name)

    @Test
    fun lockRunsTheShell() {
        // Each step adds one condition. tryLock stays false until the lock action preference, the
        // enabled service and the workaround preference are all set.
        assertFalse(m.tryLock())
        set("LOCK_SCREEN_ACTION_ENABLED", true)
        assertFalse(m.tryLock())
        service(on)
        assertFalse(m.tryLock())
        set("USE_LOCK_SCREEN_WORKAROUND", true)
        assertTrue(m.tryLock())
        Launch.idleUntil { ShadowDialog.getLatestDialog() != null } // no `input` here
        // Root access cannot be obtained, so the shell path ends in the access-denied dialog.
        assertTrue(texts().contains(s(root_access_denied)))
        click(button_help)
        // The help button starts a view intent whose data is the help article address.
        assertEquals("https://docs.launcher.example/article/73-lock-screen-on-older-android-versions", started().dataString)
    }

    @Test
    fun shellJobs() {
        var shell: Shell? = null
        // With a null executor the shell comes back later, so the test idles until it arrives.
        ShellCache.getShell(null) { shell = it }
        Launch.idleUntil { shell != null }
        var cached: Shell? = null
        // An executor that runs the callback inline still gets the same shell, which shows the
        // shell is cached.
        ShellCache.getShell({ it.run() }) { cached = it }
        assertSame(shell, cached)
        var result: Shell.Result? = null
        // A non-root job collects "one" as output and fails because the last command exits with
        // status 3.
        ShellCache.makeBuilder(false, "echo one", "exit 3").submit { result = it }
        Launch.idleUntil { result != null }
        assertEquals(listOf("one"), result!!.out)
        assertFalse(result!!.isSuccess)
        // The libsu-style entry point builds its job through the same builder and succeeds for
        // "true".
        com.topjohnwu.superuser.Shell.cmd("true").submit { result = it }
        Launch.idleUntil { result!!.isSuccess }
    }

    @Test
    fun workaround() {
        // Runs the automatic detection and then reads what it decided.
        fun decide() = runBlocking { m.determineUseWorkaroundAutomatically(); m.needsWorkaround() }
        assertFalse(decide())
        set("LOCK_SCREEN_ACTION_ENABLED", true)
        assertTrue(decide())
        set("LOCK_SCREEN_ACTION_ENABLED", false)
        // Installing this package also makes the detection choose the workaround, even with the
        // lock action off.
        Launch.install("org.adaway")
        assertTrue(decide())
        m.saveUseLockScreenWorkaround()
        // Once saveUseLockScreenWorkaround has run, needsWorkaround reports false.
        assertFalse(m.needsWorkaround())
    }

    @Test
    fun dialogs() {
        // The loop runs once with no service enabled and once with the lock service enabled.
        for (name in listOf("", on)) {
            set("USE_LOCK_SCREEN_WORKAROUND", true)
            service(name)
            DialogRouter.show(activity, SHOW_ACCESSIBILITY_SERVICE_PERMISSION_DIALOG)
            click(title_change_settings)
            // Pressing change-settings clears the workaround in both cases, but it opens
            // accessibility settings only when the service is not enabled.
            assertFalse(m.needsWorkaround())
            assertEquals(if (name == "") ACTION_ACCESSIBILITY_SETTINGS else null, started()?.action)
        }
        service("")
        // checkActivities(true) makes Robolectric fail starts that match no activity, so the
        // settings intent cannot resolve and a toast reports it.
        app.checkActivities(true)
        DialogRouter.show(activity, SHOW_ACCESSIBILITY_SERVICE_PERMISSION_DIALOG)
        click(title_change_settings)
        assertEquals(s(error_settings_not_found), ShadowToast.getTextOfLatestToast())
        app.checkActivities(false)

        DialogRouter.show(activity, SHOW_ACCESSIBILITY_SERVICE_BROKEN_DIALOG)
        // The broken-service message is clickable. Clicking it opens an external page and
        // dismisses the dialog.
        val message = dialogViews().first { it.id == android.R.id.message } as TextView
        assertEquals(brokenLink(), "${message.text}")
        message.performClick()
        assertEquals("https://dontkillmyapp.com/general", started().dataString)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }
}
