package dralalio.launcher.notification

import android.content.ClipboardManager
import android.content.Intent
import android.os.Looper
import android.provider.Settings.Secure
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import dralalio.launcher.Launch
import dralalio.launcher.R.string.*
import dralalio.launcher.core.Settings
import dralalio.launcher.util.DialogUtil
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*

fun views(v: View): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()
fun dialogViews() = views(ShadowDialog.getLatestDialog().window!!.decorView)
fun texts() = dialogViews().filterIsInstance<TextView>().map { it.text.toString() }
fun s(res: Int, vararg args: Any): String = getApplication().getString(res, *args)
fun click(res: Int) {
    dialogViews().filterIsInstance<Button>().first { it.text.toString() == s(res) }.performClick()
    shadowOf(Looper.getMainLooper()).idle()
}
fun secure(key: String, value: String) = Secure.putString(getApplication().contentResolver, key, value)
fun brokenLink() = s(dialog_notifications_broken_text_link, "dontkillmyapp.com", "Launcher") + "\n(" + s(dialog_notifications_broken_text_restart) + ")"
fun started() = shadowOf(getApplication()).nextStartedActivity
fun sharedText() = started().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)

@RunWith(RobolectricTestRunner::class)
class DialogsTest {
    private val core = Launch.start(*listOf("mail", "maps", "notes", "clock", "camera").map { "com.example.$it" }.toTypedArray()).core
    private val helper = NotificationAccessHelper(core)
    private val N = NotificationDialogs
    private fun app(name: String) = core.saveSystem.items.first { it.name == name }
    private fun pref(key: String) = core.preferences.getBoolean(key, false)

    @Test
    fun missingAccessAndGivingUpAccess() {
        N.showMissingNotificationAccessDialog(helper, core)
        assertTrue(texts().containsAll(listOf(s(title_missing_notification_access),
            s(concatenation_double_newline, s(notification_access_explanation), s(notification_access_note)))))
        click(title_change_settings)
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", started().action)
        assertTrue(pref(NotificationAccessHelper.PROMPT_SHOWN) && pref(Settings.NOTIFICATION_PROMPT))
        N.showMissingNotificationAccessDialog(helper, core)
        click(button_cancel)
        assertFalse(texts().contains(s(notification_access_cancellation_title)))

        secure("enabled_notification_listeners", "dralalio.launcher/.L")
        N.showMissingNotificationAccessDialog(helper, core)
        click(button_cancel)
        click(notification_access_cancellation_positive)
        assertFalse(pref(NotificationAccessHelper.PROMPT_SHOWN) || pref(Settings.NOTIFICATION_PROMPT))
        N.showNotificationDotsDialog(helper, core)
        click(button_cancel)
        click(notification_access_cancellation_negative)
        assertTrue(pref(Settings.ACCESS_DECLINED))
    }

    @Test
    fun dotsBrokenAndLogDialogs() {
        N.showNotificationDotsDialog(helper, core)
        click(title_change_settings)
        assertEquals("android.settings.NOTIFICATION_SETTINGS", started().action)
        assertEquals("notif_badging_dialog_positive", ShadowLog.getLogsForTag("Analytics").last().msg)
        ShadowBuild.setManufacturer("Samsung")
        N.showBrokenNotificationsDialog(helper, core)
        assertTrue(texts().contains(s(dialog_notifications_broken_text_explanation) + "\n" + brokenLink()))
        click(dialog_notifications_broken_button_link)
        assertEquals("https://dontkillmyapp.com/samsung", sharedText())
        N.showNotificationLogDialog(core)
        assertEquals(s(empty_notice), ShadowToast.getTextOfLatestToast())
        core.notificationLog.add("hi")
        N.showNotificationLogDialog(core)
        click(dialog_notif_log_button_positive)
        assertEquals("hi", getApplication().getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)
    }

    @Test
    fun usageDump() {
        core.preferences.edit().putInt(Settings.USAGE_THRESHOLD, 4).apply()
        for ((name, n) in listOf("Notes" to 1, "Mail" to 9, "Maps" to 5)) repeat(n) { core.usageData.record(app(name)) }
        DialogUtil.showUsageDump(core, core.activity)
        Launch.idleUntil { ShadowDialog.getLatestDialog() != null }
        val dump = "Number of ... used apps: \noften: 2 \noccasionally: 1\nrarely: 2\n\n" +
            "At least occasionally used (usage > 4 means often used):\nMail (9)\nMaps (5)\nNotes (1)"
        assertTrue(texts().contains(dump))
        click(dialog_debug_button_share)
        assertEquals(dump, sharedText())
    }

    @Test
    fun blacklistEditAndAnalytics() {
        val item = app("Maps")
        DialogUtil.showBlacklistAddDialog(core, core.activity, item)
        assertTrue(texts().containsAll(listOf("Maps", "com.example.maps")))
        click(app_options_blacklist_add)
        val restarted = Launch.start().core
        var found = false
        Thread { found = restarted.database.blacklist.contains(item) }.apply { start(); join() }
        assertTrue(found)

        DialogUtil.showEditIconOrNameDialog(core.activity)
        assertTrue(texts().contains(s(app_options_edit_icon_or_name_explanation)))
        val choices = ArrayList<Boolean>()
        DialogUtil.showAnalyticsDialog(core, { choices += it }, true)
        click(dialog_analytics_enabled_positive)
        DialogUtil.showAnalyticsDialog(core, { choices += it }, false)
        click(dialog_analytics_disabled_negative)
        assertEquals(listOf(true, false), choices)
    }
}
