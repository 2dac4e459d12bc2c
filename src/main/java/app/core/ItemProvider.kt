/*
 * Base for providers that list item models from a repository and create a view for each model.
 */
package app.core

import dralalio.launcher.core.LauncherCore

abstract class ItemProvider(
    protected val context: LauncherCore,
    protected val source: ItemRepository
) {
    abstract fun getItems(): List<ItemModel>

    abstract fun createView(model: ItemModel): ItemView

    open fun setItems(items: List<ItemModel>?) {}
}
