package dralalio.launcher.core

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.FeedListener
import app.core.FooterItem
import app.core.ItemAdapter
import app.core.ItemListItem
import app.core.ItemModel

// The launcher's home page: the favourites, then the button that opens the add-favourites screen.
class HomePage(private val core: LauncherCore) : FeedListener {
    inner class Model {
        // Every installed app that is not blacklisted.
        val items: List<ItemModel>
            get() = core.saveSystem.items.filterNot { core.database.blacklist.contains(it) }
    }

    val selectedItems = Favorites(core)
    val state = Model()
    // The favourites that are still installed.
    val items: List<ItemModel>
        get() = selectedItems.suggestionsSection.filter { it in core.saveSystem.items }

    val adapter = ItemAdapter(emptyList())
    val view = RecyclerView(core.context).apply {
        layoutManager = LinearLayoutManager(context)
        adapter = this@HomePage.adapter
    }

    val cardCount: Int
        get() = adapter.itemCount

    fun refresh() {
        adapter.items = items.map { ItemListItem(core, it) } + FooterItem(core, FooterItem.Type.ADD_FAVORITES)
        adapter.notifyDataSetChanged()
    }

    override fun onItemsChanged(oldItems: List<ItemModel?>, newItems: List<ItemModel?>, removedItems: List<ItemModel?>) = refresh()
}
