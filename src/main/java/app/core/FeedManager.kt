/*
 * Builds a fixed set of feed sections, wires them to one another and to a loader as sources, fills
 * slots with configured items found in the save system, and then registers for save-system change
 * callbacks. Save-system changes flow into onItemsChanged, which refreshes every registered slot
 * and the list controller when items were removed, then forwards the change to each FeedListener.
 * The slots array is shared state indexed by slot number and holds only sections passed to
 * putSlot, so init can fill only those present by then.
 */
package app.core

import dralalio.launcher.core.Config
import dralalio.launcher.core.Core
import dralalio.launcher.savesystem.SaveSystem
import dralalio.launcher.savesystem.SaveSystemListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class FeedManager(
    val core: Core,
    val saveSystem: SaveSystem,
    config: Config
): SaveSystemListener {
    /**
     * Indexed by slot number (0 to 11), with null for slots that no section has claimed.
     */
    val slots = arrayOfNulls<FeedSection>(12)

    val loader = FeedLoader(this, saveSystem, core)
    val pinnedSection = FeedSection(this, core, FeedManager.PINNED_SLOT, 0)
    val latestSection = FeedSection(this, core, FeedManager.LATEST_SLOT, 0)
    val popularSection = FeedSection(this, core, FeedManager.POPULAR_SLOT, 0)
    val archiveSection = FeedSection(this, core, FeedManager.ARCHIVE_SLOT, 0)
    val listController = SectionList(this, core, FeedManager.LIST_CONTROLLER_SLOT, 0)

    val listeners: MutableList<FeedListener> = arrayListOf()

    init {
        latestSection.setSources(listOf(archiveSection, loader))
        popularSection.setSources(listOf(archiveSection))
        archiveSection.setSources(listOf(latestSection, popularSection, loader))
        loader.setSources(mutableListOf<FeedSection>(pinnedSection))

        // require throws IllegalArgumentException on any other slot or a non-SelectedItem value,
        // which makes the cast below safe.
        listController.setSelectionListener { slot, _, selected ->
            require(slot == FeedManager.LIST_CONTROLLER_SLOT && (selected == null || selected is SelectedItem))
            core.selection.add(selected as SelectedItem?)
        }

        // Group the configured items by their slot
        val initialSections = arrayOfNulls<ArrayList<ItemModel>>(12)

        for (entry in config.entries) {
            // Entries whose slot falls outside the 12-entry array, or whose id the save system
            // cannot resolve, are skipped.
            if (entry.slot >= initialSections.size)
                continue

            val item = saveSystem.findItem(entry.id)
                ?: continue

            var list = initialSections[entry.slot]

            if (list == null) {
                list = arrayListOf()
                initialSections[entry.slot] = list
            }

            list.add(item)
        }

        initialSections.forEachIndexed { i, list ->
            if (list != null)
                // Slots with no registered section silently drop their configured items.
                slots[i]?.setItems(list)
        }

        val list = initialSections[FeedManager.LIST_CONTROLLER_SLOT]
        if (list != null)
            // A list only exists once an item was added to it, so first() cannot fail here.
            listController.select(list.first())

        saveSystem.register(this)
    }

    fun putSlot(section: FeedSection) {
        slots[section.feedSource] = section
    }

    fun createNodeOfType(nodeType: Int): FeedSection {
        // The second query argument matches the fourth FeedSection argument: 2 for node-type
        // sections, 1 for item sections.
        val items = saveSystem.toItems(core.database().itemDao().query(nodeType, 2))
        return FeedSection(this, core, nodeType, 2, items)
    }

    fun createItemSection(item: ItemModel): FeedSection? {
        val key = item.key
        // Only item types 0 and 2 get a section; any other type yields null.
        if (key.itemType != 0 && key.itemType != 2)
            return null

        val items = saveSystem.toItems(core.database().itemDao().query(key.itemId, 1))
        return FeedSection(this, core, key.itemId, 1, items)
    }

    override fun onItemsChanged(
        oldItems: List<ItemModel?>,
        newItems: List<ItemModel?>,
        removedItems: List<ItemModel?>
    ) {
        // Only removals trigger a refresh, so a pure reload such as onAppListChanged skips
        // straight to the listeners.
        if (removedItems.isNotEmpty()) {
            slots.forEach { slot ->
                slot?.refresh(removedItems)
            }

            listController.refresh(removedItems)
            listController.updateSelection(removedItems)
        }

        listeners.forEach { listener ->
            listener.onItemsChanged(oldItems, newItems, removedItems)
        }
    }

    fun clearSelection(item: SelectedItem) {
        listController.setSelected(null)
    }

    fun addListener(listener: FeedListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: FeedListener) {
        listeners.remove(listener)
    }

    fun onAppListChanged() {
        core.launch {
            // Cache clearing and reloading run on the IO dispatcher; the listener notification
            // then resumes in core's coroutine context.
            val newItems = withContext(Dispatchers.IO) {
                saveSystem.clearCache()
                saveSystem.loadAppList()
            }

            onItemsChanged(listOf(), newItems, listOf())
        }
    }

    companion object {
        const val PINNED_SLOT = 6
        const val LIST_CONTROLLER_SLOT = 5

        const val LATEST_SLOT = 1
        const val POPULAR_SLOT = 4
        const val ARCHIVE_SLOT = 7
    }
}
