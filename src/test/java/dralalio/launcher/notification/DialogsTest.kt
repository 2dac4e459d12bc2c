package dralalio.launcher.notification

import android.content.ClipboardManager
import android.content.Intent
import android.os.Looper
import android.provider.Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS
import android.provider.Settings.Secure
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import dralalio.launcher.Launch
import dralalio.launcher.R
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
fun started() = shadowOf(getApplication()).nextStartedActivity

@RunWith(RobolectricTestRunner::class)
class DialogsTest {
    private val core = Launch.start("com.example.mail", "com.example.maps", "com.example.notes").core
    private val helper = NotificationAccessHelper(core)
    private fun pref(key: String) = core.preferences.getBoolean(key, false)

    @Test
    fun missingAccessOpensSettingsAndCancelOffersToGiveUpAccess() {
        NotificationDialogs.showMissingNotificationAccessDialog(helper, core)
        assertTrue(texts().containsAll(listOf(s(R.string.title_missing_notification_access),
            s(R.string.concatenation_double_newline, s(R.string.notification_access_explanation), s(R.string.notification_access_note)))))
        assertTrue(dialogViews().any { it is ImageView })
        click(R.string.title_change_settings)
        assertEquals(ACTION_NOTIFICATION_LISTENER_SETTINGS, started().action)
        assertTrue(pref(NotificationAccessHelper.PROMPT_SHOWN) && pref(Settings.NOTIFICATION_PROMPT))

        // Without access, cancelling shows nothing more.
        NotificationDialogs.showMissingNotificationAccessDialog(helper, core)
        val missing = ShadowDialog.getLatestDialog()
        click(R.string.button_cancel)
        assertSame(missing, ShadowDialog.getLatestDialog())

        Secure.putString(getApplication().contentResolver, "enabled_notification_listeners", "dralalio.launcher/.Listener")
        NotificationDialogs.showMissingNotificationAccessDialog(helper, core)
        click(R.string.button_cancel)
        assertTrue(texts().contains(s(R.string.notification_access_cancellation_title)))
        click(R.string.notification_access_cancellation_positive)
        assertFalse(pref(NotificationAccessHelper.PROMPT_SHOWN) || pref(Settings.NOTIFICATION_PROMPT))
        assertTrue(pref(NotificationAccessHelper.PROMPT_DISMISSED))
        NotificationDialogs.showNotificationDotsDialog(helper, core)
        click(R.string.button_cancel)
        click(R.string.notification_access_cancellation_negative)
        assertTrue(pref(Settings.ACCESS_DECLINED))
    }

    @Test
    fun dotsAndBrokenNotificationsLeadOn() {
        NotificationDialogs.showNotificationDotsDialog(helper, core)
        click(R.string.title_change_settings)
        assertEquals("android.settings.NOTIFICATION_SETTINGS", started().action)
        assertEquals("notif_badging_dialog_positive", ShadowLog.getLogsForTag("Analytics").last().msg)

        for ((maker, page) in listOf("Samsung" to "samsung", "Fairphone" to "general")) {
            ShadowBuild.setManufacturer(maker)
            NotificationDialogs.showBrokenNotificationsDialog(helper, core)
            assertTrue(texts().contains(s(R.string.dialog_notifications_broken_text_explanation) + "\n" +
                s(R.string.dialog_notifications_broken_text_link, "dontkillmyapp.com", "Launcher") + "\n(" + s(R.string.dialog_notifications_broken_text_restart) + ")"))
            click(R.string.dialog_notifications_broken_button_link)
            val shared = started().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals("https://dontkillmyapp.com/$page", shared.getStringExtra(Intent.EXTRA_TEXT))
        }
    }

    @Test
    fun notificationLogShowsAndCopiesTheLatestText() {
        NotificationDialogs.showNotificationLogDialog(core)
        assertEquals(s(R.string.empty_notice), ShadowToast.getTextOfLatestToast())
        assertNull(ShadowDialog.getLatestDialog())
        core.notificationLog.add("Mail: lunch?")
        NotificationDialogs.showNotificationLogDialog(core)
        assertTrue(texts().contains("Mail: lunch?"))
        click(R.string.dialog_notif_log_button_positive)
        val clip = getApplication().getSystemService(ClipboardManager::class.java).primaryClip!!
        assertEquals("Mail: lunch?", clip.getItemAt(0).text)
    }

    @Test
    fun usageDumpCountsAgainstTheThresholdAndShares() {
        core.preferences.edit().putInt(Settings.USAGE_THRESHOLD, 5).apply()
        for ((name, n) in listOf("Notes" to 1, "Mail" to 9, "Maps" to 5)) repeat(n) { core.usageData.record(core.saveSystem.items.first { it.name == name }) }
        Launch.install("com.example.clock")
        Launch.install("com.example.camera")
        core.saveSystem.loadAppList()
        DialogUtil.showUsageDump(core, core.activity)
        Launch.idleUntil { ShadowDialog.getLatestDialog() != null }
        val dump = "Number of ... used apps: \noften: 1 \noccasionally: 2\nrarely: 2\n\n" +
            "At least occasionally used (usage > 5 means often used):\nMail (9)\nMaps (5)\nNotes (1)"
        assertTrue(texts().contains(dump))
        click(R.string.dialog_debug_button_share)
        assertEquals(dump, started().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun blacklistEditAndAnalyticsDialogs() {
        val item = core.saveSystem.items.first { it.name == "Maps" }
        DialogUtil.showBlacklistAddDialog(core, core.activity, item)
        assertTrue(texts().containsAll(listOf("Maps", "com.example.maps", s(R.string.app_options_app_list_blacklist_add_summary))))
        click(R.string.app_options_blacklist_add)
        val restarted = Launch.start().core
        var found = false
        Thread { found = restarted.database.blacklist.contains(item) }.apply { start(); join() }
        assertTrue(found)

        DialogUtil.showEditIconOrNameDialog(core.activity)
        assertTrue(texts().containsAll(listOf(s(R.string.app_options_edit_icon_or_name), s(R.string.app_options_edit_icon_or_name_explanation), s(R.string.button_okay))))

        val choices = ArrayList<Boolean>()
        DialogUtil.showAnalyticsDialog(core, { choices += it }, true)
        assertTrue(texts().contains(s(R.string.dialog_analytics_enabled_negative)))
        click(R.string.dialog_analytics_enabled_positive)
        DialogUtil.showAnalyticsDialog(core, { choices += it }, false)
        assertTrue(texts().contains(s(R.string.dialog_analytics_disabled_positive)))
        click(R.string.dialog_analytics_disabled_negative)
        assertEquals(listOf(true, false), choices)
    }
}
