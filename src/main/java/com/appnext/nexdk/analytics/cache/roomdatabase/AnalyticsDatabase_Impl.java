/*
 * Room database implementation for the single analytics_events table. It builds the SQLite open
 * helper around a RoomOpenHelper whose delegate is an AnalyticsDatabaseCallback. It registers that
 * table with the invalidation tracker and lazily creates one shared AnalyticsDaoImpl. Static
 * accessors let the delegate reach the protected callback list, attach the opened database, and
 * start invalidation tracking. clearAllTables empties the table and then compacts the file.
 */
package com.appnext.nexdk.analytics.cache.roomdatabase;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import analytics.db.AnalyticsDatabaseCallback;

import app.analytics.dao.AnalyticsDao;
import app.analytics.dao.AnalyticsDaoImpl;

public final class AnalyticsDatabase_Impl extends AnalyticsDatabase {
  /**
   * This field is volatile so the unlocked read in eventDao sees a fully built DAO published by
   * another thread.
   */
  public volatile AnalyticsDaoImpl analyticsDao;

  @Override
  public final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The callback receives this instance, which lets it use the static accessors below during
    // create, open and drop.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new AnalyticsDatabaseCallback(this), "80449b39f41d958223b8c3b00b913e39", "1537ec799585f3ae6de2afcf1dacd5d8");
    final SupportSQLiteOpenHelper.Configuration _sqBuilder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    // The helper comes from the factory supplied in the configuration, using the configured
    // context, name and this callback.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqBuilder);
    return _helper;
  }

  @Override
  public final InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because there are no shadow tables or views; only analytics_events is
    // watched for changes.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "analytics_events");
  }

  @Override
  public final void clearAllTables() {
    // This method blocks on disk work, so it is rejected on the main thread.
    assertNotMainThread();
    final SupportSQLiteDatabase _db = getOpenHelper().getWritableDatabase();
    try {
      beginTransaction();
      _db.execSQL("DELETE FROM `analytics_events`");
      setTransactionSuccessful();
    } finally {
      endTransaction();
      // The checkpoint runs after the transaction ends. VACUUM is run only when no transaction is
      // open, since SQLite refuses VACUUM inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public final Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final Map<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // The DAO requires no type converters.
    _typeConvertersMap.put(AnalyticsDao.class, Collections.<Class<?>>emptyList());
    return _typeConvertersMap;
  }

  @Override
  public final Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // The set is empty: no auto-migration specs are needed.
    final Set<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public final List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // The list is empty: no auto-migrations are defined.
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  // The open-helper delegate reaches the database's protected state through these.
  public static List<? extends RoomDatabase.Callback> getCreateCallbacks(AnalyticsDatabase_Impl impl) {
    // All three callback getters return the same mCallbacks list. Each stage picks its own hook
    // from that list.
    return impl.mCallbacks;
  }

  public static List<? extends RoomDatabase.Callback> getDropCallbacks(AnalyticsDatabase_Impl impl) {
    return impl.mCallbacks;
  }

  public static List<? extends RoomDatabase.Callback> getOpenCallbacks(AnalyticsDatabase_Impl impl) {
    return impl.mCallbacks;
  }

  public static void attachDatabase(AnalyticsDatabase_Impl impl, SupportSQLiteDatabase db) {
    // This stores the opened database so the base class can use it.
    impl.mDatabase = db;
  }

  public static void prepareDatabase(AnalyticsDatabase_Impl impl, SupportSQLiteDatabase db) {
    // This starts invalidation tracking on the freshly opened database.
    impl.internalInitInvalidationTracker(db);
  }

  @Override
  public final AnalyticsDao eventDao() {
    // Fast path: once the DAO exists, it is returned without taking the lock.
    if (analyticsDao != null) {
      return analyticsDao;
    } else {
      synchronized(this) {
        // The re-check inside the lock stops two racing threads from each building a DAO.
        if(analyticsDao == null) {
          analyticsDao = new AnalyticsDaoImpl(this);
        }
        return analyticsDao;
      }
    }
  }
}
