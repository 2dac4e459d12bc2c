package dralalio.launcher.savesystem.sql

import androidx.room.RoomDatabase

/**
 * The Feed table: ordered lists of item keys, each kept under an (id, type) pair.
 */
interface ItemDao {
    /** The rows of one list, in item_index order. */
    fun query(id: Int, type: Int): List<FeedRow>

    /** Replaces the list of (id, type) with keys, in their order; all of it or nothing is stored. */
    fun replace(id: Int, type: Int, keys: List<ItemKey>)

    /** The rows of every list of the given type, by id and then item_index. */
    fun entries(type: Int): List<FeedRow>
}

/**
 * Works on the open connection itself rather than through Room's checked calls, so the launcher
 * may read and write these small lists from the main thread.
 */
class ItemDao_Impl(private val db: RoomDatabase) : ItemDao {

    override fun query(id: Int, type: Int) = rows("WHERE id = ? AND type = ? ORDER BY item_index", id, type)

    override fun entries(type: Int) = rows("WHERE type = ? ORDER BY id, item_index", type)

    override fun replace(id: Int, type: Int, keys: List<ItemKey>) {
        val sql = db.openHelper.writableDatabase
        sql.beginTransaction()
        try {
            sql.execSQL("DELETE FROM Feed WHERE id = ? AND type = ?", arrayOf(id, type))
            keys.forEachIndexed { index, key ->
                sql.execSQL(
                    "INSERT INTO Feed (id, type, item_id, item_type, item_index) VALUES (?, ?, ?, ?, ?)",
                    arrayOf(id, type, key.itemId, key.itemType, index)
                )
            }
            sql.setTransactionSuccessful()
        } finally {
            sql.endTransaction()
        }
    }

    private fun rows(where: String, vararg args: Int): List<FeedRow> =
        db.openHelper.writableDatabase
            .query("SELECT id, type, item_id, item_type, item_index FROM Feed $where", args.toTypedArray())
            .use { c ->
                generateSequence { if (c.moveToNext()) c else null }
                    .map { FeedRow(it.getInt(0), it.getInt(1), it.getInt(2), it.getInt(3), it.getInt(4)) }
                    .toList()
            }
}
