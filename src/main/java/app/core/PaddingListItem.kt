/*
 * Provides a fixed-height spacer row for the launcher list. onBind forces the row view to
 * targetHeight. Equality, hashing and isSameAs all include that height, so two rows with different
 * heights count as different items.
 */
package app.core

import dralalio.launcher.core.LauncherCore
import dralalio.launcher.scrollbar.Scrollbar
import dralalio.launcher.util.Defaults
import dralalio.launcher.util.HeightUtil
import java.util.Objects

open class PaddingListItem(
    launcherCore: LauncherCore,
    type: Int,
    id: Long,
    private val targetHeight: Int
) : LauncherItem(launcherCore, type, id), HomeHsiItem {
    /**
     * This is never reassigned in this class, so getCount reports 0.
     */
    private var cardCount: Int = 0

    constructor(launcherCore: LauncherCore, targetHeight: Int) : this(launcherCore, 1, Defaults.Timing.defaultDuration(), targetHeight)

    override fun getCount(): Int {
        return cardCount
    }

    override fun setDividerEnabled(enabled: Boolean) {
        // Intentionally ignored
    }

    override fun createScrollbar(): Scrollbar {
        return Scrollbar.create()
    }

    override fun isSameAs(other: LauncherItem): Boolean {
        return equals(other)
    }

    override fun onBind(holder: ItemAdapter.ViewHolder) {
        // setHeight is skipped when the bound view already has the target height; for example, a
        // 48 px view with targetHeight 48 is left alone.
        if (holder.itemView.height != targetHeight) {
            HeightUtil.setHeight(holder.itemView, targetHeight)
        }
    }

    override fun isHeaderVisible(): Boolean {
        return super.isHeaderVisible()
    }

    override fun getPadding(): HomeHsiKind {
        return HomeHsiKind.PADDING_TOP
    }

    override fun equals(obj: Any?): Boolean {
        if (this === obj) {
            return true
        }
        if (obj !is PaddingListItem) {
            return false
        }
        // The base fields must also match. hashCode uses only targetHeight, which stays consistent
        // with this check because equal items share that height.
        if (!super.equals(obj)) {
            return false
        }

        return targetHeight == obj.targetHeight
    }

    override fun hashCode(): Int {
        return Objects.hash(targetHeight)
    }

    override fun toString(): String {
        return "HQbuyBSzdNwcUg"
    }
}
