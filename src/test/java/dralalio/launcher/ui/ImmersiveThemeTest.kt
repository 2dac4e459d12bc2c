/*
 * Robolectric tests for the launcher activity's immersive bars, its theme helper functions and the
 * custom-icon list row. Helpers read the decor view's system UI flags, clear the fullscreen bit to
 * act as if the system showed the bars, and advance the paused main looper's clock with idle, so
 * the tests can time when the bars hide again. The icon tests drive CustomIconHolder with
 * IconCache loaders that record their thread, return null, or wait on latches, and then check the
 * label, the drawable, the cache and the load job.
 */
package dralalio.launcher.ui

import android.app.Instrumentation
import android.content.res.*
import android.graphics.Color.RED
import android.graphics.drawable.*
import android.os.*
import android.view.View
import android.view.View.*
import android.widget.FrameLayout
import androidx.appcompat.R as AR
import androidx.core.content.ContextCompat.getColor
import androidx.recyclerview.widget.*
import app.core.*
import dralalio.launcher.*
import dralalio.launcher.icon.LauncherIcon
import dralalio.launcher.util.*
import java.time.Duration
import java.util.concurrent.CountDownLatch
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ImmersiveThemeTest {
    /**
     * Started on first access, so each test instance gets one activity, and only when a test
     * touches it.
     */
    private val a by lazy { Launch.start() }
    /**
     * Read afresh on each access, because the activity rewrites the flags as the tests run.
     */
    private val flags get() = a.window.decorView.systemUiVisibility
    private val full get() = flags and SYSTEM_UI_FLAG_FULLSCREEN != 0
    /**
     * Runs every main-looper task that falls due within the given milliseconds, advancing the
     * looper clock by that much.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    /**
     * Clears only the fullscreen bit and keeps the other flags, then idles so the activity's
     * visibility listener can react.
     */
    private fun showBars() { a.window.decorView.systemUiVisibility = flags and SYSTEM_UI_FLAG_FULLSCREEN.inv(); idle(100) }

    @Test fun launcherRehidesBarsAndShowsScrims() {
        assertEquals(0xD04, flags and 0xD04) // IMMERSIVE, LAYOUT_STABLE, LAYOUT_FULLSCREEN, FULLSCREEN
        // t0 is taken just before the bars show, so the next two waits bracket the rehide: still
        // shown 1990 ms after t0 and hidden again by 2100 ms.
        val t0 = SystemClock.uptimeMillis(); showBars()
        idle(t0 + 1990 - SystemClock.uptimeMillis()); assertFalse(full)
        idle(t0 + 2100 - SystemClock.uptimeMillis()); assertTrue(full)
        assertNotEquals(0, flags and SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
        // The content view's first child is the launcher root, and its children 1 and 2 must be
        // visible scrims with gradient backgrounds.
        val root = a.findViewById<FrameLayout>(android.R.id.content).getChildAt(0) as FrameLayout
        for (i in 1..2) root.getChildAt(i).run { assertEquals(VISIBLE, visibility); assertTrue(background is GradientDrawable) }
    }

    @Test fun switchFocusAndStopBranches() {
        // Turning hideUiEnabled off shows the bars at once.
        a.hideUiEnabled = false; assertFalse(full)
        // Bars are shown while hiding is on, then hiding is turned off before the rehide is due,
        // and 2500 ms later they are still shown, so turning it off also stops the pending hide.
        idle(100); a.hideUiEnabled = true; idle(100); showBars(); a.hideUiEnabled = false; idle(2500); assertFalse(full)
        a.hideUiEnabled = true; idle(100); showBars()
        // Regaining window focus hides the bars at once, with no delay.
        a.onWindowFocusChanged(true); assertTrue(full)
        // A stop drops the pending hide; after the next start, bars that the system reports shown hide again.
        idle(100); showBars(); Instrumentation().callActivityOnStop(a); idle(2500); assertFalse(full)
        // After the restart, passing the current flags to the visibility listener arms the rehide
        // again, and it fires within 2100 ms.
        Instrumentation().callActivityOnStart(a); a.onSystemUiVisibilityChange(flags); idle(2100); assertTrue(full)
    }

    /**
     * Records the tint list it receives instead of applying it, so a test can read back the tint a
     * helper set.
     */
    class Tint : ColorDrawable() {
        var tint: ColorStateList? = null
        override fun setTintList(t: ColorStateList?) { tint = t }
    }

    @Test fun themeUtilitiesOnLauncherTheme() {
        // themedDrawable wraps the drawable in two layers: layer 0 is the background_secondary
        // color and layer 1 is the given drawable tinted on_background.
        val d = a.themedDrawable(Tint()) as LayerDrawable
        assertEquals(getColor(a, R.color.background_secondary), (d.getDrawable(0) as ColorDrawable).color)
        assertEquals(getColor(a, R.color.on_background), (d.getDrawable(1) as Tint).tint!!.defaultColor)
        // windowNoTitle resolves true; isOnWallpaperDark and the platform text attribute both
        // resolve false on this theme.
        assertEquals(listOf(true, false, false), listOf(AR.attr.windowNoTitle, R.attr.isOnWallpaperDark, android.R.attr.text).map { a.resolveBoolean(it) })
        assertEquals(getColor(a, R.color.on_background), a.resolveAttrData(R.attr.onBackgroundColor))
        // For onBackgroundColor the referenced color id comes back; for isOnWallpaperDark the
        // result is 0.
        assertEquals(listOf(R.color.on_background, 0), listOf(R.attr.onBackgroundColor, R.attr.isOnWallpaperDark).map { a.resolveResourceId(it) })
        // 56 dp of action bar height comes back in pixels, that is 56 times the density.
        assertEquals(56 * a.density, a.resolveDimension(AR.attr.actionBarSize), .01f)
        var array: TypedArray? = null
        // The block's exception passes through withTypedArray to the caller; the array is captured
        // so the next line can use it after the block.
        assertThrows(IllegalStateException::class.java) { a.withTypedArray(intArrayOf(R.attr.onBackgroundColor)) { array = this; error("x") } }
        // Reading the captured array throws, which shows withTypedArray recycled it even though
        // the block failed.
        assertThrows(RuntimeException::class.java) { array!!.getColor(0, 0) }
        // A tint set on the wrapper from wrapMutated reaches the original Tint, which then has RED
        // as its default color.
        val t = Tint(); t.wrapMutated().tintResource(RED); assertEquals(RED, t.tint?.defaultColor)
    }

    private val icon = ColorDrawable(RED)
    /**
     * Each row is for the icon "my_icon", whose cache key is "k".
     */
    private fun row(c: IconCache) = CustomIconHolder(a.core, c, LauncherIcon("my_icon", "k"))

    @Test fun customIconRowInListLoadsIcon() {
        var thread: Thread? = null
        // The loader notes the thread it runs on, so the test can show that loading happens off
        // the test thread.
        val cache = IconCache { thread = Thread.currentThread(); icon }
        val list = RecyclerView(a).apply { layoutManager = LinearLayoutManager(a); adapter = ItemAdapter(listOf(row(cache))) }
        // Measuring and laying out the list makes the RecyclerView create and bind the holder at
        // position 0.
        a.showPage(list); list.measure(0, 0); list.layout(0, 0, 500, 500)
        val h = list.findViewHolderForAdapterPosition(0) as IconHolder
        Launch.idleUntil { h.job?.isCompleted == true }
        // The label comes from the icon name: "my_icon" is shown as "My Icon".
        assertEquals("My Icon", h.labelView.text.toString())
        assertSame(icon, h.iconView.drawable); assertSame(icon, cache.getCachedIcon("k"))
        assertNotSame(Thread.currentThread(), thread)
    }

    @Test fun customIconRowBranches() {
        val cache = IconCache { null }
        // With a loader that returns null, the job completes but nothing is cached and no drawable
        // is set.
        var h = IconHolder(a); row(cache).onBind(h)
        Launch.idleUntil { h.job!!.isCompleted }
        assertNull(cache.getCachedIcon("k")); assertNull(h.iconView.drawable)
        // When the icon is already cached, binding sets it at once and starts no job.
        cache.put("k", icon); h = IconHolder(a); row(cache).onBind(h)
        assertSame(icon, h.iconView.drawable); assertNull(h.job)
        // go reports that the loader has started; gate keeps it blocked until the view has been
        // reattached.
        val go = CountDownLatch(1); val gate = CountDownLatch(1)
        val slow = IconCache { go.countDown(); gate.await(); icon }
        val h3 = IconHolder(a); val r = row(slow); r.onBind(h3)
        Launch.idleUntil { go.count == 0L }
        // Attaching the view while the load is still running cancels that job, so the icon it
        // returns is neither cached nor shown.
        r.onViewAttachedToWindow(h3, h3.itemView); gate.countDown()
        Launch.idleUntil { h3.job!!.isCompleted }
        assertTrue(h3.job!!.isCancelled); assertNull(slow.getCachedIcon("k")); assertNull(h3.iconView.drawable)
        // Binding to a holder that is not an IconHolder is rejected with IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { row(cache).onBind(LauncherItemHolder(View(a))) }
        // The expected result shows the digit becoming a space and only the first word
        // capitalized.
        assertEquals("App go", with(CustomIconHolder) { "app2go".toTitleCase() }.toString())
    }
}
