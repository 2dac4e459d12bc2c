package app.core

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.provider.CalendarContract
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
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class NetworkCalendarSesameTest {
    private val activity = Launch.start("com.example.mail")
    private val core = activity.core

    @Test
    fun networkMonitorWaitsForNetworkAndTellsListenersOnce() {
        val monitor = core.networkMonitor
        val cm = shadowOf(activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        val network = (activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetwork!!
        cm.setNetworkCapabilities(network, ShadowNetworkCapabilities.newInstance())
        assertFalse(monitor.isOnline)

        var heard = 0
        monitor.addListener(object : NetworkMonitor.NetworkChangeListener {
            override fun onNetworkChanged() { heard++ }
        })
        var resumed = 0
        core.launch { monitor.awaitMainNetwork(); resumed++ }
        ShadowLooper.idleMainLooper()
        val callback = cm.networkCallbacks.single()
        assertEquals(0, resumed)
        callback.onAvailable(network)
        callback.onAvailable(network)
        ShadowLooper.idleMainLooper()
        assertEquals(1, resumed)
        assertEquals(1, heard)

        val cancelled = core.launch { monitor.awaitMainNetwork() }
        ShadowLooper.idleMainLooper()
        assertEquals(2, cm.networkCallbacks.size)
        cancelled.cancel()
        assertFalse(cm.networkCallbacks.any { it !== callback })

        cm.setNetworkCapabilities(network, ShadowNetworkCapabilities.newInstance()
            .also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        assertTrue(monitor.isOnline)
        core.launch { monitor.awaitMainNetwork(); resumed++ }
        ShadowLooper.idleMainLooper()
        assertEquals(2, resumed)
        assertEquals(1, cm.networkCallbacks.size)

        monitor.openInternetSettings()
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.Panel.ACTION_INTERNET_CONNECTIVITY, settings.action)
        assertTrue(settings.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }

    @Test
    fun calendarEventOpensWithItsTimes() {
        val view = activity.window.decorView
        CalendarEvent(7, "Lunch", 1_000_000, 2_000_000, 0, 0, true, 3_600).openInCalendar(activity, view)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("content://com.android.calendar/events/7", intent.dataString)
        assertEquals(1_000_000L, intent.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0))
        assertEquals(2_000_000L, intent.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0))
        assertEquals(1, intent.getIntExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, 0))
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        assertEquals(view.width, intent.sourceBounds!!.width())

        CalendarEvent(8, "Call", 5, 9, 0, 0, false, 3_600).openInCalendar(activity, null)
        val timed = shadowOf(activity).nextStartedActivity
        assertEquals(5L, timed.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0))
        assertFalse(timed.hasExtra(CalendarContract.EXTRA_EVENT_ALL_DAY))
        assertNull(timed.sourceBounds)
    }

    @Test
    fun calendarEventsEqualByTitleTimesAndAllDay() {
        val event = CalendarEvent(1, "A", 10, 20, 0, 1, false, 0)
        val same = CalendarEvent(2, "A", 10, 20, 3, 4, false, 0)
        assertEquals(event, same)
        assertEquals(event.hashCode(), same.hashCode())
        assertNotEquals(event, CalendarEvent(1, "A", 10, 20, 0, 1, true, 0))
        assertNotEquals(event, CalendarEvent(1, "A", 10, 21, 0, 1, false, 0))
    }

    private fun item(pkg: String?, category: String) = SesameActionItem(core, SesameShortcut(pkg),
        ShortcutAction(category, "Bob", Intent(Intent.ACTION_VIEW).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)))

    @Test
    fun sesameItemBindsAndStartsItsIntent() {
        val item = item("com.example.mail", "email")
        assertEquals("Bob", item.name)
        assertEquals(ItemKey("email".hashCode(), 4), item.key)
        assertFalse(item.canDrag())
        ItemListItem(core, item).onClick(View(activity))
        val intent = shadowOf(activity).nextStartedActivity
        assertTrue(intent.hasCategory(Intent.CATEGORY_LAUNCHER))
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED, intent.flags)
    }

    @Test
    fun sesameItemPackageIconOpenAndCallBranches() {
        assertEquals("ninja.sesame.app.edge", item(null, "email").packageName)
        assertThrows(IllegalArgumentException::class.java) { item("com.example.mail", "open") }
        val pm = activity.packageManager
        assertSame(pm.getApplicationIcon("com.example.mail").constantState,
            item("com.example.mail", "email").getIcon().constantState)
        assertSame(activity.getDrawable(android.R.drawable.sym_action_call)!!.constantState,
            item("com.example.gone", "call").getIcon().constantState)

        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true)
        ItemListItem(core, item(null, "call")).onClick(View(activity))
        ShadowLooper.idleMainLooper()
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(activity).lastRequestedPermission.requestedPermissions.single())

        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_TELEPHONY, false)
        ItemListItem(core, item(null, "call")).onClick(View(activity))
        assertNotNull(shadowOf(activity).nextStartedActivity)
    }
}
