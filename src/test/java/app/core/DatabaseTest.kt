/*
 * Robolectric tests of the launcher's Room database file DataBase: fresh creation at version 47,
 * the history DAO, and opening files written at versions 40, 44, 48 and 39. raw writes the file
 * directly with plain SQLite at a chosen user_version, and open builds the database through
 * DatabaseProvider so that Room creates or converts it. rows, version and names then read the file
 * back read-only to check the result.
 */
package app.core

import android.database.sqlite.SQLiteConstraintException
import android.database.sqlite.SQLiteDatabase
import android.os.Process
import android.os.UserManager
import dralalio.launcher.Launch
import dralalio.launcher.savesystem.sql.DataBase
import dralalio.launcher.savesystem.sql.ItemKey
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class DatabaseTest {
    private val context = RuntimeEnvironment.getApplication()
    private val file = context.getDatabasePath("DataBase")
    /**
     * The tables and indexes expected after creation or conversion, in SQLite's binary name order
     * with upper case first, each as a one-column row to compare with names().
     */
    private val schema = ("App ContextualProfile CustomIcon Feed Oc Post Purchase Shortcut VoteOption Widget app_entity_pcu_index " +
        "index_ContextualProfile_uuid index_CustomIcon_item_id_item_type index_CustomIcon_launcher_icon_pack_package_name " +
        "index_VoteOption_post").split(" ").map { listOf(it) }

    // Room refuses queries on the main thread (the test's): the work runs on another.
    private fun open(block: (DataBase) -> Unit = { it.openHelper.writableDatabase }) {
        val db = DatabaseProvider.buildDatabase(context)
        try {
            // get() rethrows any failure in block wrapped in an ExecutionException, which the
            // version-39 case expects.
            Executors.newSingleThreadExecutor().submit { block(db) }.get()
        } finally {
            // The database is closed even when opening fails, so raw and rows can open the file
            // afterwards.
            db.close()
        }
    }

    /**
     * The parent directory is created first, and user_version is set after the SQL runs; this is
     * the version the next open sees.
     */
    private fun raw(version: Int, vararg sql: String) = SQLiteDatabase.openOrCreateDatabase(file.apply { parentFile!!.mkdirs() }, null)
        .use { db -> sql.forEach(db::execSQL); db.version = version }

    /**
     * Each row becomes a list of column strings, since getString turns numbers into text such as
     * "47".
     */
    private fun rows(sql: String) = SQLiteDatabase.openDatabase(file.path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
        db.rawQuery(sql, null).use { c -> generateSequence { if (c.moveToNext()) (0 until c.columnCount).map(c::getString) else null }.toList() }
    }

    private fun version() = rows("PRAGMA user_version")[0][0]

    /**
     * Leaves out SQLite's internal tables and the Android and Room bookkeeping tables.
     */
    private fun names() = rows("SELECT name FROM sqlite_master WHERE name NOT LIKE 'sqlite%' AND name NOT IN ('android_metadata', 'room_master_table') ORDER BY name")

    @Test
    fun startedLauncherOpensAFreshDatabaseAtVersion47() {
        Launch.start()
        assertEquals("47", version())
        assertEquals(schema, names())
    }

    @Test
    fun historyKeepsOpenedItemsInDateOrder() = open { db ->
        val history = db.historyDao()
        // An empty history reports 0 as its oldest date.
        assertEquals(0L, history.getOldestDate())
        listOf(20L to ItemKey(5, 0), 10L to ItemKey(6, 2), 30L to ItemKey(7, 0)).forEach { (date, key) -> history.insertEntry(HistoryEntry(date, key, 1)) }
        assertEquals(10L, history.getOldestDate())
        // Both ends of the range are included: the entries at 10 and 20 come back in date order
        // and 30 is left out.
        assertEquals(listOf(10L to ItemKey(6, 2), 20L to ItemKey(5, 0)), history.getEntriesBetween(10, 20).map { it.date to it.itemKey })
    }

    @Test
    fun upgradesVersion40InPlace() {
        // A version-40 layout with the old *Entity table names and rows in AppEntity, FeedEntity
        // and OcEntity.
        raw(40,
            "CREATE TABLE AppEntity (id INTEGER PRIMARY KEY, package_name, class_name, flags, icon_color_vibrant, version_code, install_date, added_to_db_date, last_updated_date, usage_rank, app_type, modified_icon, label, corrected_label)",
            "CREATE UNIQUE INDEX index_AppEntity_package_name_class_name ON AppEntity (package_name, class_name)",
            "CREATE TABLE FeedEntity (feed_type, feed_index, id, type)",
            "CREATE TABLE OcEntity (date, id)",
            "CREATE TABLE ShortcutEntity (id)", "CREATE TABLE WidgetEntity (id)", "CREATE TABLE NSCEntity (shortcut_id)",
            "CREATE INDEX index_NShortcutEntity_shortcut_id ON NSCEntity (shortcut_id)",
            "INSERT INTO AppEntity VALUES (1, 'p', 'c', 2, 3, 4, 5, 6, 7, 8, 9, 'icon', 'Label', 'label')",
            "INSERT INTO FeedEntity VALUES (24, 0, 11, 0), (6, 1, 12, 2)", "INSERT INTO OcEntity VALUES (100, 11)")
        open()
        val serial = context.getSystemService(UserManager::class.java)!!.getSerialNumberForUser(Process.myUserHandle())
        // The user's serial number becomes the fourth column, followed by flags 2 and the modified
        // icon; values 3 to 7, the two labels and app type 9 follow, with 0 and then usage rank 8
        // and 0 at the end.
        assertEquals(listOf(listOf("1", "p", "c", "$serial", "2", "icon", "3", "4", "5", "6", "7", "Label", "label", "9", "0", "8", "0")), rows("SELECT * FROM App"))
        // Feed type 24 comes out as id 7 and type 6 as id 6; feed_index becomes item_index and
        // type becomes 0.
        assertEquals(listOf(listOf("6", "0", "12", "2", "1"), listOf("7", "0", "11", "0", "0")), rows("SELECT * FROM Feed ORDER BY id"))
        // The Oc row keeps its date and takes the old id as item_id, with item type 0 and flags 1.
        assertEquals(listOf(listOf("100", "11", "0", "1")), rows("SELECT date, item_id, item_type, flags FROM Oc"))
        assertEquals(schema, names())
    }

    @Test
    fun version44KeepsShortcutIdsAndShiftsWidgetAlignment() {
        open()
        // The current schema is rewritten as version 44 with five tables dropped and one shortcut
        // and two widgets added.
        raw(44, "DROP TABLE VoteOption", "DROP TABLE Post", "DROP TABLE Purchase", "DROP TABLE CustomIcon", "DROP TABLE ContextualProfile",
            "INSERT INTO Shortcut VALUES (9, 'p', NULL, 0, 's', 'i', 'c', 'L', NULL, 'l', 0, NULL, 0, NULL, 0, 0, 0, 0, 0, 0, NULL, NULL, 0)",
            "INSERT INTO Widget VALUES (1, 'p', 'c', 0, 0, 0, 0, 0, 1, 'L', 'l', 0), (2, 'p', 'd', 0, 0, 0, 0, 0, 2, 'L', 'l', 0)")
        open()
        assertEquals(listOf(listOf("9", "s")), rows("SELECT id, shortcut_id FROM Shortcut"))
        // Each widget's alignment comes out one lower: 1 becomes 0 and 2 becomes 1.
        assertEquals(listOf(listOf("1", "0"), listOf("2", "1")), rows("SELECT id, alignment FROM Widget ORDER BY id"))
    }

    @Test
    fun version48MovesDownAndVersion39FailsKeepingItsRows() {
        open()
        // A version above 47 is brought down: the extra Notification table is gone afterwards,
        // while the Feed row is kept.
        raw(48, "CREATE TABLE Notification (id)", "INSERT INTO Feed VALUES (6, 0, 1, 0, 0)")
        open()
        assertEquals(schema, names())
        assertEquals(listOf(listOf("6", "0", "1", "0", "0")), rows("SELECT * FROM Feed"))

        context.deleteDatabase("DataBase")
        raw(39, "CREATE TABLE AppEntity (id)", "INSERT INTO AppEntity VALUES (3)")
        // Opening a version-39 file fails, leaving both its version and its row unchanged.
        assertThrows(ExecutionException::class.java) { open() }
        assertEquals("39", version())
        assertEquals(listOf(listOf("3")), rows("SELECT * FROM AppEntity"))
    }

    @Test
    fun historyRejectsASecondDateAndClearsKeysAllOrNone() = open { db ->
        val history = db.historyDao()
        val keys = listOf(ItemKey(5, 0), ItemKey(6, 2), ItemKey(5, 1), ItemKey(8, 9))
        keys.forEachIndexed { i, key -> history.insertEntry(HistoryEntry(i + 1L, key, 1)) }
        fun stored() = history.getEntriesBetween(0, 9).map { it.itemKey }
        // Date 1 is already in use, so this insert breaks a constraint and the stored keys stay
        // the same.
        assertThrows(SQLiteConstraintException::class.java) { history.insertEntry(HistoryEntry(1, ItemKey(7, 7), 2)) }
        assertEquals(keys, stored())

        // Only the row whose id and type both match has its item id set to 0; its type is kept.
        history.clearItemKey(5, 0)
        val cleared = listOf(ItemKey(0, 0)) + keys.drop(1)
        assertEquals(cleared, stored())
        // The trigger aborts any update to the row whose type is 9, so clearing the last three
        // keys fails and none of the three is changed.
        db.openHelper.writableDatabase.execSQL("CREATE TRIGGER refuse BEFORE UPDATE ON Oc WHEN OLD.item_type = 9 BEGIN SELECT RAISE(ABORT, 'no'); END")
        assertThrows(SQLiteConstraintException::class.java) { history.clearItemKeys(keys.drop(1)) }
        assertEquals(cleared, stored())
        // Without the guarded row in the list, (6, 2) and (5, 1) have their ids set to 0.
        history.clearItemKeys(keys.subList(1, 3))
        assertEquals(listOf(ItemKey(0, 0), ItemKey(0, 2), ItemKey(0, 1), ItemKey(8, 9)), stored())

        history.deleteAll()
        // Once every entry is deleted, the oldest date is 0 again.
        assertEquals(0L, history.getOldestDate())
    }
}
