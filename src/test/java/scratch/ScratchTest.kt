package scratch

import android.os.Looper
import android.os.SystemClock
import android.view.View.*
import dralalio.launcher.Launch
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ScratchTest {
    @Test fun t() {
        val a = Launch.start()
        val d = a.window.decorView
        val l = shadowOf(Looper.getMainLooper())
        d.setOnSystemUiVisibilityChangeListener { println("S listener ${Integer.toHexString(it)} t=${SystemClock.uptimeMillis()}"); a.onSystemUiVisibilityChange(it) }
        println("S0 t=${SystemClock.uptimeMillis()} ")
        d.systemUiVisibility = d.systemUiVisibility and SYSTEM_UI_FLAG_FULLSCREEN.inv()
        l.idleFor(Duration.ofMillis(100))
        println("S1 t=${SystemClock.uptimeMillis()} ")
        for (i in 1..20) { l.idleFor(Duration.ofMillis(100)); println("S t=${SystemClock.uptimeMillis()} flags=${Integer.toHexString(d.systemUiVisibility)}") }
    }
}
