package dralalio.launcher.core

import app.core.FeedManager
import app.core.ItemModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// The favourites, in order, stored as the Feed rows of the pinned slot.
class Favorites(private val core: LauncherCore) {
    var suggestionsSection: List<ItemModel> = emptyList()
        private set

    // Reads the database: call it off the main thread.
    fun load() {
        suggestionsSection = core.saveSystem.toItems(core.database.itemDao().query(FeedManager.PINNED_SLOT, 0))
    }

    fun addItems(items: List<ItemModel>) {
        suggestionsSection = ArrayList(items)
        val keys = items.map { it.key }
        core.launch(Dispatchers.IO) { core.database.itemDao().replace(FeedManager.PINNED_SLOT, 0, keys) }
    }
}
