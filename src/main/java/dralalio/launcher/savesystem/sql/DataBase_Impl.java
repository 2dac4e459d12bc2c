/*
 * Gives Room what it needs to open and manage the launcher database. createOpenHelper wraps a
 * RoomOpenHelper delegate that creates, drops, opens and validates the tables, and hands it to the
 * configured SQLite open helper factory. Dropping, invalidation tracking, wiping and validation
 * all walk TABLES, so it must name every table SCHEMA creates; its ten names match the ten CREATE
 * TABLE statements. The item DAO is built on first request and reused afterwards.
 */
package dralalio.launcher.savesystem.sql;

import android.database.sqlite.SQLiteDatabase;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomMasterTable;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteDatabase;

/**
 * The implementation Room.databaseBuilder loads for DataBase: the version-47 schema that the
 * migrations in DatabaseProvider end at.
 */
public final class DataBase_Impl extends DataBase {
    /**
     * The invalidation tracker observes exactly these names; a table missing here would be left
     * out of drops, wipes and validation.
     */
    private static final String[] TABLES = {"Feed", "App", "Widget", "Shortcut", "Oc", "Post", "VoteOption", "Purchase", "CustomIcon", "ContextualProfile"};

    /**
     * Each index statement follows the table it indexes, because creating an index on a table that
     * does not exist yet fails. Feed's key (id, type, item_index) lets one id and type pair hold
     * many rows, one per index, as the blacklist's id 0, type 3 rows do.
     */
    private static final String[] SCHEMA = {
        "CREATE TABLE IF NOT EXISTS `Feed` (`id` INTEGER NOT NULL, `type` INTEGER NOT NULL, `item_id` INTEGER NOT NULL, `item_type` INTEGER NOT NULL, `item_index` INTEGER NOT NULL, PRIMARY KEY(`id`, `type`, `item_index`))",
        "CREATE TABLE IF NOT EXISTS `App` (`id` INTEGER NOT NULL, `package_name` TEXT NOT NULL, `class_name` TEXT NOT NULL, `user` INTEGER NOT NULL, `flags` INTEGER NOT NULL, `icon` BLOB NOT NULL, `icon_color` INTEGER NOT NULL, `version_code` INTEGER NOT NULL, `install_date` INTEGER NOT NULL, `added_to_db_date` INTEGER NOT NULL, `last_updated_date` INTEGER NOT NULL, `label` TEXT NOT NULL, `normalized_label` TEXT NOT NULL, `categories` INTEGER NOT NULL, `store_cat` INTEGER NOT NULL, `usage` INTEGER NOT NULL, `rank` INTEGER NOT NULL, PRIMARY KEY(`id`))",
        "CREATE UNIQUE INDEX IF NOT EXISTS `app_entity_pcu_index` ON `App` (`package_name`, `class_name`, `user`)",
        "CREATE TABLE IF NOT EXISTS `Widget` (`id` INTEGER NOT NULL, `package_name` TEXT NOT NULL, `class_name` TEXT NOT NULL, `user` INTEGER NOT NULL, `time_stamp` INTEGER NOT NULL, `widget_id` INTEGER NOT NULL, `width` INTEGER NOT NULL, `height` INTEGER NOT NULL, `alignment` INTEGER NOT NULL, `label` TEXT NOT NULL, `normalized_label` TEXT NOT NULL, `flags` INTEGER NOT NULL, PRIMARY KEY(`id`))",
        "CREATE TABLE IF NOT EXISTS `Shortcut` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `package_name` TEXT NOT NULL, `class_name` TEXT, `user` INTEGER NOT NULL, `shortcut_id` TEXT NOT NULL, `launch_intents` TEXT NOT NULL, `categories` TEXT NOT NULL, `label` TEXT NOT NULL, `original_label` TEXT, `normalized_label` TEXT NOT NULL, `flags` INTEGER NOT NULL, `icon` BLOB, `icon_color` INTEGER NOT NULL, `original_icon` BLOB, `original_icon_color` INTEGER NOT NULL, `time_stamp` INTEGER NOT NULL, `type` INTEGER NOT NULL, `fallback_app_id` INTEGER NOT NULL, `app_id` INTEGER NOT NULL, `usage` INTEGER NOT NULL, `icon_res` TEXT, `long_label` TEXT, `rank` INTEGER NOT NULL)",
        "CREATE TABLE IF NOT EXISTS `Oc` (`date` INTEGER NOT NULL, `item_id` INTEGER NOT NULL, `item_type` INTEGER NOT NULL, `flags` INTEGER NOT NULL, PRIMARY KEY(`date`))",
        "CREATE TABLE IF NOT EXISTS `Post` (`id` INTEGER NOT NULL, `title` TEXT NOT NULL, `type` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `img_url` TEXT, `content` TEXT, `flags` INTEGER NOT NULL, PRIMARY KEY(`id`))",
        "CREATE TABLE IF NOT EXISTS `VoteOption` (`id` INTEGER NOT NULL, `post` INTEGER NOT NULL, `data` TEXT NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`post`) REFERENCES `Post`(`id`) ON UPDATE CASCADE ON DELETE CASCADE)",
        "CREATE INDEX IF NOT EXISTS `index_VoteOption_post` ON `VoteOption` (`post`)",
        "CREATE TABLE IF NOT EXISTS `Purchase` (`purchase_token` TEXT NOT NULL, `sku` TEXT NOT NULL, `purchase_time` INTEGER NOT NULL, `order_id` TEXT NOT NULL, `jwt` TEXT, `flags` INTEGER NOT NULL, PRIMARY KEY(`purchase_token`))",
        "CREATE TABLE IF NOT EXISTS `CustomIcon` (`item_id` INTEGER NOT NULL, `item_type` INTEGER NOT NULL, `flags` INTEGER NOT NULL, `icon_icon_pack_package_name` TEXT NOT NULL, `icon_resource_name` TEXT, `icon` BLOB, `icon_color` INTEGER NOT NULL, `launcher_icon_pack_package_name` TEXT NOT NULL, `suggestion_index` INTEGER NOT NULL, `version` INTEGER NOT NULL, PRIMARY KEY(`item_id`, `item_type`, `launcher_icon_pack_package_name`, `suggestion_index`))",
        "CREATE INDEX IF NOT EXISTS `index_CustomIcon_item_id_item_type` ON `CustomIcon` (`item_id`, `item_type`)",
        "CREATE INDEX IF NOT EXISTS `index_CustomIcon_launcher_icon_pack_package_name` ON `CustomIcon` (`launcher_icon_pack_package_name`)",
        "CREATE TABLE IF NOT EXISTS `ContextualProfile` (`feed_type` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uuid` TEXT NOT NULL, `flags` INTEGER NOT NULL, `creation_time` INTEGER NOT NULL, `last_trigger_time` INTEGER NOT NULL)",
        "CREATE UNIQUE INDEX IF NOT EXISTS `index_ContextualProfile_uuid` ON `ContextualProfile` (`uuid`)"
    };

    // MD5 of the SCHEMA statements; Room stores it and refuses a file holding another schema.
    private static final String IDENTITY_HASH = "7f849c02ffe21d01efffc82621bc74d5";

    /**
     * volatile, so that itemDao's unlocked fast path sees a fully built DAO published by another
     * thread.
     */
    private volatile ItemDao _itemDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // Version 47: RoomOpenHelper compares it with the version stored in the file and either
        // creates the tables, runs migrations or opens the database as it is.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(47) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // This runs only for a new database. The master table then records the identity
                // hash so that later opens can compare it.
                for (String sql : SCHEMA) {
                    db.execSQL(sql);
                }
                db.execSQL(RoomMasterTable.CREATE_QUERY);
                db.execSQL(RoomMasterTable.createInsertQuery(IDENTITY_HASH));
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                // Room calls this when it rebuilds the database instead of migrating; indexes are
                // dropped with their tables.
                for (String table : TABLES) {
                    db.execSQL("DROP TABLE IF EXISTS `" + table + "`");
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase db) {
                // mCallbacks is null when no callback was added to the builder.
                if (mCallbacks != null) {
                    for (RoomDatabase.Callback callback : mCallbacks) {
                        callback.onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // Assigned before the tracker and the callbacks run, since both may use the
                // database.
                mDatabase = db;
                // VoteOption's cascade applies only while foreign key enforcement is on.
                db.execSQL("PRAGMA foreign_keys = ON");
                // Sets up the tracking Room uses to tell observers which of TABLES have changed.
                internalInitInvalidationTracker(db);
                if (mCallbacks != null) {
                    for (RoomDatabase.Callback callback : mCallbacks) {
                        callback.onOpen(db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase db) {
                // Room calls this before running any migration step.
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase db) {
                // No table is full-text, so there are no sync triggers to restore.
            }

            /**
             * A migrated database must hold each table as a fresh one has it: the same columns,
             * keys, foreign keys and indexes. The fresh schema is built in memory to compare.
             */
            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // A temporary in-memory database; the finally block closes it even when a mismatch
                // returns early.
                SQLiteDatabase fresh = SQLiteDatabase.create(null);
                try {
                    SupportSQLiteDatabase expected = new FrameworkSQLiteDatabase(fresh);
                    for (String sql : SCHEMA) {
                        expected.execSQL(sql);
                    }
                    for (String table : TABLES) {
                        // TableInfo.read collects a table's columns, primary key, foreign keys and
                        // indexes. A table absent from db reads as having no columns, so it never
                        // equals the expected one.
                        TableInfo want = TableInfo.read(expected, table);
                        TableInfo found = TableInfo.read(db, table);
                        if (!want.equals(found)) {
                            return new RoomOpenHelper.ValidationResult(false, table + ".\n Expected:\n" + want + "\n Found:\n" + found);
                        }
                    }
                } finally {
                    fresh.close();
                }
                // Reached only when every one of TABLES matched.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, IDENTITY_HASH);
        // The file name comes from the configuration, and the RoomOpenHelper above is the callback
        // that creates, migrates and validates it.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
        return config.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // A query that observes any of these tables is re-run when a write touches that table.
        return new InvalidationTracker(this, TABLES);
    }

    @Override
    public void clearAllTables() {
        // Throws when called on the main thread.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            // Deferring foreign key checks to commit lets Post be emptied before VoteOption
            // without failing mid-transaction.
            _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
            for (String table : TABLES) {
                _db.execSQL("DELETE FROM `" + table + "`");
            }
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // The full checkpoint copies the write-ahead log into the main file before the space
            // is reclaimed.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside a transaction, so it is skipped while a caller's outer
            // transaction is still open.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public ItemDao itemDao() {
        // Fast path without the lock once the DAO exists.
        if (_itemDao != null) {
            return _itemDao;
        }
        synchronized (this) {
            // Checked again under the lock, so that two threads racing past the first check create
            // only one DAO.
            if (_itemDao == null) {
                _itemDao = new ItemDao_Impl(this);
            }
            return _itemDao;
        }
    }
}
