package dralalio.launcher.ui

import android.app.Instrumentation
import android.content.res.*
import android.graphics.Color.RED
import android.graphics.drawable.*
import android.os.Looper
import android.view.View
import android.view.View.*
import android.widget.FrameLayout
import androidx.appcompat.R as AR
import androidx.core.content.ContextCompat.getColor
import androidx.recyclerview.widget.*
import app.core.*
import dralalio.launcher.Launch
import dralalio.launcher.R
import dralalio.launcher.icon.LauncherIcon
import dralalio.launcher.util.*
import java.time.Duration
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.job
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ImmersiveThemeTest {
    private val a by lazy { Launch.start() }
    private val flags get() = a.window.decorView.systemUiVisibility
    private val full get() = flags and SYSTEM_UI_FLAG_FULLSCREEN != 0
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    // The user swipes the bars in: Android clears FULLSCREEN and reports it to the activity.
    private fun showBars() {
        a.window.decorView.systemUiVisibility = flags and SYSTEM_UI_FLAG_FULLSCREEN.inv(); idle(100)
    }

    @Test fun launcherHidesBarsAgainAfterTwoSecondsAndShowsScrims() {
        val hide = SYSTEM_UI_FLAG_IMMERSIVE or SYSTEM_UI_FLAG_LAYOUT_STABLE or SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or SYSTEM_UI_FLAG_FULLSCREEN
        assertEquals(hide, flags and hide)
        showBars(); idle(1800); assertFalse(full)
        idle(200); assertTrue(full)
        // Wallpaper not dark: light status bar (kept by the re-hide), both scrims with a gradient.
        assertNotEquals(0, flags and SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
        val root = a.findViewById<FrameLayout>(android.R.id.content).getChildAt(0) as FrameLayout
        for (i in 1..2) root.getChildAt(i).run { assertEquals(VISIBLE, visibility); assertTrue(background is GradientDrawable) }
    }

    @Test fun switchFocusAndStopBranches() {
        a.hideUiEnabled = false; assertFalse(full)
        idle(100); a.hideUiEnabled = true; assertTrue(full) // bars reported shown: hidden at once
        idle(100); showBars(); a.hideUiEnabled = false; idle(2500); assertFalse(full)
        a.window.decorView.systemUiVisibility = flags or SYSTEM_UI_FLAG_FULLSCREEN; idle(100); assertFalse(full)
        a.hideUiEnabled = true; idle(100); showBars()
        a.onWindowFocusChanged(false); idle(2500); assertFalse(full)
        a.onWindowFocusChanged(true); assertTrue(full)
        idle(100); showBars(); Instrumentation().callActivityOnStop(a)
        assertTrue(a.coroutineContext.job.isCancelled)
        idle(2500); assertFalse(full)
    }

    class Tint : ColorDrawable() {
        var tint: ColorStateList? = null
        override fun setTintList(t: ColorStateList?) { tint = t; super.setTintList(t) }
    }

    @Test fun themedDrawableTakesLauncherThemeColours() {
        val d = a.themedDrawable(Tint()) as LayerDrawable
        assertEquals(getColor(a, R.color.background_secondary), (d.getDrawable(0) as ColorDrawable).color)
        assertEquals(getColor(a, R.color.on_background), (d.getDrawable(1) as Tint).tint!!.defaultColor)
    }

    @Test fun themeUtilityBranches() {
        assertEquals(listOf(true, false, false), listOf(AR.attr.windowNoTitle, R.attr.isOnWallpaperDark, android.R.attr.text).map { a.resolveBoolean(it) })
        assertEquals(getColor(a, R.color.on_background), a.resolveAttrData(R.attr.onBackgroundColor))
        assertEquals(R.color.on_background, a.resolveResourceId(R.attr.onBackgroundColor))
        assertEquals(0, a.resolveResourceId(R.attr.isOnWallpaperDark))
        val bar = a.dimension2(AR.dimen.abc_action_bar_default_height_material)
        assertEquals(56 * a.density, bar, 0.01f)
        assertEquals(bar, a.resolveDimension(AR.attr.actionBarSize), 0.01f)
        var array: TypedArray? = null
        assertThrows(IllegalStateException::class.java) { a.withTypedArray(intArrayOf(R.attr.onBackgroundColor)) { array = this; error("x") } }
        assertThrows(RuntimeException::class.java) { array!!.getColor(0, 0) } // recycled
        val t = Tint(); val twin = t.constantState!!.newDrawable()
        t.wrapMutated().tintResource(RED)
        assertEquals(RED, t.tint!!.defaultColor); assertNotSame(twin.constantState, t.constantState)
    }

    private val icon = ColorDrawable(RED)
    private fun row(cache: IconCache) = CustomIconHolder(a.core, cache, LauncherIcon("my_icon", "k"))

    @Test fun customIconRowInListLoadsIconOffMainThread() {
        var thread: Thread? = null
        val cache = IconCache { thread = Thread.currentThread(); icon }
        val list = RecyclerView(a).apply { layoutManager = LinearLayoutManager(a); adapter = ItemAdapter(listOf(row(cache))) }
        a.showPage(list)
        val spec = MeasureSpec.makeMeasureSpec(500, MeasureSpec.EXACTLY)
        list.measure(spec, spec); list.layout(0, 0, 500, 500)
        val h = list.findViewHolderForAdapterPosition(0) as IconHolder
        Launch.idleUntil { h.job?.isCompleted == true }
        assertEquals("My Icon", h.labelView.text.toString())
        assertSame(icon, h.iconView.drawable); assertSame(icon, cache.getCachedIcon("k"))
        assertNotSame(Looper.getMainLooper().thread, thread)
    }

    @Test fun customIconRowBranches() {
        val cached = IconCache { fail(); null }.apply { put("k", icon) }
        val h1 = IconHolder(a); row(cached).onBind(h1)
        assertSame(icon, h1.iconView.drawable); assertNull(h1.job)
        val none = IconCache { null }
        val h2 = IconHolder(a); row(none).onBind(h2)
        Launch.idleUntil { h2.job!!.isCompleted }
        assertNull(none.getCachedIcon("k")); assertNull(h2.iconView.drawable)
        // Attached while its icon loads: the load is cancelled, nothing cached or shown.
        val started = CountDownLatch(1); val gate = CountDownLatch(1)
        val slow = IconCache { started.countDown(); gate.await(); icon }
        val h3 = IconHolder(a); val r = row(slow); r.onBind(h3)
        Launch.idleUntil { started.count == 0L }
        r.onViewAttachedToWindow(h3, h3.itemView); gate.countDown()
        Launch.idleUntil { h3.job!!.isCompleted }
        assertTrue(h3.job!!.isCancelled); assertNull(slow.getCachedIcon("k")); assertNull(h3.iconView.drawable)
        assertThrows(IllegalArgumentException::class.java) { row(cached).onBind(LauncherItemHolder(View(a))) }
        assertEquals(listOf("App go", "A bc", "X"), listOf("app2go", "a1b2c", "__x").map { with(CustomIconHolder) { it.toTitleCase().toString() } })
    }
}
