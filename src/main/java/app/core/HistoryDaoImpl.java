/*
 * Stores and reads rows of the SQLite table Oc through Room, where each row holds a date, a flags
 * value and an optional item key split into item_id and item_type columns. The constructor
 * compiles the SQL once into adapters that the write methods reuse. Each write runs inside a
 * transaction that is only marked successful after the statement returns, so a failure rolls it
 * back. Reads bind their parameters, walk a cursor, and always close the cursor and release the
 * query in finally.
 */
package app.core;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import dralalio.launcher.savesystem.sql.ItemKey;

import java.util.List;

public final class HistoryDaoImpl implements HistoryDao {
    /**
     * One compiled delete statement without a WHERE clause, shared by every deleteAll call, so
     * each call empties the whole table.
     */
    private final SharedSQLiteStatement __deleteAdapterOfHistoryEntry;
    private final EntityInsertionAdapter<HistoryEntry> __insertionAdapterOfHistoryEntry;
    private final SharedSQLiteStatement __updateAdapterOfClearItemKey;
    private final RoomDatabase __db;

    public HistoryDaoImpl(RoomDatabase database) {
        this.__db = database;
        this.__insertionAdapterOfHistoryEntry = new EntityInsertionAdapter<HistoryEntry>(database) {
            @Override
            public String createQuery() {
                // OR FAIL makes a constraint conflict throw instead of replacing the existing row,
                // so insertEntry ends its transaction unsuccessful and nothing is written.
                return "INSERT OR FAIL INTO `Oc` (`date`,`flags`,`item_id`,`item_type`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, HistoryEntry historyEntry) {
                // SQLite parameters are 1-based and follow the column order in the query above.
                statement.bindLong(1, historyEntry.getDate());
                statement.bindLong(2, historyEntry.getFlags());
                ItemKey itemKey = historyEntry.getItemKey();
                // A null item key stores NULL in both columns, which getEntriesBetween turns back
                // into a null key.
                if (itemKey != null) {
                    statement.bindLong(3, itemKey.getItemId());
                    statement.bindLong(4, itemKey.getItemType());
                } else {
                    statement.bindNull(3);
                    statement.bindNull(4);
                }
            }
        };
        new EntityInsertionAdapter<HistoryEntry>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `Oc` (`date`,`flags`,`item_id`,`item_type`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, HistoryEntry historyEntry) {
                statement.bindLong(1, historyEntry.getDate());
                statement.bindLong(2, historyEntry.getFlags());
                ItemKey itemKey = historyEntry.getItemKey();
                if (itemKey != null) {
                    statement.bindLong(3, itemKey.getItemId());
                    statement.bindLong(4, itemKey.getItemType());
                } else {
                    statement.bindNull(3);
                    statement.bindNull(4);
                }
            }
        };
        this.__updateAdapterOfClearItemKey = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Only item_id is reset and the row is kept; for example clearItemKey(5, 2) turns
                // every row holding (5, 2) into (0, 2), so the entry stays in the history without
                // pointing at that item.
                return "UPDATE Oc SET item_id = 0 WHERE item_id = (?) AND item_type = (?)";
            }
        };
        new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM Oc WHERE date < (?)";
            }
        };
        this.__deleteAdapterOfHistoryEntry = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM Oc ";
            }
        };
    }

    @Override
    public void insertEntry(final HistoryEntry historyEntry) {
        // Room's guard against running this blocking call inside one of its suspending
        // transactions.
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            this.__insertionAdapterOfHistoryEntry.insert(historyEntry);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public void clearItemKey(int itemId, int itemType) {
        this.__db.assertNotSuspendingTransaction();
        // The shared statement is handed out by acquire and must go back through release in
        // finally, even when the update throws, so later calls can use it again.
        SupportSQLiteStatement statement = this.__updateAdapterOfClearItemKey.acquire();
        statement.bindLong(1, itemId);
        statement.bindLong(2, itemType);
        this.__db.beginTransaction();
        try {
            statement.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__updateAdapterOfClearItemKey.release(statement);
        }
    }

    @Override
    public void deleteAll() {
        this.__db.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = this.__deleteAdapterOfHistoryEntry.acquire();
        this.__db.beginTransaction();
        try {
            statement.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__deleteAdapterOfHistoryEntry.release(statement);
        }
    }

    @Override
    public void clearItemKeys(List<ItemKey> list) {
        this.__db.beginTransaction();
        try {
            // The interface's default implementation runs inside this transaction, so all the
            // writes it makes commit together or none do.
            HistoryDao.DefaultImpls.clearItemKeys(this, list);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public long getOldestDate() {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT min(date) FROM Oc", 0);
        this.__db.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.__db, query, false, null);
        try {
            // An aggregate query returns one row even when the table is empty, so the 0L fallback
            // applies only when the cursor yields no row at all.
            return cursor.moveToFirst() ? cursor.getLong(0) : 0L;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public HistoryEntry[] getEntriesBetween(long from, long to) {
        HistoryEntry[] entries;
        // BETWEEN includes both bounds. If from is greater than to, no rows match and the result
        // is an empty array.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM Oc WHERE date BETWEEN (?) AND (?) ORDER BY date ASC", 2);
        query.bindLong(1, from);
        query.bindLong(2, to);
        this.__db.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.__db, query, false, null);
        try {
            int dateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "date");
            int flagsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "flags");
            int itemIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "item_id");
            int itemTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "item_type");
            int i = 0;
            // The array is sized from the row count before the loop, and i fills it in ascending
            // date order, so no slot stays null.
            entries = new HistoryEntry[cursor.getCount()];
            while (cursor.moveToNext()) {
                long date = cursor.getLong(dateIndex);
                long flags = cursor.getLong(flagsIndex);
                // The key is null only when both columns are NULL; a row whose key was cleared to
                // (0, type) still gets a key with id 0.
                entries[i] = new HistoryEntry(date, (cursor.isNull(itemIdIndex) && cursor.isNull(itemTypeIndex)) ? null : new ItemKey(cursor.getInt(itemIdIndex), cursor.getInt(itemTypeIndex)), flags);
                i++;
            }
            return entries;
        } finally {
            cursor.close();
            query.release();
        }
    }
}
