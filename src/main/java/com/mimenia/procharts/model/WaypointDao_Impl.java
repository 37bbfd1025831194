/*
 * Maps Waypoint objects to rows of the waypoint table and back, in the same shape as the track
 * DAO: prebuilt insert, delete-by-id and update-by-id adapters plus a shared DELETE-all statement,
 * each write wrapped in its own transaction. Four readers differ only in their SQL (all rows,
 * sorted by name, name pattern match, visible only) and share one private converter that turns
 * each cursor row into a Waypoint. The boolean visible field is stored as 1 or 0, and the
 * visible-only query depends on that. Cursors and pooled queries are closed and released in
 * finally blocks.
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

public final class WaypointDao_Impl implements WaypointDao {
  /**
   * Shared by all adapters and queries; each write goes through its beginTransaction and
   * endTransaction pair.
   */
  private final RoomDatabase db;

  private final EntityInsertionAdapter<Waypoint> __insertionAdapterOfWaypoint;

  private final EntityDeletionOrUpdateAdapter<Waypoint> __deletionAdapterOfWaypoint;

  private final EntityDeletionOrUpdateAdapter<Waypoint> __updateAdapterOfWaypoint;

  private final SharedSQLiteStatement __preparedStmtOfNukeTable;

  public WaypointDao_Impl(RoomDatabase __db) {
    this.db = __db;
    // The ten columns in the SQL line up with bind indexes 1–10, so the column list and bind must
    // change together when Waypoint does.
    this.__insertionAdapterOfWaypoint = new EntityInsertionAdapter<Waypoint>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) sends an id of 0 as NULL, so an unsaved Waypoint can get a key from SQLite
        // when id is the integer primary key; OR ABORT turns a clash on an existing id into an
        // exception.
        return "INSERT OR ABORT INTO `waypoint` (`id`,`name`,`latitude`,`longitude`,`depth`,`note`,`visible`,`create_date`,`modified_date`,`icon`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Waypoint value) {
        stmt.bindLong(1, value.id);
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        stmt.bindDouble(3, value.latitude);
        stmt.bindDouble(4, value.longitude);
        // depth is bound as a double but read back through getFloat, so it keeps only float
        // precision after a round trip, e.g. 12.3456789 returns as about 12.345679.
        stmt.bindDouble(5, value.depth);
        if (value.note == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.note);
        }
        final int _tmp;
        // SQLite has no boolean type, so visible is stored as 1 for true and 0 for false.
        _tmp = value.visible ? 1 : 0;
        stmt.bindLong(7, _tmp);
        if (value.create_date == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.create_date);
        }
        if (value.modified_date == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.modified_date);
        }
        if (value.icon == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.icon);
        }
      }
    };
    // Only id is bound; the rest of the Waypoint is ignored, and an id with no row deletes
    // nothing.
    this.__deletionAdapterOfWaypoint = new EntityDeletionOrUpdateAdapter<Waypoint>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `waypoint` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Waypoint value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfWaypoint = new EntityDeletionOrUpdateAdapter<Waypoint>(__db) {
      @Override
      public String createQuery() {
        // The WHERE id uses the same value as the SET id at index 1, so an update rewrites every
        // other column of the matching row but never moves it to a new id.
        return "UPDATE OR ABORT `waypoint` SET `id` = ?,`name` = ?,`latitude` = ?,`longitude` = ?,`depth` = ?,`note` = ?,`visible` = ?,`create_date` = ?,`modified_date` = ?,`icon` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Waypoint value) {
        stmt.bindLong(1, value.id);
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        stmt.bindDouble(3, value.latitude);
        stmt.bindDouble(4, value.longitude);
        stmt.bindDouble(5, value.depth);
        if (value.note == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.note);
        }
        final int _tmp;
        _tmp = value.visible ? 1 : 0;
        stmt.bindLong(7, _tmp);
        if (value.create_date == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.create_date);
        }
        if (value.modified_date == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.modified_date);
        }
        if (value.icon == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.icon);
        }
        // Index 11 fills WHERE id = ? and must equal index 1.
        stmt.bindLong(11, value.id);
      }
    };
    // A single reusable DELETE with no WHERE clause that empties the table.
    this.__preparedStmtOfNukeTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM waypoint";
        return _query;
      }
    };
  }

  /**
   * Returns the row id of the inserted row; on failure setTransactionSuccessful is skipped and
   * endTransaction rolls back.
   */
  @Override
  public long insertWaypoint(final Waypoint waypoint) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfWaypoint.insertAndReturnId(waypoint);
      db.setTransactionSuccessful();
      return _result;
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void deleteWaypoint(final Waypoint waypoint) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      // The row count from handle is dropped, so deleting a Waypoint that has no row is not
      // reported.
      __deletionAdapterOfWaypoint.handle(waypoint);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void updateWaypoint(final Waypoint waypoint) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      // An unmatched id leaves the table unchanged without any signal to the caller.
      __updateAdapterOfWaypoint.handle(waypoint);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void nukeTable() {
    db.assertNotSuspendingTransaction();
    // Acquired outside the transaction and released after endTransaction, so the pooled statement
    // is returned even when the delete throws.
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
  public List<Waypoint> getWaypointList() {
    final String _sql = "Select * from waypoint";
    // Zero-argument pooled query, released in the finally block after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      // Sized from getCount; an empty table yields an empty list.
      List<Waypoint> _result = new ArrayList<Waypoint>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Waypoint _item;
        _item = com.mimenia.procharts.model.WaypointDao_Impl.this.__entityCursorConverter_comMimeniaProchartsModelWaypoint(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Waypoint> sortWaypointListByName() {
    // Ascending order uses SQLite's default byte-wise text comparison, which is case sensitive, so
    // "Bay" sorts before "anchor"; rows with a NULL name come first.
    final String _sql = "Select * from waypoint ORDER BY name ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      List<Waypoint> _result = new ArrayList<Waypoint>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Waypoint _item;
        _item = com.mimenia.procharts.model.WaypointDao_Impl.this.__entityCursorConverter_comMimeniaProchartsModelWaypoint(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Waypoint> filterWaypointList(final String filterString) {
    // The caller supplies the whole LIKE pattern, wildcards included: "Har%" matches names
    // starting with Har, while "Har" matches only names equal to it, ignoring ASCII case as
    // SQLite's LIKE does by default.
    final String _sql = "SELECT * FROM waypoint WHERE name LIKE(?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null filter binds SQL NULL; name LIKE NULL is never true, so the result is an empty list.
    if (filterString == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, filterString);
    }
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      List<Waypoint> _result = new ArrayList<Waypoint>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Waypoint _item;
        _item = com.mimenia.procharts.model.WaypointDao_Impl.this.__entityCursorConverter_comMimeniaProchartsModelWaypoint(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Waypoint> getVisibleWaypointList() {
    // Matches only the stored value 1; every row written by these adapters holds exactly 1 or 0 in
    // this column.
    final String _sql = "SELECT * FROM waypoint WHERE visible = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      List<Waypoint> _result = new ArrayList<Waypoint>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Waypoint _item;
        _item = com.mimenia.procharts.model.WaypointDao_Impl.this.__entityCursorConverter_comMimeniaProchartsModelWaypoint(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Looks up each column index by name and skips any column absent from the cursor (index -1),
   * leaving that field at the value Waypoint's constructor set.
   */
  private Waypoint __entityCursorConverter_comMimeniaProchartsModelWaypoint(
      final Cursor cursor) {
    final Waypoint _entity;
    final int _cursorIndexOfId = cursor.getColumnIndex("id");
    final int _cursorIndexOfName = cursor.getColumnIndex("name");
    final int _cursorIndexOfLatitude = cursor.getColumnIndex("latitude");
    final int _cursorIndexOfLongitude = cursor.getColumnIndex("longitude");
    final int _cursorIndexOfDepth = cursor.getColumnIndex("depth");
    final int _cursorIndexOfNote = cursor.getColumnIndex("note");
    final int _cursorIndexOfVisible = cursor.getColumnIndex("visible");
    final int _cursorIndexOfCreateDate = cursor.getColumnIndex("create_date");
    final int _cursorIndexOfModifiedDate = cursor.getColumnIndex("modified_date");
    final int _cursorIndexOfIcon = cursor.getColumnIndex("icon");
    _entity = new Waypoint();
    if (_cursorIndexOfId != -1) {
      final int _tmpId;
      _tmpId = cursor.getInt(_cursorIndexOfId);
      _entity.id = _tmpId;
    }
    if (_cursorIndexOfName != -1) {
      final String _tmpName;
      _tmpName = cursor.getString(_cursorIndexOfName);
      _entity.name = _tmpName;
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
    if (_cursorIndexOfDepth != -1) {
      final float _tmpDepth;
      _tmpDepth = cursor.getFloat(_cursorIndexOfDepth);
      _entity.depth = _tmpDepth;
    }
    if (_cursorIndexOfNote != -1) {
      final String _tmpNote;
      _tmpNote = cursor.getString(_cursorIndexOfNote);
      _entity.note = _tmpNote;
    }
    if (_cursorIndexOfVisible != -1) {
      final boolean _tmpVisible;
      final int _tmp;
      // Any nonzero integer reads as true, e.g. a stored 2 becomes visible, though the visible = 1
      // query would not return that row.
      _tmp = cursor.getInt(_cursorIndexOfVisible);
      _tmpVisible = _tmp != 0;
      _entity.visible = _tmpVisible;
    }
    if (_cursorIndexOfCreateDate != -1) {
      final String _tmpCreate_date;
      _tmpCreate_date = cursor.getString(_cursorIndexOfCreateDate);
      _entity.create_date = _tmpCreate_date;
    }
    if (_cursorIndexOfModifiedDate != -1) {
      final String _tmpModified_date;
      _tmpModified_date = cursor.getString(_cursorIndexOfModifiedDate);
      _entity.modified_date = _tmpModified_date;
    }
    if (_cursorIndexOfIcon != -1) {
      final String _tmpIcon;
      _tmpIcon = cursor.getString(_cursorIndexOfIcon);
      _entity.icon = _tmpIcon;
    }
    return _entity;
  }
}
