/*
 * Runs either as a JUnit test or from main, which runs that test through JUnitCore and exits with
 * its result; the test lays out the home page at a fixed size before it walks the views.
 */
package dralalio.launcher

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.system.exitProcess

// The README's start command: starts the launcher under Robolectric with two apps installed and prints its home page.
@RunWith(RobolectricTestRunner::class)
class StartLauncher {
    @Test
    fun start() {
        val activity = Launch.start("com.example.mail", "com.example.maps")
        val root = activity.window.decorView
        // Measuring and laying out at exactly 1080 by 1920 pixels gives the view tree a real size
        // before its texts are read.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        println("Installed apps: " + activity.core.saveSystem.items.joinToString { it.name })
        println("Home page shows:")
        printTexts(activity.core.homeScreen.view)
    }

    private fun printTexts(view: View) {
        // Walks the tree depth first and prints the text of each shown TextView, indented by two
        // spaces.
        if (view is TextView && view.isShown) println("  " + view.text)
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val result = JUnitCore.runClasses(StartLauncher::class.java)
            result.failures.forEach { println(it.trace) }
            // Prints each failure's stack trace, then exits with 0 if the test passed and 1 if it
            // did not.
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
