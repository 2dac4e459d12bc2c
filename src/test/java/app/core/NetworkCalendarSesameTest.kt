/*
 * Checks three parts of a running launcher: how the network monitor waits and tells its listeners,
 * using the shadow ConnectivityManager, what intent a calendar event sends to open itself and when
 * two events are equal, and the items built from a shortcut action. One launcher with the mail app
 * is started for each test instance. The started() helper pops the next activity intent the shadow
 * recorded, so each call consumes one launch. Network waits run as coroutines on the core and only
 * move once the main looper is idled.
 */
package app.core

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager.FEATURE_TELEPHONY
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.provider.CalendarContract as C
import android.provider.Settings
import android.view.View
import dralalio.launcher.Launch
import dralalio.launcher.savesystem.sql.ItemKey
import dralalio.launcher.sesame.SesameActionItem
import kotlinx.coroutines.launch
import ninja.sesame.lib.bridge.v1.SesameShortcut
import ninja.sesame.lib.bridge.v1.ShortcutAction
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper.idleMainLooper
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class NetworkCalendarSesameTest {
    /**
     * JUnit makes a new instance for each test, so every test gets its own started launcher.
     */
    private val activity = Launch.start("com.example.mail")
    private val core = activity.core
    private fun started() = shadowOf(activity).nextStartedActivity

    @Test
    fun networkMonitorWaitsAndTellsListenersOnce() {
        val monitor = core.networkMonitor
        val manager = activity.getSystemService(ConnectivityManager::class.java)
        val cm = shadowOf(manager)
        val network = manager.activeNetwork!!
        // Empty capabilities, without the internet capability, leave the monitor offline, so
        // awaitMainNetwork has to wait.
        cm.setNetworkCapabilities(network, ShadowNetworkCapabilities.newInstance())
        assertFalse(monitor.isOnline)

        var heard = 0
        monitor.addListener(object : NetworkMonitor.NetworkChangeListener {
            override fun onNetworkChanged() { heard++ }
        })
        var resumed = 0
        repeat(2) {
            core.launch { monitor.awaitMainNetwork(); resumed++ }
            idleMainLooper()
            // The monitor is itself a registered callback; subtracting it leaves the single
            // callback this wait registered.
            val callback = (cm.networkCallbacks - monitor).single()
            callback.onAvailable(network)
            // A second onAvailable must not resume the same wait again: after two rounds resumed
            // is 2, and the listener has heard only one change.
            callback.onAvailable(network)
            idleMainLooper()
        }
        assertEquals(2, resumed)
        assertEquals(1, heard)
        // The core registers the monitor; each resumed or cancelled wait unregisters its own callback.
        assertEquals(setOf(monitor), cm.networkCallbacks)
        monitor.addListener(object : NetworkMonitor.NetworkChangeListener {
            override fun onNetworkChanged() { heard++ }
        })
        // Calling the monitor's own callback raises heard from 1 to 2, though two listeners are
        // now registered.
        cm.networkCallbacks.single().onAvailable(network)
        idleMainLooper()
        assertEquals(2, heard)

        val waiting = core.launch { monitor.awaitMainNetwork() }
        idleMainLooper()
        assertEquals(2, cm.networkCallbacks.size)
        // Cancelling the coroutine takes its callback out again, leaving only the monitor.
        waiting.cancel()
        assertEquals(setOf(monitor), cm.networkCallbacks)

        cm.setNetworkCapabilities(network, ShadowNetworkCapabilities.newInstance()
            .also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        // With the internet capability present the wait returns at once: resumed reaches 3 and no
        // extra callback stays registered.
        core.launch { monitor.awaitMainNetwork(); resumed++ }
        idleMainLooper()
        assertEquals(3, resumed)
        assertEquals(1, cm.networkCallbacks.size)
        // destroy unregisters the monitor itself, so no callbacks remain.
        core.destroy()
        assertTrue(cm.networkCallbacks.isEmpty())

        monitor.openInternetSettings()
        started().run { assertEquals(Settings.Panel.ACTION_INTERNET_CONNECTIVITY, action); assertTrue(flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0) }
    }

    @Test
    fun calendarEventOpensWithItsTimesAndEquality() {
        val view = activity.window.decorView
        // The first argument becomes the event id in the content URI, the third and fourth are the
        // begin and end times, and true marks an all-day event, sent as 1 in EXTRA_EVENT_ALL_DAY.
        CalendarEvent(7, "Lunch", 1_000_000, 2_000_000, 0, 0, true, 3_600).openInCalendar(activity, view)
        val intent = started()
        assertEquals("content://com.android.calendar/events/7", intent.dataString)
        assertEquals(1_000_000L, intent.getLongExtra(C.EXTRA_EVENT_BEGIN_TIME, 0))
        assertEquals(2_000_000L, intent.getLongExtra(C.EXTRA_EVENT_END_TIME, 0))
        assertEquals(1, intent.getIntExtra(C.EXTRA_EVENT_ALL_DAY, 0))
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        // Given a view, the intent's source bounds take that view's width; with a null view below
        // there are none.
        assertEquals(view.width, intent.sourceBounds!!.width())

        val event = CalendarEvent(8, "Call", 5, 9, 0, 0, false, 3_600)
        event.openInCalendar(activity, null)
        val timed = started()
        assertEquals(5L, timed.getLongExtra(C.EXTRA_EVENT_BEGIN_TIME, 0))
        assertFalse(timed.hasExtra(C.EXTRA_EVENT_ALL_DAY))
        assertNull(timed.sourceBounds)

        // This differs from event in the first, fifth, sixth and last arguments, yet it is equal
        // and has the same hash; changing the all-day flag or the end time breaks equality.
        val same = CalendarEvent(2, "Call", 5, 9, 3, 4, false, 0)
        assertEquals(event, same)
        assertEquals(event.hashCode(), same.hashCode())
        assertNotEquals(event, CalendarEvent(8, "Call", 5, 9, 0, 0, true, 3_600))
        assertNotEquals(event, CalendarEvent(8, "Call", 5, 8, 0, 0, false, 3_600))
        // An event of a day or less touches one day; one of two whole days, two.
        assertEquals(listOf(1, 2), listOf(event, CalendarEvent(8, "Trip", 0, 2 * 86_400_000, 1, 4, true, 0)).map { it.dayCount })
    }

    /**
     * Each test item wraps a VIEW intent carrying CLEAR_TOP, so the tests can tell whether that
     * intent's flags reach the launched activity.
     */
    private fun item(pkg: String?, category: String) = SesameActionItem(core, SesameShortcut(pkg),
        ShortcutAction(category, "Bob", Intent(Intent.ACTION_VIEW).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)))

    private fun click(item: SesameActionItem) = ItemListItem(core, item).onClick(View(activity))

    @Test
    fun sesameItemBindsAndStartsItsIntent() {
        val item = item("com.example.mail", "email")
        assertEquals("Bob", item.name)
        // The key's id is the hash of the action's category string, and its second field is 4.
        assertEquals(ItemKey("email".hashCode(), 4), item.key)
        assertFalse(item.canDrag())
        click(item)
        val intent = started()
        assertTrue(intent.hasCategory(Intent.CATEGORY_LAUNCHER))
        // Exactly these two flags, so the CLEAR_TOP of the action's intent is not on the launched
        // intent.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED, intent.flags)
    }

    @Test
    fun sesameItemPackageIconOpenAndCall() {
        // A null package falls back to a fixed package name.
        assertEquals("ninja.sesame.app.edge", item(null, "email").packageName)
        // The category "open" is rejected as the item is built.
        assertThrows(IllegalArgumentException::class.java) { item("com.example.mail", "open") }
        val pm = shadowOf(activity.packageManager)
        val icon = ColorDrawable(1)
        pm.setApplicationIcon("com.example.mail", icon)
        assertSame(icon, item("com.example.mail", "email").getIcon())
        // A package with no installed app and the call category gets the platform's call icon,
        // compared by constant state rather than by instance.
        assertSame(activity.getDrawable(android.R.drawable.sym_action_call)!!.constantState,
            item("com.example.gone", "call").getIcon().constantState)

        pm.setSystemFeature(FEATURE_TELEPHONY, true)
        click(item(null, "call"))
        idleMainLooper()
        // With telephony present, clicking a call item does not start the VIEW intent and requests
        // CALL_PHONE instead.
        assertNotEquals(Intent.ACTION_VIEW, started().action)
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(activity).lastRequestedPermission.requestedPermissions.single())
        pm.setSystemFeature(FEATURE_TELEPHONY, false)
        click(item(null, "call"))
        // Without telephony the click still starts an activity.
        assertNotNull(started())
    }
}
