package app.core

import dralalio.launcher.core.Core
import dralalio.launcher.savesystem.SaveSystem

// A source in the feed's graph.
abstract class Node {
    var sources: List<Node> = emptyList()
        private set

    fun setSources(sources: List<Node>) {
        this.sources = sources
    }
}

/**
 * A section of the feed. Sections of type 0 are the feed's slots and register themselves with the
 * manager; sections of other types (a node type's or an item's) do not.
 */
internal open class FeedSection(
    val manager: FeedManager,
    val core: Core,
    val feedSource: Int,
    val type: Int,
    items: List<ItemModel> = emptyList()
) : DescribedNode() {
    var items: List<ItemModel> = items
        private set

    init {
        if (type == 0) manager.putSlot(this)
    }

    fun setItems(items: List<ItemModel>) {
        this.items = items
    }

    fun refresh(removedItems: List<ItemModel?>) {
        items = items.filter { it !in removedItems }
    }

    override fun describe() = "${javaClass.simpleName}(slot=$feedSource, type=$type, items=${items.size})"
}

// Loads the installed apps from the save system.
internal class FeedLoader(val manager: FeedManager, val saveSystem: SaveSystem, val core: Core) : DescribedNode() {
    override fun describe() = "FeedLoader(apps=${saveSystem.items.size}, sources=${sources.size})"
}

class SelectedItem(val item: ItemModel)

interface FeedListener {
    fun onItemsChanged(oldItems: List<ItemModel?>, newItems: List<ItemModel?>, removedItems: List<ItemModel?>)
}

// The section whose selected item is the core's selection.
internal class SectionList(manager: FeedManager, core: Core, slot: Int, type: Int) :
    FeedSection(manager, core, slot, type) {
    private var listener: ((slot: Int, index: Int, selected: Any?) -> Unit)? = null
    var selected: SelectedItem? = null
        private set

    fun setSelectionListener(listener: (slot: Int, index: Int, selected: Any?) -> Unit) {
        this.listener = listener
    }

    fun select(item: ItemModel) = setSelected(SelectedItem(item))

    fun setSelected(item: SelectedItem?) {
        selected = item
        listener?.invoke(feedSource, item?.let { items.indexOf(it.item) } ?: -1, item)
    }

    fun updateSelection(removedItems: List<ItemModel?>) {
        if (selected != null && selected!!.item in removedItems) setSelected(null)
    }
}
