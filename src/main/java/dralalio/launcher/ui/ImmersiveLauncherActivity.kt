/*
 * Keeps the activity's window in immersive fullscreen and hides the system bars again whenever
 * they reappear. The window's visibility callback records whether the status bar is showing in
 * systemUiVisible. It then schedules a delayed hide through a coroutine job, cancels that job, or
 * shows the bars again when hiding is switched off. hideSystemUI reads the recorded state, so a
 * request only acts when it changes something, unless it is forced. setupScrimViews stores the top
 * bar that slides with the status bar and decides whether scrims and sliding apply.
 */
package dralalio.launcher.ui

import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.core.content.ContextCompat
import dralalio.launcher.R
import dralalio.launcher.imported.ShapeFactory
import dralalio.launcher.util.DeviceUtils
import dralalio.launcher.util.MotionUtils
import dralalio.launcher.util.SystemBarsHelper
import dralalio.launcher.util.resolveBoolean
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

abstract class ImmersiveLauncherActivity : BaseActivity(),
    View.OnSystemUiVisibilityChangeListener {

    /**
     * Only true when light status bars are supported and the theme marks the wallpaper dark; when
     * true, no scrim gradients are drawn and the top bar never slides.
     */
    private var isWallpaperDark = false
    private var topBar: View? = null
    private var systemUiVisible = false

    private var hideJob: Job? = null

    /**
     * Turning this off cancels any pending hide and shows the bars if they are hidden; turning it
     * on hides the bars if they are showing. Assigning the current value does nothing.
     */
    var hideUiEnabled: Boolean = true
        set(value) {
            if (field != value) {
                field = value
                if (!value) {
                    cancelHideJob()
                }
                hideSystemUI(value)
            }
        }

    private fun hideSystemUISoon() {
        cancelHideJob()
        hideJob = launch {
            delay(2000)
            if (hideUiEnabled) hideSystemUI()
            hideJob = null
        }
    }

    private fun cancelHideJob() {
        hideJob?.cancel()
    }

    /**
     * Extra system UI flags that subclasses can add to the ones set by hideSystemUI(Boolean, Boolean)
     */
    open val extraSystemUiFlags: Int
        get() = 0

    private fun hideSystemUI(systemUIVisible: Boolean = true, force: Boolean = false) {
        // Only toggles fullscreen when the current visibility matches the request, unless forced
        if (this.systemUiVisible == systemUIVisible || force) {
            window.decorView.apply {
                var flags =
                    this.systemUiVisibility or View.SYSTEM_UI_FLAG_IMMERSIVE or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or extraSystemUiFlags
                // The parameter means the bars are showing now: true adds FULLSCREEN to hide the
                // status bar, and false clears it to bring the bar back.
                if (systemUIVisible) flags = flags or View.SYSTEM_UI_FLAG_FULLSCREEN
                else flags = flags and View.SYSTEM_UI_FLAG_FULLSCREEN.inv()
                systemUiVisibility = flags
            }

        }
    }

    fun setupScrimViews(topBar: View, bottomScrim: View) {
        this.topBar = topBar

        isWallpaperDark = DeviceUtils.supportsLightStatusBar &&
            resolveBoolean(R.attr.isOnWallpaperDark)

        if (DeviceUtils.supportsLightStatusBar) SystemBarsHelper.setLightStatusBar(isWallpaperDark, this)

        if (!isWallpaperDark) {
            topBar.background = ShapeFactory.gradientBackground(ContextCompat.getColor(this, R.color.scrim), 8, Gravity.TOP)
            bottomScrim.background = ShapeFactory.gradientBackground(ContextCompat.getColor(this, R.color.scrim), 8, Gravity.BOTTOM)
        }

        topBar.visibility = View.VISIBLE
        bottomScrim.visibility = View.VISIBLE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.decorView.setOnSystemUiVisibilityChangeListener(this)
        // Forced because systemUiVisible is still false before any callback, so an unforced call
        // with true would be skipped.
        hideSystemUI(hideUiEnabled, true)
    }

    override fun onSystemUiVisibilityChange(visibility: Int) {
        // The bars count as visible whenever the FULLSCREEN bit is clear.
        systemUiVisible = visibility and View.SYSTEM_UI_FLAG_FULLSCREEN != View.SYSTEM_UI_FLAG_FULLSCREEN

        if (hideUiEnabled) {
            if (systemUiVisible) hideSystemUISoon()
            else cancelHideJob()
        } else if (!systemUiVisible) hideSystemUI(false)

        if (!isWallpaperDark) {
            topBar?.let {
                it.animate().setDuration(800).apply {
                    if (systemUiVisible) {
                        setInterpolator(MotionUtils.Interpolators.decelerate())
                        y(0f)
                    } else {
                        setInterpolator(MotionUtils.Interpolators.accelerate())
                        // Moves the bar fully above the screen's top edge; for a 120 px tall bar
                        // the target y is -120.
                        y(-it.height.toFloat())
                    }
                }

            }
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hideUiEnabled) {
            if (hasFocus) hideSystemUI()
            else cancelHideJob()
        }
    }

    fun hideSystemUIIfEnabled(systemUIVisible: Boolean, force: Boolean) {
        if (hideUiEnabled) {
            hideSystemUI(systemUIVisible, force)
        }
    }
}
