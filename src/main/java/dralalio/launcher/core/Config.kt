package dralalio.launcher.core

import dralalio.launcher.savesystem.sql.DataBase

// The saved feed layout: the Feed table's rows of type 0, whose id is the slot.
class Config(val entries: List<Entry>) {
    class Entry(val slot: Int, val id: Int)

    companion object {
        fun load(database: DataBase) = Config(database.itemDao().entries(0).map { Entry(it.id, it.itemId) })
    }
}
