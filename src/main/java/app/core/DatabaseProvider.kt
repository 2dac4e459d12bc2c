/*
 * Builds the Room database for DataBase and supplies the SQL steps that carry an older on-disk
 * schema forward to the current one. buildDatabase defines each step as a FunctionMigration that
 * wraps a lambda of raw SQL, registers every step on one builder and returns the built instance.
 * When the file is opened, Room picks a chain of these steps by their start and end versions, so
 * each step assumes the tables left by the step before it. The 42 to 43 step also reads the
 * current user's serial number through the Context passed in.
 */
package app.core

import android.content.Context
import android.os.Process
import android.os.UserManager
import androidx.room.Room
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import dralalio.launcher.savesystem.sql.DataBase

/**
 * Holds no state, so each buildDatabase call creates a fresh builder and a separate DataBase
 * instance; callers keep the returned object rather than calling again.
 */
object DatabaseProvider {

    /**
     * The context is used for the builder and later inside the 42 to 43 step, which runs only when
     * an older file is opened, not during this call.
     */
    fun buildDatabase(context: Context): DataBase {
        // The third argument is the database file name, so every build points at the same file,
        // and the steps below act on whatever version that file already holds.
        val roomBuilder = Room.databaseBuilder(context, DataBase::class.java, "DataBase")

        // Migrate from 40 -> 41 : Drop the old shortcut id index
        val m40_41 = FunctionMigration(40, 41) { database ->
            database.execSQL("DROP INDEX index_NShortcutEntity_shortcut_id")
        }

        // Migrate from 41 -> 42 : Add rank to AppEntity
        val m41_42 = FunctionMigration(41, 42) { database ->
            database.execSQL("ALTER TABLE AppEntity ADD COLUMN rank INTEGER NOT NULL DEFAULT 0")
        }

        // Migrate from 42 -> 43 : Add user serial number
        val m42_43 = FunctionMigration(42, 43) { database ->
            val userManager = context.getSystemService(Context.USER_SERVICE) as UserManager
            // The serial is read when the step runs, so every existing row is credited to
            // whichever profile performs the upgrade.
            val serial = userManager.getSerialNumberForUser(Process.myUserHandle())

            // The serial is inlined as the column DEFAULT, so every existing row gets it, and so
            // does any later insert that omits user; for example, a serial of 0 makes every
            // migrated row user 0.
            database.execSQL("ALTER TABLE ShortcutEntity ADD COLUMN user INTEGER NOT NULL DEFAULT $serial")
            database.execSQL("ALTER TABLE WidgetEntity ADD COLUMN user INTEGER NOT NULL DEFAULT $serial")
            database.execSQL("ALTER TABLE AppEntity ADD COLUMN user INTEGER NOT NULL DEFAULT $serial")
            database.execSQL("ALTER TABLE NSCEntity ADD COLUMN user INTEGER NOT NULL DEFAULT $serial")

            // The old unique index is dropped before the wider one is created, so the same package
            // and class can now exist once per user instead of once overall.
            database.execSQL("DROP INDEX index_AppEntity_package_name_class_name")
            // The 43 to 44 step later drops AppEntity together with this index and recreates an
            // equivalent unique index on App.
            database.execSQL("CREATE UNIQUE INDEX index_AppEntity_package_name_class_name_user ON `AppEntity` (package_name, class_name, user)")
        }

        // Migrate from 43 -> 44 : Replace the old *Entity tables with new ones
        val m43_44 = FunctionMigration(43, 44) { database ->
            // Create feed table
            database.execSQL(
                "CREATE TABLE IF NOT EXISTS Feed (" +
                    " 'id' INTEGER NOT NULL," +
                    " 'type' INTEGER NOT NULL," +
                    " 'item_id' INTEGER NOT NULL," +
                    " 'item_type' INTEGER NOT NULL," +
                    "'item_index' INTEGER NOT NULL," +
                    " PRIMARY KEY('id','type','item_index'))"
            )

            // Create App table
            database.execSQL(
                "CREATE TABLE IF NOT EXISTS App (" +
                    " 'id' INTEGER NOT NULL," +
                    " 'package_name' TEXT NOT NULL," +
                    " 'class_name' TEXT NOT NULL," +
                    " 'user' INTEGER NOT NULL," +
                    " 'flags' INTEGER NOT NULL," +
                    " 'icon' BLOB NOT NULL," +
                    " 'icon_color' INTEGER NOT NULL," +
                    " 'version_code' 'INTEGER' NOT NULL," +
                    " 'install_date' INTEGER NOT NULL," +
                    " 'added_to_db_date' INTEGER NOT NULL," +
                    " 'last_updated_date' INTEGER NOT NULL," +
                    " 'label' TEXT NOT NULL," +
                    " 'normalized_label' TEXT NOT NULL," +
                    " 'categories' INTEGER NOT NULL," +
                    " 'store_cat' INTEGER NOT NULL," +
                    " 'usage' INTEGER NOT NULL," +
                    " 'rank' INTEGER NOT NULL," +
                    " PRIMARY KEY(id))"
            )

            // Create Widget table
            database.execSQL(
                "CREATE TABLE IF NOT EXISTS Widget ( " +
                    "'id' INTEGER NOT NULL, " +
                    "'package_name' TEXT NOT NULL, " +
                    "'class_name' TEXT NOT NULL, " +
                    "'user' INTEGER NOT NULL, " +
                    "'time_stamp' INTEGER NOT NULL, " +
                    "'widget_id' INTEGER NOT NULL, " +
                    "'width' INTEGER NOT NULL, " +
                    "'height' INTEGER NOT NULL, " +
                    "'alignment' INTEGER NOT NULL, " +
                    "'label' TEXT NOT NULL, " +
                    "'normalized_label' TEXT NOT NULL, " +
                    "'flags' INTEGER NOT NULL, " +
                    "PRIMARY KEY(`id`))"
            )

            // Create Shortcut table
            database.execSQL(
                "CREATE TABLE IF NOT EXISTS Shortcut(" +
                    " 'id' INTEGER NOT NULL," +
                    " 'package_name' TEXT NOT NULL," +
                    " 'class_name' TEXT," +
                    " 'user' INTEGER NOT NULL," +
                    " 'shortcut_id' TEXT NOT NULL," +
                    " 'launch_intents' TEXT NOT NULL," +
                    " 'categories' TEXT NOT NULL," +
                    " 'label' TEXT NOT NULL," +
                    " 'normalized_label' TEXT NOT NULL," +
                    " 'flags' INTEGER NOT NULL," +
                    " 'icon' BLOB," +
                    " 'icon_color' INTEGER NOT NULL," +
                    " 'custom_icon' BLOB," +
                    " 'custom_icon_color' INTEGER NOT NULL," +
                    " 'time_stamp' INTEGER NOT NULL," +
                    " 'type' INTEGER NOT NULL," +
                    " 'fallback_app_id' INTEGER NOT NULL," +
                    " 'app_id' INTEGER NOT NULL," +
                    " 'usage' INTEGER NOT NULL," +
                    " 'icon_res' TEXT," +
                    " 'long_label' TEXT," +
                    " 'rank' INTEGER NOT NULL," +
                    " 'disabled_message' TEXT," +
                    " 'disabled_reason' INTEGER NOT NULL," +
                    " PRIMARY KEY(`id`))"
            )

            // Create Oc table
            database.execSQL(
                "CREATE TABLE IF NOT EXISTS Oc (" +
                    " 'date' INTEGER NOT NULL," +
                    " 'item_id' INTEGER NOT NULL," +
                    " 'item_type' INTEGER NOT NULL," +
                    " 'flags' INTEGER NOT NULL," +
                    " PRIMARY KEY('date'))"
            )

            // Copy data from old tables
            database.execSQL(
                "INSERT INTO Feed (id, type, item_index, item_id, item_type) " +
                    "SELECT feed_type, 0, feed_index, id, type " +
                    "FROM FeedEntity"
            )

            // Columns are renamed on the way: icon_color_vibrant becomes icon_color, usage_rank
            // becomes usage, app_type becomes categories, modified_icon becomes icon and
            // corrected_label becomes normalized_label. store_cat starts at 0 for every row.
            database.execSQL(
                "INSERT INTO App (id, package_name, class_name, user, flags, icon_color, version_code, install_date, added_to_db_date, last_updated_date, usage ,rank, store_cat, categories,icon,label,normalized_label) " +
                    "SELECT id, package_name, class_name, user, flags, icon_color_vibrant, version_code, install_date, added_to_db_date, last_updated_date, usage_rank, rank, 0, app_type, modified_icon, label, corrected_label " +
                    "FROM AppEntity"
            )

            // Each OcEntity row keeps its date as the new primary key, takes its old id as
            // item_id, and gets item_type 0 and flags 1.
            database.execSQL(
                "INSERT INTO Oc (date, item_id, item_type, flags) " +
                    "SELECT date, id, 0, 1 FROM OcEntity"
            )

            // Remap old feed id 24 to 7
            database.execSQL("UPDATE Feed SET id = 7 WHERE id = 24")

            // Delete the old tables
            database.execSQL("DROP TABLE AppEntity")
            // Only AppEntity, FeedEntity and OcEntity rows were copied above; WidgetEntity,
            // NSCEntity and ShortcutEntity are dropped without a copy, so the new Widget and
            // Shortcut tables begin empty.
            database.execSQL("DROP TABLE FeedEntity")
            database.execSQL("DROP TABLE WidgetEntity")
            database.execSQL("DROP TABLE NSCEntity")
            database.execSQL("DROP TABLE ShortcutEntity")
            database.execSQL("DROP TABLE OcEntity")

            // Create unique app index
            database.execSQL("CREATE UNIQUE INDEX app_entity_pcu_index ON App (package_name, class_name, user)")
        }

        // Migrate from 44 -> 45 : Create tables for posts, vote options and purchases, and rebuild Shortcut
        val m44_45 = FunctionMigration(44, 45) { database ->
            database.execSQL(
                "CREATE TABLE IF NOT EXISTS Post (" +
                    "'id' INTEGER NOT NULL, " +
                    "'title' TEXT NOT NULL, " +
                    "'type' TEXT NOT NULL, " +
                    "'timestamp' INTEGER NOT NULL, " +
                    "'img_url' TEXT, " +
                    "'content' TEXT, " +
                    "'flags' INTEGER NOT NULL, " +
                    "PRIMARY KEY('id'))"
            )
            // Each option belongs to a Post, and the cascades delete its options when that post is
            // removed or re-key them when the post's id changes.
            database.execSQL(
                "CREATE TABLE IF NOT EXISTS VoteOption (" +
                    "'id' INTEGER NOT NULL, " +
                    "'post' INTEGER NOT NULL, " +
                    "'data' TEXT NOT NULL, " +
                    "PRIMARY KEY('id'), " +
                    "FOREIGN KEY('post') REFERENCES 'Post'('id') ON UPDATE CASCADE ON DELETE CASCADE)"
            )
            // Indexes the foreign key column so that cascades and lookups of a post's options need
            // not scan the whole table.
            database.execSQL(
                "CREATE  INDEX index_VoteOption_post ON VoteOption ('post')"
            )
            // Purchases are keyed by their token, so inserting the same token twice conflicts
            // instead of adding a second row.
            database.execSQL(
                "CREATE TABLE IF NOT EXISTS Purchase (" +
                    "'purchase_token' TEXT NOT NULL," +
                    "'sku' TEXT NOT NULL, " +
                    "'purchase_time' INTEGER NOT NULL, " +
                    "'order_id' TEXT NOT NULL, " +
                    "'jwt' TEXT, " +
                    "'flags' INTEGER NOT NULL, " +
                    "PRIMARY KEY('purchase_token'))"
            )

            // Rebuild Shortcut with original label and icon columns; existing rows get NULL and 0 for them
            database.execSQL(
                "CREATE TABLE IF NOT EXISTS ShortcutNew (" +
                    "`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "`package_name` TEXT NOT NULL, " +
                    "`class_name` TEXT, " +
                    "`user` INTEGER NOT NULL, " +
                    "`shortcut_id` TEXT NOT NULL, " +
                    "`launch_intents` TEXT NOT NULL, " +
                    "`categories` TEXT NOT NULL, " +
                    "`label` TEXT NOT NULL, " +
                    "`original_label` TEXT, " +
                    "`normalized_label` TEXT NOT NULL, " +
                    "`flags` INTEGER NOT NULL, " +
                    "`icon` BLOB, " +
                    "`icon_color` INTEGER NOT NULL, " +
                    "`original_icon` BLOB, " +
                    "`original_icon_color` INTEGER NOT NULL, " +
                    "`time_stamp` INTEGER NOT NULL, " +
                    "`type` INTEGER NOT NULL, " +
                    "`fallback_app_id` INTEGER NOT NULL, " +
                    "`app_id` INTEGER NOT NULL, " +
                    "`usage` INTEGER NOT NULL, " +
                    "`icon_res` TEXT, " +
                    "`long_label` TEXT, " +
                    "`rank` INTEGER NOT NULL" +
                    ")"
            )
            // Every column of the old Shortcut table is copied by name except disabled_message and
            // disabled_reason, which have no column in the new table and are lost. original_label
            // and original_icon start as NULL, and original_icon_color starts at 0.
            database.execSQL(
                "INSERT INTO ShortcutNew (" +
                    "id, package_name, class_name, user, shortcut_id, launch_intents, " +
                    "categories, label, original_label, normalized_label, flags, icon, icon_color, " +
                    "original_icon, original_icon_color, time_stamp, type, fallback_app_id, app_id, " +
                    "usage, icon_res, long_label, rank" +
                    ") SELECT id, package_name, class_name, user, shortcut_id, launch_intents, " +
                    "categories, label, NULL,           normalized_label, flags, icon, icon_color, " +
                    "NULL,          0,                   time_stamp, type, fallback_app_id, app_id, " +
                    "usage, icon_res, long_label, rank " +
                    "FROM Shortcut"
            )
            // SQLite's ALTER TABLE cannot turn an existing primary key into AUTOINCREMENT, so the
            // table is copied, dropped and renamed; dropping first frees the Shortcut name for the
            // rename.
            database.execSQL("DROP TABLE Shortcut")
            // After the rename the table is named Shortcut again, now with an autoincrementing id,
            // so later steps and queries keep using the old name.
            database.execSQL("ALTER TABLE ShortcutNew RENAME TO Shortcut")
        }
        // Migrate from 45 -> 46 : Shift widget alignment values down by one
        val m45_46 = FunctionMigration(45, 46) { database ->
            database.execSQL("UPDATE Widget SET alignment = 0 WHERE alignment = 1")
            // If this ran before the 1 to 0 update, a row at 2 would become 1 and then 0. In this
            // order, 1 becomes 0, then 2 becomes 1, and rows already at 0 keep 0.
            database.execSQL("UPDATE Widget SET alignment = 1 WHERE alignment = 2")
        }

        // Migrate from 46 -> 47 : Create CustomIcon and ContextualProfile tables
        val m46_47 = FunctionMigration(46, 47) { database ->
            // Create custom icon table
            database.execSQL(
                """
                        CREATE TABLE IF NOT EXISTS CustomIcon (
                            'item_id' INTEGER NOT NULL,
                            'item_type' INTEGER NOT NULL,
                            'flags' INTEGER NOT NULL,
                            'icon_icon_pack_package_name' TEXT NOT NULL,
                            'icon_resource_name' TEXT,
                            'icon' BLOB,
                            'icon_color' INTEGER NOT NULL,
                            'launcher_icon_pack_package_name' TEXT NOT NULL,
                            'suggestion_index' INTEGER NOT NULL,
                            'version' INTEGER NOT NULL,
                            PRIMARY KEY ('item_id', 'item_type', 'launcher_icon_pack_package_name', 'suggestion_index')
                        )
                        """
            )
            // Under the four-column primary key above, one item may hold several rows, one per
            // launcher icon pack and suggestion index; this index groups those rows by item.
            database.execSQL(
                "CREATE INDEX IF NOT EXISTS index_CustomIcon_item_id_item_type ON CustomIcon " +
                    "('item_id', 'item_type')"
            )
            // Supports finding every row tied to one launcher icon pack without a full table scan.
            database.execSQL(
                "CREATE INDEX IF NOT EXISTS index_CustomIcon_launcher_icon_pack_package_name " +
                    "ON CustomIcon ('launcher_icon_pack_package_name')"
            )

            // Create profile table
            database.execSQL(
                """
                        CREATE TABLE IF NOT EXISTS ContextualProfile (
                            'feed_type' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, 
                            'uuid' TEXT NOT NULL,
                            'flags' INTEGER NOT NULL,
                            'creation_time' INTEGER NOT NULL,
                            'last_trigger_time' INTEGER NOT NULL
                        )
                        """
            )
            // feed_type is generated by AUTOINCREMENT, so this unique index is what stops two
            // profiles from sharing one uuid.
            database.execSQL(
                "CREATE UNIQUE INDEX IF NOT EXISTS index_ContextualProfile_uuid ON ContextualProfile (uuid)"
            )
        }

        // Migrate from 48 -> 47 : Drop the Notification table
        val m48_47 = FunctionMigration(48, 47) { database ->
            database.execSQL("DROP TABLE Notification")
        }

        // Room chains these steps by version. If DataBase declares version 47, a version-40 file
        // runs the seven upward steps in order, while m48_47 runs only when a version-48 file is
        // opened. When no path exists and no fallback is set on the builder, Room refuses to open
        // the file.
        roomBuilder.addMigrations(
            m40_41,
            m41_42,
            m42_43,
            m43_44,
            m44_45,
            m45_46,
            m46_47,
            m48_47
        )
        // Room opens the file lazily, so the steps run on the first database access rather than
        // here.
        return roomBuilder.build()
    }

    // Migration that runs the given action on the database
    class FunctionMigration(
        startVersion: Int,
        endVersion: Int,
        private val action: (SupportSQLiteDatabase) -> Unit
    ) : Migration(startVersion, endVersion) {
        /**
         * Room calls this once for each step in its chosen path. The step is only the lambda, so
         * any exception from its SQL propagates and the upgrade fails.
         */
        override fun migrate(database: SupportSQLiteDatabase) {
            action(database)
        }
    }

}
