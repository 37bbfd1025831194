/*
 * Builds the SQLite open helper for AppDatabase: a RoomOpenHelper delegate creates the three
 * entity tables plus Room's bookkeeping table on first open, checks an existing file's tables
 * column by column, and runs any registered callbacks. An invalidation tracker watches the same
 * three tables so observers learn of writes. clearAllTables empties every table in one transaction
 * and then compacts the file. Each Dao getter builds its implementation lazily, once per database
 * object.
 */
package com.mimenia.procharts.model;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.RoomOpenHelper.Delegate;
import androidx.room.RoomOpenHelper.ValidationResult;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.room.util.TableInfo.Column;
import androidx.room.util.TableInfo.ForeignKey;
import androidx.room.util.TableInfo.Index;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.SupportSQLiteOpenHelper.Callback;
import androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration;

import java.lang.Class;
import java.lang.Override;
import java.lang.String;
import java.lang.SuppressWarnings;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The Room database behind AppDatabase, in the form Room 2.3.0 generates: it creates the waypoint,
 * track and trackbundle tables with the columns the Dao_Impl classes read and write, and checks an
 * existing file against them when it opens.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Volatile so a thread taking the unlocked fast path in waypointDao sees a fully built
  // WaypointDao_Impl, not a partly constructed one; the other two Dao fields follow the same rule.
  private volatile WaypointDao _waypointDao;

  private volatile TrackDao _trackDao;

  private volatile TrackBundleDao _trackBundleDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate's version 1 must equal the version in AppDatabase's @Database annotation. The
    // two hash strings after the delegate are compared with the hash stored in room_master_table
    // to tell whether an existing file matches this schema.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Column types and NOT NULL flags here must match the TableInfo.Column entries in
        // onValidateSchema; otherwise a freshly created file would fail its own check on the next
        // open.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `waypoint` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `depth` REAL NOT NULL, `note` TEXT, `visible` INTEGER NOT NULL, `create_date` TEXT, `modified_date` TEXT, `icon` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `track` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `create_date` TEXT, `create_time` TEXT, `bundleName` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `trackbundle` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `sec` INTEGER NOT NULL, `name` TEXT, `trackIds` TEXT, `trackNumber` INTEGER NOT NULL, `create_date` TEXT, `create_time` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE under a fixed id keeps exactly one row, so recreating the tables
        // overwrites the stored identity hash rather than adding a second one.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '74373ea014f9d489dae44661e16bcf45')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the three entity tables are dropped; room_master_table stays and receives the new
        // hash when createAllTables runs again.
        _db.execSQL("DROP TABLE IF EXISTS `waypoint`");
        _db.execSQL("DROP TABLE IF EXISTS `track`");
        _db.execSQL("DROP TABLE IF EXISTS `trackbundle`");
        // mCallbacks may be null, so it is checked before each loop; each registered callback
        // hears of the destructive step only after all three tables are gone.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase must be set before the tracker is initialised, since the tracker works through
        // this open database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each Column takes the name, SQL type, not-null flag, primary key position, default value
        // and origin. For example id is not null with key position 1, name is nullable with
        // position 0, and latitude is REAL and not null because it holds a primitive double.
        final HashMap<String, TableInfo.Column> _columnsWaypoint = new HashMap<String, TableInfo.Column>(10);
        _columnsWaypoint.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWaypoint.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWaypoint.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWaypoint.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWaypoint.put("depth", new TableInfo.Column("depth", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWaypoint.put("note", new TableInfo.Column("note", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWaypoint.put("visible", new TableInfo.Column("visible", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWaypoint.put("create_date", new TableInfo.Column("create_date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWaypoint.put("modified_date", new TableInfo.Column("modified_date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWaypoint.put("icon", new TableInfo.Column("icon", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Empty foreign key and index sets mean a file whose waypoint table has any index or
        // foreign key fails the comparison.
        final HashSet<TableInfo.ForeignKey> _foreignKeysWaypoint = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWaypoint = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWaypoint = new TableInfo("waypoint", _columnsWaypoint, _foreignKeysWaypoint, _indicesWaypoint);
        final TableInfo _existingWaypoint = TableInfo.read(_db, "waypoint");
        // TableInfo equality compares columns, foreign keys and indices; on the first mismatching
        // table the method returns at once, so later tables go unchecked and the message shows
        // only that table's expected and found layout.
        if (! _infoWaypoint.equals(_existingWaypoint)) {
          return new RoomOpenHelper.ValidationResult(false, "waypoint(com.mimenia.procharts.model.Waypoint).\n"
                  + " Expected:\n" + _infoWaypoint + "\n"
                  + " Found:\n" + _existingWaypoint);
        }
        final HashMap<String, TableInfo.Column> _columnsTrack = new HashMap<String, TableInfo.Column>(6);
        _columnsTrack.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrack.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrack.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrack.put("create_date", new TableInfo.Column("create_date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrack.put("create_time", new TableInfo.Column("create_time", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrack.put("bundleName", new TableInfo.Column("bundleName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTrack = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTrack = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTrack = new TableInfo("track", _columnsTrack, _foreignKeysTrack, _indicesTrack);
        final TableInfo _existingTrack = TableInfo.read(_db, "track");
        if (! _infoTrack.equals(_existingTrack)) {
          return new RoomOpenHelper.ValidationResult(false, "track(com.mimenia.procharts.model.Track).\n"
                  + " Expected:\n" + _infoTrack + "\n"
                  + " Found:\n" + _existingTrack);
        }
        // Seven columns, matching the seven in the trackbundle CREATE statement; sec and
        // trackNumber are not null, the text columns are nullable.
        final HashMap<String, TableInfo.Column> _columnsTrackbundle = new HashMap<String, TableInfo.Column>(7);
        _columnsTrackbundle.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackbundle.put("sec", new TableInfo.Column("sec", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackbundle.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackbundle.put("trackIds", new TableInfo.Column("trackIds", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackbundle.put("trackNumber", new TableInfo.Column("trackNumber", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackbundle.put("create_date", new TableInfo.Column("create_date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackbundle.put("create_time", new TableInfo.Column("create_time", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTrackbundle = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTrackbundle = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTrackbundle = new TableInfo("trackbundle", _columnsTrackbundle, _foreignKeysTrackbundle, _indicesTrackbundle);
        final TableInfo _existingTrackbundle = TableInfo.read(_db, "trackbundle");
        if (! _infoTrackbundle.equals(_existingTrackbundle)) {
          return new RoomOpenHelper.ValidationResult(false, "trackbundle(com.mimenia.procharts.model.TrackBundle).\n"
                  + " Expected:\n" + _infoTrackbundle + "\n"
                  + " Found:\n" + _existingTrackbundle);
        }
        // Reached only when all three tables matched; a false result from any earlier branch makes
        // Room refuse to open the file.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "74373ea014f9d489dae44661e16bcf45", "2281c7d04b39727aa5f049ea5988a339");
    // The file name comes from the configuration, so the name passed to Room.databaseBuilder
    // decides which file this helper opens.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory in the configuration decides which SQLite helper backs the database; this method
    // only supplies its name and the callback above.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // No shadow tables or views exist, so the tracker watches just these three table names; any
    // Dao write to one of them notifies observers of that table.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "waypoint","track","trackbundle");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread, since the deletes, checkpoint and VACUUM below block on disk
    // work.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Running the three deletes in one transaction means either all tables are emptied or, if
      // one fails, none are. DELETE keeps the AUTOINCREMENT counters, so a waypoint inserted after
      // clearing gets an id above the highest ever used, not 1.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `waypoint`");
      _db.execSQL("DELETE FROM `track`");
      _db.execSQL("DELETE FROM `trackbundle`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs in finally, so the checkpoint happens even when a delete threw; FULL copies the
      // write-ahead log back into the main file before compaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction; when this call sits within a caller's outer
      // transaction, the file is left uncompacted.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // No Dao uses a type converter.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Each Dao maps to an empty list, which tells Room that none of them needs a converter
    // supplied at build time.
    _typeConvertersMap.put(WaypointDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(TrackDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(TrackBundleDao.class, Collections.<Class<?>>emptyList());
    return _typeConvertersMap;
  }

  @Override
  public WaypointDao waypointDao() {
    // Fast path without locking once the Dao exists; only the first callers pay for the
    // synchronized block.
    if (_waypointDao != null) {
      return _waypointDao;
    } else {
      synchronized(this) {
        // Checked again under the lock: if two threads both saw null, the second finds the first
        // one's instance here and returns it, so only one WaypointDao_Impl is ever built per
        // database object.
        if(_waypointDao == null) {
          _waypointDao = new WaypointDao_Impl(this);
        }
        return _waypointDao;
      }
    }
  }

  @Override
  public TrackDao trackDao() {
    if (_trackDao != null) {
      return _trackDao;
    } else {
      synchronized(this) {
        if(_trackDao == null) {
          // Same double-checked pattern as waypointDao, locking on this database object, so all
          // three getters share one lock.
          _trackDao = new TrackDao_Impl(this);
        }
        return _trackDao;
      }
    }
  }

  @Override
  public TrackBundleDao trackBundleDao() {
    if (_trackBundleDao != null) {
      return _trackBundleDao;
    } else {
      synchronized(this) {
        if(_trackBundleDao == null) {
          // Same double-checked pattern; the TrackBundleDao_Impl receives this database object and
          // runs its queries through it.
          _trackBundleDao = new TrackBundleDao_Impl(this);
        }
        return _trackBundleDao;
      }
    }
  }
}
