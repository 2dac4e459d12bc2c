package dralalio.launcher.savesystem.sql

import androidx.room.RoomDatabase
import app.core.HistoryDao
import app.core.HistoryDaoImpl

/**
 * The launcher's Room database. DataBase_Impl, which Room loads by name, holds the version-47
 * schema; DatabaseProvider builds it with the migrations that lead there.
 */
abstract class DataBase : RoomDatabase() {
    abstract fun itemDao(): ItemDao

    fun historyDao(): HistoryDao = HistoryDaoImpl(this)

    val blacklist: Blacklist by lazy { Blacklist(itemDao()) }
}
