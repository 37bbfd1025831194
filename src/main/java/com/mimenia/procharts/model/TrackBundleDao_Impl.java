/*
 * Implements TrackBundleDao on a Room database for the trackbundle table. The constructor builds
 * the insert, delete and update adapters and the shared delete-all statement once, and the DAO
 * methods reuse them. Each write runs inside beginTransaction/endTransaction and commits only if
 * setTransactionSuccessful is reached, so an exception rolls the change back. Each read acquires a
 * RoomSQLiteQuery, runs it through DBUtil.query, turns each row into a TrackBundle with the
 * private converter, and releases the cursor and statement in finally.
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

@SuppressWarnings({"unchecked", "deprecation"})
public final class TrackBundleDao_Impl implements TrackBundleDao {
  // The database that every statement, transaction and query in this class uses.
  private final RoomDatabase __db;

  // Used by insertTrackBundle.
  private final EntityInsertionAdapter<TrackBundle> __insertionAdapterOfTrackBundle;

  private final EntityDeletionOrUpdateAdapter<TrackBundle> __deletionAdapterOfTrackBundle;

  private final EntityDeletionOrUpdateAdapter<TrackBundle> __updateAdapterOfTrackBundle;

  // Compiled once and reused by nukeTable.
  private final SharedSQLiteStatement __preparedStmtOfNukeTable;

  public TrackBundleDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTrackBundle = new EntityInsertionAdapter<TrackBundle>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) stores an id of 0 as NULL, so the database supplies the key. A non-zero id
        // is inserted as given, and OR ABORT makes the insert fail if that id already exists.
        return "INSERT OR ABORT INTO `trackbundle` (`id`,`sec`,`name`,`trackIds`,`trackNumber`,`create_date`,`create_time`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TrackBundle value) {
        // Binding positions 1–7 follow the column order in createQuery.
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.sec);
        // String fields are bound as SQL NULL when they are null, because bindString is not given
        // null.
        if (value.name == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.name);
        }
        if (value.trackIds == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.trackIds);
        }
        stmt.bindLong(5, value.trackNumber);
        if (value.create_date == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.create_date);
        }
        if (value.create_time == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.create_time);
        }
      }
    };
    this.__deletionAdapterOfTrackBundle = new EntityDeletionOrUpdateAdapter<TrackBundle>(__db) {
      @Override
      public String createQuery() {
        // Matches on id alone, so the other fields of the object are ignored. If no row has that
        // id, nothing is deleted.
        return "DELETE FROM `trackbundle` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TrackBundle value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfTrackBundle = new EntityDeletionOrUpdateAdapter<TrackBundle>(__db) {
      @Override
      public String createQuery() {
        // The WHERE clause matches the object's current id, which is also written back through
        // position 1, so an update never moves a row to another id. If no row matches, nothing
        // changes.
        return "UPDATE OR ABORT `trackbundle` SET `id` = ?,`sec` = ?,`name` = ?,`trackIds` = ?,`trackNumber` = ?,`create_date` = ?,`create_time` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TrackBundle value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.sec);
        if (value.name == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.name);
        }
        if (value.trackIds == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.trackIds);
        }
        stmt.bindLong(5, value.trackNumber);
        if (value.create_date == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.create_date);
        }
        if (value.create_time == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.create_time);
        }
        // Fills the WHERE placeholder, with the same id as position 1.
        stmt.bindLong(8, value.id);
      }
    };
    this.__preparedStmtOfNukeTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM trackbundle";
        return _query;
      }
    };
  }

  @Override
  public long insertTrackBundle(final TrackBundle trackBundle) {
    // Room's check that this call is not made from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the row id of the new record. If the insert throws, setTransactionSuccessful is
      // skipped and endTransaction rolls back.
      long _result = __insertionAdapterOfTrackBundle.insertAndReturnId(trackBundle);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteTrackBundle(final TrackBundle trackBundle) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows affected, but that count is not used here.
      __deletionAdapterOfTrackBundle.handle(trackBundle);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateTrackBundle(final TrackBundle trackBundle) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfTrackBundle.handle(trackBundle);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void nukeTable() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released in finally after
    // endTransaction, so it goes back for reuse even when the delete fails.
    final SupportSQLiteStatement _stmt = __preparedStmtOfNukeTable.acquire();
    __db.beginTransaction();
    try {
      // Removes every row in the table.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfNukeTable.release(_stmt);
    }
  }

  @Override
  public List<TrackBundle> getTrackBundleList() {
    final String _sql = "Select * from trackbundle";
    // The query has no placeholders, so the argument count is 0.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The list is sized to the cursor's row count up front.
      final List<TrackBundle> _result = new ArrayList<TrackBundle>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TrackBundle _item;
        _item = __entityCursorConverter_comMimeniaProchartsModelTrackBundle(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Returns the query object to Room's pool. It must not be used after this.
      _statement.release();
    }
  }

  @Override
  public List<TrackBundle> getTrackListByDate(final String date) {
    // Dates match by exact string equality. A null date binds NULL, and in SQL "= NULL" matches no
    // row, so the result is empty.
    final String _sql = "SELECT * FROM trackbundle WHERE create_date = (?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (date == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, date);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<TrackBundle> _result = new ArrayList<TrackBundle>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TrackBundle _item;
        _item = __entityCursorConverter_comMimeniaProchartsModelTrackBundle(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<TrackBundle> getTrackListById(final int id) {
    // Returns a list even though it filters on a single id; the list is empty when no row matches.
    final String _sql = "SELECT * FROM trackbundle WHERE id = (?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<TrackBundle> _result = new ArrayList<TrackBundle>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TrackBundle _item;
        _item = __entityCursorConverter_comMimeniaProchartsModelTrackBundle(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Each column's position is looked up by name. When a column is absent the lookup gives -1, that
  // field is skipped, and it keeps the default value TrackBundle gives it.
  private TrackBundle __entityCursorConverter_comMimeniaProchartsModelTrackBundle(
      Cursor cursor) {
    final int _cursorIndexOfId = cursor.getColumnIndex("id");
    final int _cursorIndexOfSec = cursor.getColumnIndex("sec");
    final int _cursorIndexOfName = cursor.getColumnIndex("name");
    final int _cursorIndexOfTrackIds = cursor.getColumnIndex("trackIds");
    final int _cursorIndexOfTrackNumber = cursor.getColumnIndex("trackNumber");
    final int _cursorIndexOfCreateDate = cursor.getColumnIndex("create_date");
    final int _cursorIndexOfCreateTime = cursor.getColumnIndex("create_time");
    final TrackBundle _entity = new TrackBundle();
    if (_cursorIndexOfId != -1) {
      final int _tmpId;
      _tmpId = cursor.getInt(_cursorIndexOfId);
      _entity.id = _tmpId;
    }
    if (_cursorIndexOfSec != -1) {
      final int _tmpSec;
      _tmpSec = cursor.getInt(_cursorIndexOfSec);
      _entity.sec = _tmpSec;
    }
    if (_cursorIndexOfName != -1) {
      final String _tmpName;
      _tmpName = cursor.getString(_cursorIndexOfName);
      _entity.name = _tmpName;
    }
    if (_cursorIndexOfTrackIds != -1) {
      final String _tmpTrackIds;
      _tmpTrackIds = cursor.getString(_cursorIndexOfTrackIds);
      _entity.trackIds = _tmpTrackIds;
    }
    if (_cursorIndexOfTrackNumber != -1) {
      final int _tmpTrackNumber;
      _tmpTrackNumber = cursor.getInt(_cursorIndexOfTrackNumber);
      _entity.trackNumber = _tmpTrackNumber;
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
    return _entity;
  }
}
