package dralalio.launcher.core

import app.core.HistoryDao
import app.core.HistoryEntry
import app.core.ItemModel
import dralalio.launcher.savesystem.SaveSystem
import dralalio.launcher.savesystem.sql.ItemKey

// How often each installed app was started from the launcher, kept in the open history. Every
// member reads or writes the database: call them off the main thread.
class UsageData(private val saveSystem: SaveSystem, private val history: HistoryDao) {
    class Entry(val name: String, val count: Int)

    // The starts of each item in the whole history.
    fun counts(): Map<ItemKey, Int> =
        history.getEntriesBetween(0, Long.MAX_VALUE).mapNotNull { it.itemKey }.groupingBy { it }.eachCount()

    val entries: List<Entry>
        get() = counts().let { counts -> saveSystem.items.map { Entry(it.name, counts[it.key] ?: 0) } }

    // One history entry per start, at the start's date, flagged 1 as the opens that the migration copies.
    fun record(item: ItemModel, date: Long) {
        history.insertEntry(HistoryEntry(date, item.key, 1))
    }
}
