package dralalio.launcher.core

import app.core.ItemModel
import dralalio.launcher.savesystem.SaveSystem
import dralalio.launcher.savesystem.sql.ItemKey

// How often each installed app was started from the launcher.
class UsageData(private val saveSystem: SaveSystem) {
    class Entry(val name: String, val count: Int)

    private val counts = HashMap<ItemKey, Int>()

    val entries: List<Entry>
        get() = saveSystem.items.map { Entry(it.name, counts[it.key] ?: 0) }

    fun record(item: ItemModel) {
        counts[item.key] = (counts[item.key] ?: 0) + 1
    }
}
