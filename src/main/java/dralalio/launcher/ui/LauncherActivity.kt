/*
 * Builds a full-screen frame in which a page container fills the window and two views 24 dp high
 * are pinned to its top and bottom edges, then creates the LauncherCore and shows its home screen
 * in the container. Later pages replace the container's single child through showPage. Back
 * presses, permission results and destruction are passed on to the core, so the core must be
 * assigned in onCreate before any of them arrive.
 */
package dralalio.launcher.ui

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import dralalio.launcher.core.LauncherCore

// The launcher's home activity: creates the core and shows the home page between its scrims.
class LauncherActivity : ImmersiveLauncherActivity() {
    lateinit var core: LauncherCore
        private set
    private lateinit var pageContainer: FrameLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        pageContainer = FrameLayout(this)
        val topScrim = View(this)
        val bottomScrim = View(this)
        // Converts 24 dp to pixels, truncating the result: at density 2.75 this is 24 × 2.75 = 66
        // px.
        val scrimHeight = (24 * resources.displayMetrics.density).toInt()
        // FrameLayout draws its children in the order they were added, so both scrims are drawn
        // over the page.
        setContentView(FrameLayout(this).apply {
            addView(pageContainer, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
            addView(topScrim, FrameLayout.LayoutParams(MATCH_PARENT, scrimHeight, Gravity.TOP))
            addView(bottomScrim, FrameLayout.LayoutParams(MATCH_PARENT, scrimHeight, Gravity.BOTTOM))
        })
        setupScrimViews(topScrim, bottomScrim)
        // The container is assigned above, so the home page can be shown as soon as the core
        // exists.
        core = LauncherCore(this)
        showPage(core.homeScreen.view)
    }

    fun showPage(view: View) {
        // Clearing first keeps exactly one page in the container; a view that still has another
        // parent would make addView throw.
        pageContainer.removeAllViews()
        pageContainer.addView(view)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // An open screen is closed first, and the default back handling runs only when no screen
        // is open.
        val screen = core.pageController.currentScreen
        if (screen != null) core.pageController.close(screen) else super.onBackPressed()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        core.permissions.onResult(requestCode, grantResults)
    }

    override fun onDestroy() {
        // The core is torn down while the activity is still alive, before the superclass finishes
        // destroying it.
        core.destroy()
        super.onDestroy()
    }
}
