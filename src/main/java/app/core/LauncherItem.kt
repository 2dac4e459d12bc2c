/*
 * Gives launcher rows a default icon-row holder, a binding path that casts to LauncherItemHolder,
 * and no-op hooks for subclasses to override. ItemAdapter calls createHolder, onBind, onClick and
 * onViewAttachedToWindow on these rows.
 */
package app.core

import android.view.View
import android.view.ViewGroup
import dralalio.launcher.core.LauncherCore
import dralalio.launcher.scrollbar.Scrollbar
import kotlinx.coroutines.CoroutineScope
import java.util.Objects

/**
 * One row of a launcher list. Rows are equal when they are of one class, type and id.
 */
abstract class LauncherItem(val core: LauncherCore, val type: Int, val id: Long = 0) {
    /**
     * The core itself is the coroutine scope, so work launched here lives as long as the core's
     * scope.
     */
    val scope: CoroutineScope
        get() = core

    var dividerEnabled = true
        private set

    open fun setDividerEnabled(enabled: Boolean) {
        dividerEnabled = enabled
    }

    open fun createScrollbar(): Scrollbar = Scrollbar.create()

    open fun isSameAs(other: LauncherItem): Boolean = this === other

    open fun isHeaderVisible(): Boolean = true

    open fun createHolder(parent: ViewGroup): ItemAdapter.ViewHolder = IconHolder(parent.context)

    open fun onBind(holder: ItemAdapter.ViewHolder) {
        // Throws ClassCastException if a subclass's createHolder returns a holder that is not a
        // LauncherItemHolder.
        onBindViewHolderInternal(holder as LauncherItemHolder)
    }

    // Hooks for subclasses; a plain row binds nothing.
    open fun onBindViewHolderInternal(holder: LauncherItemHolder) {}

    open fun onViewAttachedToWindow(holder: LauncherItemHolder, view: View) {}

    open fun onClick(view: View) {}

    /**
     * Compares runtime classes, so a subclass row never equals a base-class row with the same type
     * and id; hashCode mixes the same three values.
     */
    override fun equals(other: Any?): Boolean =
        other is LauncherItem && other.javaClass == javaClass && other.type == type && other.id == id

    override fun hashCode(): Int = Objects.hash(javaClass, type, id)
}
