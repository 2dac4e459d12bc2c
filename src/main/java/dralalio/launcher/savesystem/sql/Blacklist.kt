package dralalio.launcher.savesystem.sql

import app.core.ItemModel

/**
 * Items hidden from the app list, kept in the Feed table as the rows of id 0 and type 3.
 */
class Blacklist(private val dao: ItemDao) {

    /** Appends the item's key; an item already listed is not added twice. */
    fun add(item: ItemModel) {
        val keys = dao.query(ID, TYPE).map { it.key }
        if (item.key !in keys)
            dao.replace(ID, TYPE, keys + item.key)
    }

    fun contains(item: ItemModel): Boolean = dao.query(ID, TYPE).any { it.key == item.key }

    private companion object {
        const val ID = 0
        const val TYPE = 3
    }
}
