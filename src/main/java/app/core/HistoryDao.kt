package app.core

import dralalio.launcher.savesystem.sql.ItemKey

/**
 * The open history kept in the Oc table, one entry per date. HistoryDaoImpl implements it.
 */
interface HistoryDao {
    fun insertEntry(historyEntry: HistoryEntry)

    fun clearItemKey(itemId: Int, itemType: Int)

    /** Clears each key in turn; HistoryDaoImpl runs this inside one transaction. */
    fun clearItemKeys(keys: List<ItemKey>) {
        keys.forEach { clearItemKey(it.itemId, it.itemType) }
    }

    fun deleteAll()

    fun getOldestDate(): Long

    fun getEntriesBetween(from: Long, to: Long): Array<HistoryEntry>
}
