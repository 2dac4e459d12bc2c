/*
 * Kotlin extensions that read theme attributes, dimensions and density from a Context and adjust
 * drawables. Attribute lookups go through Theme.resolveAttribute into a TypedValue, which callers
 * may pass in to reuse. themedDrawable reads two theme colors through withTypedArray and hands
 * them to ThemedDrawable.
 */
package dralalio.launcher.util

import android.content.Context
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.util.TypedValue
import androidx.annotation.DimenRes
import androidx.core.graphics.drawable.DrawableCompat
import dralalio.launcher.R
import common.ThemedDrawable

/**
 * Only value.data decides the result. The found flag from resolveAttribute is not used, and a
 * fresh TypedValue that is left unfilled reads as false.
 */
fun Context.resolveBoolean(attr: Int, value: TypedValue = TypedValue(), resolveRefs: Boolean = true) = theme.resolveAttribute(attr, value, resolveRefs).run { value.data != 0 }

/**
 * The array is recycled in finally even if block throws, so block must not let it escape.
 */
fun <R> Context.withTypedArray(attrs: IntArray, block: TypedArray.() -> R): R = obtainStyledAttributes(attrs).run { try { block() } finally { recycle() } }

fun Context.resolveAttrData(attr: Int, value: TypedValue = TypedValue(), resolveRefs: Boolean = true) = theme.resolveAttribute(attr, value, resolveRefs).run { value.data }

fun Context.resolveResourceId(attr: Int, value: TypedValue = TypedValue(), resolveRefs: Boolean = true) = theme.resolveAttribute(attr, value, resolveRefs).run { value.resourceId }

/**
 * getDimension converts the stored unit to pixels, so 8dp at density 2.0 returns 16f.
 */
fun Context.resolveDimension(attr: Int, value: TypedValue = TypedValue(), resolveRefs: Boolean = true) = theme.resolveAttribute(attr, value, resolveRefs).run { value.getDimension(resources.displayMetrics) }

val Context.density: Float get() = resources.displayMetrics.density

fun Context.dimension(@DimenRes id: Int) = resources.getDimension(id)

/**
 * mutate comes first so that later tint changes do not reach other drawables sharing the same
 * constant state.
 */
fun Drawable.wrapMutated() = DrawableCompat.wrap(mutate())

fun Drawable.tintResource(color: Int) {
    setTintList(null)
    setTint(color)
}

// Wraps the drawable with the theme's onBackgroundColor and backgroundColorSecondary.
fun Context.themedDrawable(drawable: Drawable): Drawable = withTypedArray(
        intArrayOf(
            R.attr.onBackgroundColor,
            R.attr.backgroundColorSecondary
        )
    ) {
    // Indices follow the order of the attribute array, and an unset color falls back to 0.
    ThemedDrawable(this@themedDrawable, drawable, getColor(0, 0), getColor(1, 0))
}
