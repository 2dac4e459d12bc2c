/*
 * Loads the installed launcher activities into AppItems and notifies its registered listeners
 * after each reload. items is volatile so that a list assigned on an IO thread is seen by the main
 * thread; the code replaces it whole and never changes it in place. loadAppList reads usage counts
 * from the database, so it belongs off the main thread.
 */
package dralalio.launcher.savesystem

import android.content.Intent
import app.core.ItemModel
import dralalio.launcher.core.LauncherCore
import dralalio.launcher.savesystem.sql.FeedRow
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

interface SaveSystemListener {
    fun onItemsChanged(oldItems: List<ItemModel?>, newItems: List<ItemModel?>, removedItems: List<ItemModel?>)
}

/**
 * Holds the installed apps: the launcher activities the package manager lists, the launcher's own
 * left out.
 */
class SaveSystem(private val core: LauncherCore) {
    private val listeners = ArrayList<SaveSystemListener>()

    @Volatile
    var items: List<ItemModel> = emptyList()
        private set

    fun loadAppList(): List<ItemModel> {
        val context = core.context
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        // The counts are read once per load and shared by every AppItem built from it.
        val usage = core.usageData.counts()
        items = context.packageManager.queryIntentActivities(intent, 0)
            .filter { it.activityInfo.packageName != context.packageName }
            .map { AppItem(core, it.activityInfo, usage) }
        return items
    }

    fun clearCache() {
        items = emptyList()
    }

    /**
     * Returns the first item with this id, or null when none matches, as after clearCache.
     */
    fun findItem(id: Int): ItemModel? = items.firstOrNull { it.key.itemId == id }

    /**
     * Rows whose item id matches no installed item are dropped, so the result can be shorter than
     * rows.
     */
    fun toItems(rows: List<FeedRow>): List<ItemModel> = rows.mapNotNull { findItem(it.itemId) }

    fun register(listener: SaveSystemListener) {
        listeners.add(listener)
    }

    // Reloads the apps off the main thread and tells the listeners what changed.
    suspend fun reload() {
        val oldItems = items
        val newItems = withContext(Dispatchers.IO) { loadAppList() }
        // An old item counts as removed when no item in the new list equals it; added items show
        // only in newItems.
        val removedItems = oldItems.filter { it !in newItems }
        // Listeners run back in the caller's context once withContext returns; the core's receiver
        // calls this from its main scope.
        listeners.forEach { it.onItemsChanged(oldItems, newItems, removedItems) }
    }
}
