package common

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable

/**
 * Draws [drawable] tinted with [foreground] on a [background] fill, the icon inset by 4dp.
 * The drawable is mutated first, so the tint does not reach others sharing its state.
 */
class ThemedDrawable(context: Context, drawable: Drawable, foreground: Int, background: Int) :
    LayerDrawable(arrayOf(ColorDrawable(background), drawable.mutate().apply { setTint(foreground) })) {
    init {
        val inset = (4 * context.resources.displayMetrics.density).toInt()
        setLayerInset(1, inset, inset, inset, inset)
    }
}
