package dralalio.launcher.imported

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity

object ShapeFactory {
    /**
     * A scrim fading from [color] at the [gravity] edge to transparent at the opposite one, through
     * [layers] evenly spaced stops whose alpha eases off (smoothstep) rather than falling linearly.
     */
    fun gradientBackground(color: Int, layers: Int, gravity: Int): GradientDrawable {
        val stops = layers.coerceAtLeast(2)
        val colors = IntArray(stops) {
            val t = it / (stops - 1f)
            val alpha = Color.alpha(color) * (1 - t * t * (3 - 2 * t))
            color and 0xFFFFFF or (Math.round(alpha) shl 24)
        }
        val orientation = when {
            gravity and Gravity.VERTICAL_GRAVITY_MASK == Gravity.TOP -> GradientDrawable.Orientation.TOP_BOTTOM
            gravity and Gravity.VERTICAL_GRAVITY_MASK == Gravity.BOTTOM -> GradientDrawable.Orientation.BOTTOM_TOP
            gravity and Gravity.HORIZONTAL_GRAVITY_MASK == Gravity.RIGHT -> GradientDrawable.Orientation.RIGHT_LEFT
            else -> GradientDrawable.Orientation.LEFT_RIGHT
        }
        return GradientDrawable(orientation, colors)
    }
}
