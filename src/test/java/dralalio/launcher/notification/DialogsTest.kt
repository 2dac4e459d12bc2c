/*
 * Shows the launcher's notification, usage, blacklist and analytics dialogs on a launcher with
 * five apps installed. It then presses their buttons and checks the texts, started intents,
 * preferences and saved data. The top-level helpers look only at the latest dialog and click a
 * button by its label, idling the main looper so the work the click posts runs before the next
 * check. Tests that need saved state start a second launcher over the same data and read its
 * database on a separate thread.
 */
package dralalio.launcher.notification

import android.Manifest.permission.BIND_NOTIFICATION_LISTENER_SERVICE
import android.app.Notification
import android.content.ClipboardManager
import android.content.Intent
import android.os.Looper
import android.os.Process
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import android.provider.Settings.Secure
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import app.core.ItemListItem
import app.core.SelectItemInfoScreen
import dralalio.launcher.Launch
import dralalio.launcher.R.string.*
import dralalio.launcher.core.Settings
import dralalio.launcher.util.DialogUtil
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*

fun views(v: View): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()
/**
 * Reads the most recently shown dialog, so each helper call sees whatever the last step opened.
 */
fun dialogViews() = views(ShadowDialog.getLatestDialog().window!!.decorView)
fun texts() = dialogViews().filterIsInstance<TextView>().map { it.text.toString() }
fun s(res: Int, vararg args: Any): String = getApplication().getString(res, *args)
fun click(res: Int) {
    // Matches the button label exactly against the resolved string; first throws if no button in
    // the latest dialog has that label.
    dialogViews().filterIsInstance<Button>().first { it.text.toString() == s(res) }.performClick()
    shadowOf(Looper.getMainLooper()).idle()
}
fun secure(key: String, value: String) = Secure.putString(getApplication().contentResolver, key, value)
/**
 * Builds the expected link line: the formatted link sentence, then the restart note in parentheses
 * on a new line.
 */
fun brokenLink() = s(dialog_notifications_broken_text_link, "dontkillmyapp.com", "Launcher") + "\n(" + s(dialog_notifications_broken_text_restart) + ")"
fun started() = shadowOf(getApplication()).nextStartedActivity
/**
 * The started intent is a chooser; the shared text is on the intent it wraps under EXTRA_INTENT.
 */
fun sharedText() = started().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)

@RunWith(RobolectricTestRunner::class)
class DialogsTest {
    // Launch.install names these five apps Mail, Maps, Notes, Clock and Camera.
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
        // Cancelling while access is still missing shows no cancellation follow-up.
        assertFalse(texts().contains(s(notification_access_cancellation_title)))

        // Once the secure setting lists a notification listener, cancelling opens the cancellation
        // dialog: its positive button clears both prompt flags, and its negative button records
        // that access was declined.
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
        // The link button opens a page whose path is the manufacturer set above, in lower case.
        assertEquals("https://dontkillmyapp.com/samsung", started().dataString)
        N.showNotificationLogDialog(core)
        // With nothing logged yet, the log dialog shows a toast instead.
        assertEquals(s(empty_notice), ShadowToast.getTextOfLatestToast())
        // The listener that the manifest declares, created as Android creates it, fills the core's log.
        val info = getApplication().packageManager.queryIntentServices(Intent(NotificationListenerService.SERVICE_INTERFACE), 0).single().serviceInfo
        assertEquals(BIND_NOTIFICATION_LISTENER_SERVICE, info.permission)
        val listener = Robolectric.buildService(Class.forName(info.name) as Class<NotificationListenerService>).create().get()
        for ((app, text) in listOf("harbor" to "Ferry leaves at 6", "kite" to "Wind 20 knots")) {
            val notification = Notification.Builder(getApplication(), "c").setContentText(text).build()
            // Each posted notification goes into the log; after the log dialog's positive button,
            // the clipboard holds the text just posted.
            listener.onNotificationPosted(StatusBarNotification(app, app, 1, null, 0, 0, notification, Process.myUserHandle(), null, 0))
            N.showNotificationLogDialog(core)
            assertTrue(texts().contains(text))
            click(dialog_notif_log_button_positive)
            assertEquals(text, getApplication().getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)
        }
    }

    @Test
    fun appStartsLeadSuggestionsAndUsageDumpAfterRestart() {
        for ((name, n) in listOf("Notes" to 1, "Mail" to 3, "Maps" to 2)) repeat(n) {
            // Sleeping between clicks keeps their millisecond timestamps apart.
            Thread.sleep(2)
            ItemListItem(core, app(name)).onClick(View(core.context))
        }
        // The counts are read on another thread, and the wait ends when they sum to 1 + 3 + 2 = 6
        // clicks.
        Launch.idleUntil { var n = 0; Thread { n = core.usageData.counts().values.sum() }.apply { start(); join() }; n == 6 }
        val restarted = Launch.start().core
        // The last home entry is the add-favourites button, which opens the item selection screen.
        restarted.homeScreen.adapter.items.last().onClick(View(core.context))
        val screen = restarted.pageController.currentScreen as SelectItemInfoScreen
        Launch.idleUntil { screen.displayItems.isNotEmpty() }
        // After the first two entries, used apps come by count (Mail 3, Maps 2, Notes 1), then the
        // unused Camera and Clock in alphabetical order.
        assertEquals(listOf("Mail", "Maps", "Notes", "Camera", "Clock"), screen.displayItems.drop(2).take(5).map { (it as ItemListItem).item.name })
        restarted.preferences.edit().putInt(Settings.USAGE_THRESHOLD, 2).apply()
        DialogUtil.showUsageDump(restarted, restarted.activity)
        // With a threshold of 2, only Mail with 3 counts as often used; Maps with 2 and Notes with
        // 1 are occasional, and Camera and Clock, never clicked, are rare.
        val dump = "Number of ... used apps: \noften: 1 \noccasionally: 2\nrarely: 2\n\n" +
            "At least occasionally used (usage > 2 means often used):\nMail (3)\nMaps (2)\nNotes (1)"
        Launch.idleUntil { texts().contains(dump) }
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
        // The restarted core's database is read on a separate thread; found being true shows the
        // blacklist entry outlived the first launcher.
        Thread { found = restarted.database.blacklist.contains(item) }.apply { start(); join() }
        assertTrue(found)

        DialogUtil.showEditIconOrNameDialog(core.activity)
        assertTrue(texts().contains(s(app_options_edit_icon_or_name_explanation)))
        val choices = ArrayList<Boolean>()
        DialogUtil.showAnalyticsDialog(core, { choices += it }, true)
        click(dialog_analytics_enabled_positive)
        DialogUtil.showAnalyticsDialog(core, { choices += it }, false)
        click(dialog_analytics_disabled_negative)
        // The callback gets true from the enabled dialog's positive button and false from the
        // disabled dialog's negative button, in that order.
        assertEquals(listOf(true, false), choices)
    }
}
