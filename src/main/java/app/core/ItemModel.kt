/*
 * Defines the base of listable items, whose identity is their ItemKey, a comparator that puts the
 * most used items first, and two marker interfaces. bindItem fills an item's shown fields; until
 * it runs, the name and section are empty and the numbers zero.
 */
package app.core

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.core.LauncherCore
import dralalio.launcher.savesystem.sql.ItemKey
import dralalio.launcher.scrollbar.ScrollbarSettings
import dralalio.launcher.util.PackageKey

/**
 * Something the launcher lists: an app or a shortcut. Items are equal when their keys are.
 */
abstract class ItemModel(private val launcherContext: LauncherContext, val packageKey: PackageKey, val key: ItemKey) {
    var name: String = ""
        private set
    // The scrollbar letter, empty when the settings show none.
    var section: String = ""
        private set
    var iconColor = 0
        private set
    var flags = 0
        private set
    var usage = 0
        private set

    val packageName: String
        get() = packageKey.packageName

    fun bindItem(id: Int, label: String, section: String, icon: Drawable?, iconColor: Int, settings: ScrollbarSettings, flags: Int, usage: Int) {
        name = label
        this.section = if (settings.showLetters) section else ""
        this.iconColor = iconColor
        this.flags = flags
        this.usage = usage
    }

    fun getContext(): Context = launcherContext.context

    abstract fun getIcon(): Drawable?

    abstract fun onClick(launcher: LauncherCore, v: View, host: LauncherItem, options: Bundle?)

    open fun canDrag(): Boolean = true

    /**
     * Equality and hashCode both use the key alone, so two items with one key but different names
     * are one entry in a set or map, and indexOf and contains match on the key.
     */
    override fun equals(other: Any?) = other is ItemModel && other.key == key

    override fun hashCode() = key.hashCode()

    override fun toString() = "$name ($key)"
}

/**
 * Example: usages 5 and 3 sort the 5 first; two items of usage 3 named "b" and "A" sort "A" first,
 * since case is ignored.
 */
object SortComparator {
    // Most used first, then by name.
    val comparator: Comparator<ItemModel> =
        compareByDescending<ItemModel> { it.usage }.thenBy(String.CASE_INSENSITIVE_ORDER) { it.name }
}

interface ItemRepository

interface ItemView
