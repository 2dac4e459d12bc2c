package dralalio.launcher.util

import android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS
import android.provider.Settings.Secure
import android.text.Spanned
import android.text.style.URLSpan
import android.widget.TextView
import app.core.DialogRouter
import app.core.DialogType.*
import app.core.Shell
import app.core.ShellCache
import dralalio.launcher.Launch
import dralalio.launcher.R
import dralalio.launcher.notification.*
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LockScreenTest {
    private val activity = Launch.start("com.example.mail")
    private val manager = activity.core.lockScreenManager
    private val prefs = activity.core.preferences
    private fun set(key: String, on: Boolean) = prefs.edit().putBoolean("dralalio.launcher.key.$key", on).apply()
    private fun enableService() = Secure.putString(getApplication().contentResolver, "enabled_accessibility_services", "dralalio.launcher/.accessibility.LockScreenService")

    @Test
    fun lockRunsTheShellAndReportsRootDenied() {
        assertFalse(manager.tryLock())
        set("LOCK_SCREEN_ACTION_ENABLED", true)
        assertFalse(manager.tryLock())
        enableService()
        // Without root and without the workaround nothing can lock.
        assertFalse(manager.tryLock())
        set("USE_LOCK_SCREEN_WORKAROUND", true)
        assertTrue(manager.tryLock())
        // `input keyevent 26` fails on this machine.
        Launch.idleUntil { ShadowDialog.getLatestDialog() != null }
        assertTrue(texts().contains(s(R.string.root_access_denied_lock_screen_text)))
        click(R.string.button_help)
        assertEquals("https://docs.launcher.example/article/73-lock-screen-on-older-android-versions", started().dataString)
    }

    @Test
    fun shellRunsCommandsAndKeepsItsShell() {
        var shell: Shell? = null
        ShellCache.getShell(null) { shell = it }
        Launch.idleUntil { shell != null }
        assertEquals(0, shell!!.status)
        var cached: Shell? = null
        ShellCache.getShell({ it.run() }) { cached = it }
        assertSame(shell, cached)
        var result: Shell.Result? = null
        ShellCache.makeBuilder(false, "echo one", "exit 3").submit { result = it }
        Launch.idleUntil { result != null }
        assertEquals(listOf("one"), result!!.out)
        assertFalse(result!!.isSuccess)
        com.topjohnwu.superuser.Shell.NU4tlrnIjYnlD3hZfA("true").submit { result = it }
        Launch.idleUntil { result!!.isSuccess }
    }

    @Test
    fun preferencesDecideTheWorkaround() = runBlocking {
        manager.determineUseWorkaroundAutomatically()
        assertFalse(manager.needsWorkaround())
        Launch.install("org.adaway")
        manager.determineUseWorkaroundAutomatically()
        assertTrue(manager.needsWorkaround())
        set("USE_LOCK_SCREEN_WORKAROUND", false)
        assertFalse(manager.needsWorkaround())
        manager.saveUseLockScreenWorkaround()
        assertTrue(manager.needsWorkaround())
        shadowOf(getApplication().packageManager).deletePackage("org.adaway")
        set("LOCK_SCREEN_ACTION_ENABLED", true)
        manager.determineUseWorkaroundAutomatically()
        assertTrue(manager.needsWorkaround())
        set("LOCK_SCREEN_ACTION_ENABLED", false)
        manager.determineUseWorkaroundAutomatically()
        assertFalse(manager.needsWorkaround())
    }

    @Test
    fun dialogsTheLockLeadsTo() {
        set("USE_LOCK_SCREEN_WORKAROUND", true)
        DialogRouter.show(activity, SHOW_ACCESSIBILITY_SERVICE_PERMISSION_DIALOG)
        assertTrue(texts().contains(s(R.string.accessibility_service_summary)))
        click(R.string.title_change_settings)
        assertFalse(prefs.getBoolean("dralalio.launcher.key.USE_LOCK_SCREEN_WORKAROUND", true))
        assertEquals(ACTION_ACCESSIBILITY_SETTINGS, started().action)
        enableService()
        DialogRouter.show(activity, SHOW_ACCESSIBILITY_SERVICE_PERMISSION_DIALOG)
        click(R.string.title_change_settings)
        assertNull(started())
        Secure.putString(getApplication().contentResolver, "enabled_accessibility_services", "")
        shadowOf(getApplication()).checkActivities(true)
        DialogRouter.show(activity, SHOW_ACCESSIBILITY_SERVICE_PERMISSION_DIALOG)
        click(R.string.title_change_settings)
        assertEquals(s(R.string.error_settings_not_found), ShadowToast.getTextOfLatestToast())
        shadowOf(getApplication()).checkActivities(false)

        DialogRouter.show(activity, SHOW_ACCESSIBILITY_SERVICE_BROKEN_DIALOG)
        val message = dialogViews().filterIsInstance<TextView>().first { it.id == android.R.id.message }
        val link = (message.text as Spanned).let { it.getSpans(0, it.length, URLSpan::class.java).single() }
        assertEquals("https://dontkillmyapp.com/general", link.url)
        message.performClick()
        assertEquals(link.url, started().dataString)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }
}
