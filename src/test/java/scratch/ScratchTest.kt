package scratch

import android.os.Looper
import android.view.View.*
import dralalio.launcher.Launch
import java.time.Duration
import kotlinx.coroutines.job
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ScratchTest {
    @Test fun t() {
        val a = Launch.start()
        val d = a.window.decorView
        println("S0 flags=${Integer.toHexString(d.systemUiVisibility)} active=${a.coroutineContext.job.isActive}")
        d.setOnSystemUiVisibilityChangeListener { println("S listener ${Integer.toHexString(it)}"); a.onSystemUiVisibilityChange(it) }
        d.systemUiVisibility = d.systemUiVisibility and SYSTEM_UI_FLAG_FULLSCREEN.inv()
        println("S1 flags=${Integer.toHexString(d.systemUiVisibility)}")
        a.onSystemUiVisibilityChange(d.systemUiVisibility)
        println("S2 children=${a.coroutineContext.job.children.toList()}")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500))
        println("S3 flags=${Integer.toHexString(d.systemUiVisibility)} children=${a.coroutineContext.job.children.toList()}")
    }
}
