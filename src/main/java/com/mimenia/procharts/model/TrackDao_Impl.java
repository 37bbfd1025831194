/*
 * Maps Track objects to rows of the track table through Room's RoomDatabase, and maps rows back to
 * Track objects. The constructor builds one statement adapter each for insert, delete-by-id and
 * update-by-id, plus a shared DELETE-all statement. Each write method wraps its adapter or
 * statement in a transaction of its own. The two readers run a pooled query and turn each cursor
 * row into a Track with the private converter. Every public method calls Room's
 * assertNotSuspendingTransaction first, and pooled statements and cursors are released in finally
 * blocks so a failing call still returns them.
 */
package com.mimenia.procharts.model;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class TrackDao_Impl implements TrackDao {
  /**
   * Backs the transactions and queries of every method; the adapters below are bound to this same
   * instance.
   */
  private final RoomDatabase db;

  private final EntityInsertionAdapter<Track> __insertionAdapterOfTrack;

  private final EntityDeletionOrUpdateAdapter<Track> __deletionAdapterOfTrack;

  private final EntityDeletionOrUpdateAdapter<Track> __updateAdapterOfTrack;

  private final SharedSQLiteStatement __preparedStmtOfNukeTable;

  public TrackDao_Impl(RoomDatabase __db) {
    this.db = __db;
    // The column order in the SQL must match bind indexes 1–6, so adding a field to Track means
    // changing both the column list and bind together.
    this.__insertionAdapterOfTrack = new EntityInsertionAdapter<Track>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) sends an id of 0 as NULL, so a Track whose id was never set does not insert
        // a literal 0 key and SQLite can assign one when id is the integer primary key; OR ABORT
        // makes a key clash fail with an exception instead of replacing the row.
        return "INSERT OR ABORT INTO `track` (`id`,`latitude`,`longitude`,`create_date`,`create_time`,`bundleName`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Track value) {
        stmt.bindLong(1, value.id);
        stmt.bindDouble(2, value.latitude);
        stmt.bindDouble(3, value.longitude);
        // Nullable string fields are bound as SQL NULL rather than passing null to bindString.
        if (value.create_date == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.create_date);
        }
        if (value.create_time == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.create_time);
        }
        if (value.bundleName == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.bundleName);
        }
      }
    };
    // Deletes match on id alone, so the other fields of the passed Track are ignored, and a Track
    // whose id has no row deletes nothing.
    this.__deletionAdapterOfTrack = new EntityDeletionOrUpdateAdapter<Track>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `track` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Track value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfTrack = new EntityDeletionOrUpdateAdapter<Track>(__db) {
      @Override
      public String createQuery() {
        // id is bound twice to the same value: index 1 rewrites the key unchanged and index 7
        // selects the row, so an update never changes a row's id; every other column is
        // overwritten, including with NULL.
        return "UPDATE OR ABORT `track` SET `id` = ?,`latitude` = ?,`longitude` = ?,`create_date` = ?,`create_time` = ?,`bundleName` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Track value) {
        stmt.bindLong(1, value.id);
        stmt.bindDouble(2, value.latitude);
        stmt.bindDouble(3, value.longitude);
        if (value.create_date == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.create_date);
        }
        if (value.create_time == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.create_time);
        }
        if (value.bundleName == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.bundleName);
        }
        // Index 7 fills WHERE id = ? and must carry the same value as index 1.
        stmt.bindLong(7, value.id);
      }
    };
    // One compiled DELETE with no WHERE clause, reused across calls through acquire and release.
    this.__preparedStmtOfNukeTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM track";
        return _query;
      }
    };
  }

  /**
   * Returns the row id reported for the new row; if the insert throws, setTransactionSuccessful is
   * never reached and endTransaction rolls the transaction back.
   */
  @Override
  public long insertTrack(final Track track) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfTrack.insertAndReturnId(track);
      db.setTransactionSuccessful();
      return _result;
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void deleteTrack(final Track track) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      // handle returns the number of rows deleted, which this method drops, so callers cannot tell
      // a missing row from a deleted one.
      __deletionAdapterOfTrack.handle(track);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void updateTrack(final Track track) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      // The affected-row count is discarded here too; updating a Track with no matching id changes
      // nothing and reports nothing.
      __updateAdapterOfTrack.handle(track);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void nukeTable() {
    db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released after endTransaction in the finally block, so
    // the shared statement goes back even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfNukeTable.acquire();
    db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      __preparedStmtOfNukeTable.release(_stmt);
    }
  }

  @Override
  public List<Track> getTrackList() {
    final String _sql = "Select * from track";
    // Acquires a pooled query with zero bind arguments; the finally block releases it after the
    // cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      // Presizing with getCount avoids list growth while copying; an empty table gives an empty
      // list, never null.
      List<Track> _result = new ArrayList<Track>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Track _item;
        _item = com.mimenia.procharts.model.TrackDao_Impl.this.__entityCursorConverter_comMimeniaProchartsModelTrack(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Track> getTrackById(final int id) {
    // Returns a list rather than one Track: empty when no row has this id, with more than one
    // element only if ids repeat in the table.
    final String _sql = "SELECT * FROM track WHERE id = (?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      List<Track> _result = new ArrayList<Track>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Track _item;
        _item = com.mimenia.procharts.model.TrackDao_Impl.this.__entityCursorConverter_comMimeniaProchartsModelTrack(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Column indexes are looked up by name for each row; a column missing from the cursor gives -1
   * and that field keeps the value Track's constructor set, so results with fewer columns still
   * convert.
   */
  private Track __entityCursorConverter_comMimeniaProchartsModelTrack(
      final Cursor cursor) {
    final Track _entity;
    final int _cursorIndexOfId = cursor.getColumnIndex("id");
    final int _cursorIndexOfLatitude = cursor.getColumnIndex("latitude");
    final int _cursorIndexOfLongitude = cursor.getColumnIndex("longitude");
    final int _cursorIndexOfCreateDate = cursor.getColumnIndex("create_date");
    final int _cursorIndexOfCreateTime = cursor.getColumnIndex("create_time");
    final int _cursorIndexOfBundleName = cursor.getColumnIndex("bundleName");
    _entity = new Track();
    if (_cursorIndexOfId != -1) {
      final int _tmpId;
      _tmpId = cursor.getInt(_cursorIndexOfId);
      _entity.id = _tmpId;
    }
    if (_cursorIndexOfLatitude != -1) {
      final double _tmpLatitude;
      _tmpLatitude = cursor.getDouble(_cursorIndexOfLatitude);
      _entity.latitude = _tmpLatitude;
    }
    if (_cursorIndexOfLongitude != -1) {
      final double _tmpLongitude;
      _tmpLongitude = cursor.getDouble(_cursorIndexOfLongitude);
      _entity.longitude = _tmpLongitude;
    }
    if (_cursorIndexOfCreateDate != -1) {
      final String _tmpCreate_date;
      _tmpCreate_date = cursor.getString(_cursorIndexOfCreateDate);
      _entity.create_date = _tmpCreate_date;
    }
    if (_cursorIndexOfCreateTime != -1) {
      final String _tmpCreate_time;
      _tmpCreate_time = cursor.getString(_cursorIndexOfCreateTime);
      _entity.create_time = _tmpCreate_time;
    }
    if (_cursorIndexOfBundleName != -1) {
      final String _tmpBundleName;
      _tmpBundleName = cursor.getString(_cursorIndexOfBundleName);
      _entity.bundleName = _tmpBundleName;
    }
    return _entity;
  }
}
