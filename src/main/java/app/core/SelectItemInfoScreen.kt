/*
 * A base screen for choosing a set of items, keeping an ordered selection that starts as a copy of
 * the given items. A background rebuild lays out a padding row, an optional footer, the selected
 * rows, up to eight suggestions and then every candidate item. Subclasses supply submitItems,
 * which both the first load and each refresh call with the current selection. setItemSelected
 * edits the selection, and onMove swaps selected rows when the screen is reorderable.
 */
package app.core

import dralalio.launcher.R
import dralalio.launcher.core.LauncherCore
import dralalio.launcher.scrollbar.ScrollbarItemList
import dralalio.launcher.scrollbar.ScrollbarSection
import dralalio.launcher.scrollbar.SectionType
import dralalio.launcher.util.ItemUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

abstract class SelectItemInfoScreen(
    launcher: LauncherCore,
    pageType: PageType,
    originalItems: List<ItemModel>,
    private val reorderable : Boolean
) : LauncherScreen(launcher, pageType,
    arrayOf(4, 9)
)  {
    /**
     * A copy, so edits never touch the caller's list; its order is the order of the selected rows
     * and is what onMove rearranges.
     */
    val selectedItems: MutableList<ItemModel> = ArrayList<ItemModel>(originalItems)
    /**
     * Makes only the first onFirstLoad submit the selection and return false; later calls defer to
     * the superclass.
     */
    private var loadRequested = false
    // Normal variables
    private val originalItems = originalItems

    // scroll position to apply after being updated
    var scrollPosition = 0
        /**
         * Set to the number of candidate items after each rebuild.
         */
        private set

    // Section variables
    private val headerItem =
        HeaderItem(
            context,
            R.drawable.ic_done_white_24dp
        )
    private val currentSelectionSection =
        ScrollbarSection(
            context.getDrawable(R.drawable.ic_done_white_24dp),
            launcher.context.getString(R.string.section_current_selection),
            SectionType.SELECTED
        )
    private val suggestionsSection =
        ScrollbarSection(
            context.getDrawable(R.drawable.ic_outline_light_bulb_24dp),
            launcher.context.getString(R.string.add_favorites_suggestions_title),
            SectionType.SUGGESTIONS
        )

    // User selected all
    open val selectAll = false

    /**
     * Pluralised from the selection size, so it changes as items are added or removed.
     */
    override val title: CharSequence
        get() = with(selectedItems.size) {
            launcher.context.resources.getQuantityString(
                R.plurals.select_apps,
                this,
                this
            )
        }

    override fun getHeaderItem(): HeaderItem = headerItem

    /**
     * Null by default; when given, it is added right after the padding row.
     */
    open fun getFooterItem(): LauncherItem? = null

    open fun isSelectable(item: ItemModel): Boolean = true

    override fun onMove(from: Int, to: Int): Boolean {
        // Moving is only possible when the screen is reorderable
        if (!reorderable) {
            return false
        }
        // Padding and footer rows are not ItemListItem, so moves involving them are refused.
        val fromItem = displayItems[from] as? ItemListItem ?: return false
        val toItem = displayItems[to] as? ItemListItem ?: return false
        // An unselected item gives -1 here, but the check below then returns false before either
        // index is used.
        val fromModelIndex = selectedItems.indexOf(fromItem.item)
        val toModelIndex = selectedItems.indexOf(toItem.item)
        // Check both items are selected
        return if (selectedItems.contains(fromItem.item) && selectedItems.contains(toItem.item)) {
            // Both lists are swapped so the shown order and the selection order stay in step; if
            // rows 1 and 2 show selected A and B, onMove(1, 2) turns the selection [A, B] into [B,
            // A].
            java.util.Collections.swap(displayItems, from, to)
            java.util.Collections.swap(selectedItems, fromModelIndex, toModelIndex)
            adapter.notifyItemMoved(from, to)
            true
        } else {
            false
        }
    }

    abstract fun submitItems(items: List<ItemModel>)

    fun setItemSelected(item: ItemModel, selected: Boolean) {
        // Update the model
        if (selected) {
            // Duplicates are ignored and no change is announced when nothing changed.
            if (!selectedItems.contains(item)) {
                selectedItems.add(item)
                notifySelectionChanged()
            }
        } else {
            // remove returns false for an absent item, so no notification is sent then.
            if (selectedItems.remove(item)) {
                notifySelectionChanged()
            }
        }
    }

    override fun onFirstLoad(): Boolean {
        return if (!loadRequested) {
            loadRequested = true
            submitItems(selectedItems)
            false
        } else {
            super.onFirstLoad()
        }
    }

    override suspend fun updateHSIListAndScrollbarAsync() {
        val result = withContext(Dispatchers.Default) {
            // With selectAll the home adapter's items are used as they are, without the
            // isSelectable filter.
            val possibleItems = if (selectAll) {
                // Use all visible layouts
                launcher.homeAdapter.items
            } else {
                launcher.homeModel.state.items.filter {
                    isSelectable(item = it)
                }
            }
            // Additionally include original items, exclude selected
            val suggestedItems = (sortAndLimitItems(possibleItems) + originalItems).filter {
                isSelectable(it) && !selectedItems.contains(it)
            }
            // Build item and section list
            val itemsAndSections = ScrollbarItemList(
                launcher,
                possibleItems.size + suggestedItems.size + 2
            ).apply {
                // CardView Padding
                add(PaddingListItem(launcher, launcher.homeScreen.cardCount))

                getFooterItem()?.let { add(it) }

                // Selected items at the top
                selectedItems.forEach {
                    add(
                        SelectableListItem(
                            launcher,
                            this@SelectItemInfoScreen,
                            it,
                            true,
                            ItemUtils.label(it),
                            currentSelectionSection,
                            reorderable = reorderable
                        )
                    )
                }

                // Suggestions below
                suggestedItems.forEach { add(
                        SelectableListItem(
                            launcher,
                            this@SelectItemInfoScreen,
                            it,
                            false,
                            ItemUtils.label(it),
                            suggestionsSection,
                            reorderable = false
                        )
                    )
                }

                // All possible items in their list order
                possibleItems.forEach {
                    // Each candidate is shown checked if it is currently selected, with no label
                    // or section given.
                    add(SelectableListItem(
                        launcher,
                        this@SelectItemInfoScreen,
                        it,
                        selectedItems.contains(it),
                        reorderable = false
                    ))
                }
            }
            Pair(itemsAndSections, possibleItems.size)
        }
        // These run after withContext returns, back on the caller's dispatcher.
        updateItems(result.first.items)
        updateSections(result.first.sections)
        scrollPosition = result.second
    }

    override fun onRefresh() {
        super.onRefresh()
        submitItems(selectedItems)
    }

    /**
     * Sorts a copy, leaving the input unchanged; twelve items give the first eight after sorting,
     * and fewer than nine pass through whole.
     */
    protected open fun sortAndLimitItems(items: List<ItemModel>): List<ItemModel> = ArrayList(items)
        .apply {
            sortWith(SortComparator.comparator)
        }
        .let {
            // Limit to at most 8 items
            if (it.size > 8) it.subList(0, 8) else it
        }
}
