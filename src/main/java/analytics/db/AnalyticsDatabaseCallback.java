/*
 * Room open-helper delegate for a database holding a single table of analytics events.
 * RoomOpenHelper drives it: createAllTables builds the schema on a fresh file, dropAllTables
 * clears it on a destructive migration, onPreMigrate runs before migrations, and onValidateSchema
 * compares the live table with the expected one. The create, open and destructive-migration hooks
 * each forward to the callbacks registered on the database implementation held in the field.
 */
package analytics.db;

import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.appnext.nexdk.analytics.cache.roomdatabase.AnalyticsDatabase_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public final class AnalyticsDatabaseCallback extends RoomOpenHelper.Delegate {
    /**
     * The database implementation whose callback lists and attach and prepare steps the hooks use;
     * inside each hook the SupportSQLiteDatabase parameter of the same name shadows this field.
     */
    public final AnalyticsDatabase_Impl db;

    public AnalyticsDatabaseCallback(AnalyticsDatabase_Impl impl) {
        // Schema version 4 is what RoomOpenHelper compares with the stored version to choose
        // between creating, migrating or simply opening.
        super(4);
        this.db = impl;
    }

    @Override
    public void createAllTables(SupportSQLiteDatabase db) {
        // Every column is NOT NULL with no default, so each insert must supply all fifteen non-id
        // fields; AUTOINCREMENT keeps SQLite from reusing ids of deleted rows.
        db.execSQL("CREATE TABLE IF NOT EXISTS `analytics_events` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `event_id` TEXT NOT NULL, `time` TEXT NOT NULL, `answer` TEXT NOT NULL, `action` TEXT NOT NULL, `customer_id` TEXT NOT NULL, `module` TEXT NOT NULL, `session_id` TEXT NOT NULL, `failure_reason` TEXT NOT NULL, `event_counter` INTEGER NOT NULL, `apppackagenameinstall` TEXT NOT NULL, `vid` TEXT NOT NULL, `zid` TEXT NOT NULL, `layoutId` TEXT NOT NULL, `placementId` TEXT NOT NULL, `auid` TEXT NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The schema identity hash lives in one fixed row, and INSERT OR REPLACE keeps it a single
        // row even if this runs again; Room compares it on open with the schema this class was
        // built for.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '80449b39f41d958223b8c3b00b913e39')");
    }

    @Override
    public void dropAllTables(SupportSQLiteDatabase db) {
        // Only the data table is dropped; room_master_table stays, and createAllTables overwrites
        // its row when the schema is rebuilt.
        db.execSQL("DROP TABLE IF EXISTS `analytics_events`");
        final List<? extends RoomDatabase.Callback> _callbacks = AnalyticsDatabase_Impl.getDropCallbacks(this.db);
        // The callback list may be null when none were registered, hence the guard before looping.
        if (_callbacks != null) {
            for (RoomDatabase.Callback _callback : _callbacks) {
                _callback.onDestructiveMigration(db);
            }
        }
    }

    @Override
    public void onCreate(SupportSQLiteDatabase db) {
        final List<? extends RoomDatabase.Callback> _callbacks = AnalyticsDatabase_Impl.getCreateCallbacks(this.db);
        if (_callbacks != null) {
            for (RoomDatabase.Callback _callback : _callbacks) {
                _callback.onCreate(db);
            }
        }
    }

    @Override
    public void onOpen(SupportSQLiteDatabase db) {
        // Attach and prepare run before any registered onOpen callback, so those callbacks see a
        // database the implementation already holds.
        AnalyticsDatabase_Impl.attachDatabase(this.db, db);
        AnalyticsDatabase_Impl.prepareDatabase(this.db, db);
        final List<? extends RoomDatabase.Callback> _callbacks = AnalyticsDatabase_Impl.getOpenCallbacks(this.db);
        if (_callbacks != null) {
            for (RoomDatabase.Callback _callback : _callbacks) {
                _callback.onOpen(db);
            }
        }
    }

    @Override
    public void onPreMigrate(SupportSQLiteDatabase db) {
        // Room's FTS sync triggers are removed before migration statements run, so a migration
        // does not fire them.
        DBUtil.dropFtsSyncTriggers(db);
    }

    @Override
    public void onPostMigrate(SupportSQLiteDatabase db) {
    }

    @Override
    public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        // Expected columns mirror createAllTables: all sixteen are not-null with no default, and
        // only id has primary-key position 1.
        final HashMap<String, TableInfo.Column> _columnsAnalyticsEvents = new HashMap<String, TableInfo.Column>(16);
        _columnsAnalyticsEvents.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsAnalyticsEvents.put("event_id", new TableInfo.Column("event_id", "TEXT", true, 0, null, 1));
        _columnsAnalyticsEvents.put("time", new TableInfo.Column("time", "TEXT", true, 0, null, 1));
        _columnsAnalyticsEvents.put("answer", new TableInfo.Column("answer", "TEXT", true, 0, null, 1));
        _columnsAnalyticsEvents.put("action", new TableInfo.Column("action", "TEXT", true, 0, null, 1));
        _columnsAnalyticsEvents.put("customer_id", new TableInfo.Column("customer_id", "TEXT", true, 0, null, 1));
        _columnsAnalyticsEvents.put("module", new TableInfo.Column("module", "TEXT", true, 0, null, 1));
        _columnsAnalyticsEvents.put("session_id", new TableInfo.Column("session_id", "TEXT", true, 0, null, 1));
        _columnsAnalyticsEvents.put("failure_reason", new TableInfo.Column("failure_reason", "TEXT", true, 0, null, 1));
        _columnsAnalyticsEvents.put("event_counter", new TableInfo.Column("event_counter", "INTEGER", true, 0, null, 1));
        _columnsAnalyticsEvents.put("apppackagenameinstall", new TableInfo.Column("apppackagenameinstall", "TEXT", true, 0, null, 1));
        _columnsAnalyticsEvents.put("vid", new TableInfo.Column("vid", "TEXT", true, 0, null, 1));
        _columnsAnalyticsEvents.put("zid", new TableInfo.Column("zid", "TEXT", true, 0, null, 1));
        _columnsAnalyticsEvents.put("layoutId", new TableInfo.Column("layoutId", "TEXT", true, 0, null, 1));
        _columnsAnalyticsEvents.put("placementId", new TableInfo.Column("placementId", "TEXT", true, 0, null, 1));
        _columnsAnalyticsEvents.put("auid", new TableInfo.Column("auid", "TEXT", true, 0, null, 1));
        // Empty sets mean no foreign keys or indices are expected, so an index present on the live
        // table makes validation fail.
        final HashSet<TableInfo.ForeignKey> _foreignKeysAnalyticsEvents = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAnalyticsEvents = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAnalyticsEvents = new TableInfo("analytics_events", _columnsAnalyticsEvents, _foreignKeysAnalyticsEvents, _indicesAnalyticsEvents);
        // Reads the live table's columns, foreign keys and indices by name; equals compares all
        // three against the expected description.
        final TableInfo _existingAnalyticsEvents = TableInfo.read(db, "analytics_events");
        if (!_infoAnalyticsEvents.equals(_existingAnalyticsEvents)) {
            // The failure message carries both the expected and found descriptions; RoomOpenHelper
            // reports this mismatch as an error on open.
            return new RoomOpenHelper.ValidationResult(false, "analytics_events(com.appnext.nexdk.analytics.cache.roomentity.AnalyticsEvent).\n"
                    + " Expected:\n" + _infoAnalyticsEvents + "\n"
                    + " Found:\n" + _existingAnalyticsEvents);
        }
        // A match returns success with no message.
        return new RoomOpenHelper.ValidationResult(true, null);
    }
}
