/*
 * Small unrelated helpers: an item's label, setting a view's height, a fixed 300 ms duration and a
 * key made of a package and a user.
 */
package dralalio.launcher.util

import android.view.View
import android.view.ViewGroup
import app.core.ItemModel

object ItemUtils {
    fun label(item: ItemModel): String = item.name
}

object HeightUtil {
    fun setHeight(view: View, height: Int) {
        // A view that has no layout params gets MATCH_PARENT width along with the height.
        view.layoutParams = (view.layoutParams ?: ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height))
            .apply { this.height = height }
    }
}

object Defaults {
    object Timing {
        fun defaultDuration(): Long = 300L
    }
}

data class PackageKey(val packageName: String, val userId: Long)
