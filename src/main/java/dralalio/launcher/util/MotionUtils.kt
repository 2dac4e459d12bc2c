package dralalio.launcher.util

import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.Interpolator

object MotionUtils {
    object Interpolators {
        /** Starts fast and slows down: for something coming into view. */
        fun decelerate(): Interpolator = DecelerateInterpolator()

        /** Starts slow and speeds up: for something leaving the view. */
        fun accelerate(): Interpolator = AccelerateInterpolator()
    }
}
