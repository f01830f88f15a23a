/*
 * Room data access for the userOperation table over a single RoomDatabase. Inserts run one entity
 * through an INSERT OR IGNORE adapter inside a transaction and return the new row id. Both queries
 * bind a content type and a start timestamp, plus an operation type in the narrower one. They map
 * each cursor row to a UserOperation, newest first, keeping the nullable id and readable timestamp
 * as null. The cursor is closed and the pooled query released in finally.
 */
package com.oplus.questionnaire.data.entity.useroperation;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.room.RoomSQLiteQuery;
import androidx.room.EntityInsertionAdapter;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

@SuppressWarnings({"unchecked", "deprecation"})
public final class UserOperationDao_Impl implements UserOperationDao {
  private final RoomDatabase __db;

  // With INSERT OR IGNORE, a row that conflicts with an existing key is skipped rather than
  // replacing the stored row.
  private final EntityInsertionAdapter<UserOperation> __insertionAdapterOfUserOperation;

  public UserOperationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUserOperation = new EntityInsertionAdapter<UserOperation>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `userOperation` (`id`,`serviceId`,`contentType`,`operationType`,`timestamp`,`timestampReadable`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserOperation value) {
        // Only id and timestampReadable are nullable here; a null is bound as SQL NULL instead of
        // being unboxed into a number.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        stmt.bindLong(2, value.getServiceId());
        stmt.bindLong(3, value.getContentType());
        stmt.bindLong(4, value.getOperationType());
        stmt.bindLong(5, value.getTimestamp());
        if (value.getTimestampReadable() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getTimestampReadable());
        }
      }
    };
  }

  @Override
  public long insertUserOperation(UserOperation userOperation) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the new row id, or -1 when OR IGNORE skips a conflicting row; a thrown error
      // leaves the transaction unmarked, so it rolls back.
      long _result = __insertionAdapterOfUserOperation.insertAndReturnId(userOperation);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<UserOperation> querySpecificOperationInSpecificTimeAgo(int type, int operationType,
      long start) {
    // Strict greater-than excludes a row stamped exactly at start. For example, start 1000 against
    // timestamps 1000, 1001 and 5000 returns 5000 then 1001. SQLite table names ignore case, so
    // UserOperation reads the same table the insert writes as userOperation.
    final String _sql = "SELECT * FROM UserOperation WHERE contentType == ? AND operationType == ? AND timestamp > ? ORDER BY timestamp desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    // Bound positions 1 to 3 follow the order of the question marks: content type, operation type,
    // start.
    int _argIndex = 1;
    _statement.bindLong(_argIndex, type);
    _argIndex = 2;
    _statement.bindLong(_argIndex, operationType);
    _argIndex = 3;
    // start is compared with the stored timestamp as a long, so it must use the same unit as the
    // timestamps that were inserted.
    _statement.bindLong(_argIndex, start);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are resolved by name once per query; a missing column throws before any row is
      // mapped.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfServiceId = CursorUtil.getColumnIndexOrThrow(_cursor, "serviceId");
      final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "contentType");
      final int _cursorIndexOfOperationType = CursorUtil.getColumnIndexOrThrow(_cursor, "operationType");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfTimestampReadable = CursorUtil.getColumnIndexOrThrow(_cursor, "timestampReadable");
      final List<UserOperation> _result = new ArrayList<UserOperation>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final UserOperation _item;
        final Integer _tmpId;
        // The isNull check keeps a NULL id as null rather than reading it as a number.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        final int _tmpServiceId;
        _tmpServiceId = _cursor.getInt(_cursorIndexOfServiceId);
        final int _tmpContentType;
        _tmpContentType = _cursor.getInt(_cursorIndexOfContentType);
        final int _tmpOperationType;
        _tmpOperationType = _cursor.getInt(_cursorIndexOfOperationType);
        final long _tmpTimestamp;
        // The timestamp is read as a long; the other numeric columns are read as int.
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final String _tmpTimestampReadable;
        if (_cursor.isNull(_cursorIndexOfTimestampReadable)) {
          _tmpTimestampReadable = null;
        } else {
          _tmpTimestampReadable = _cursor.getString(_cursorIndexOfTimestampReadable);
        }
        // Constructor arguments follow the same order the insert binds them: id, service, content
        // type, operation, timestamp, readable timestamp.
        _item = new UserOperation(_tmpId,_tmpServiceId,_tmpContentType,_tmpOperationType,_tmpTimestamp,_tmpTimestampReadable);
        _result.add(_item);
      }
      // An empty list, never null, when nothing matches.
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even if mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<UserOperation> queryAllOperationInSpecificTimeAgo(int type, long start) {
    // Same filter and newest-first order as the query above, minus the operation type, so only two
    // arguments are bound.
    final String _sql = "SELECT * FROM UserOperation WHERE contentType == ? AND timestamp > ? ORDER BY timestamp desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, type);
    _argIndex = 2;
    _statement.bindLong(_argIndex, start);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfServiceId = CursorUtil.getColumnIndexOrThrow(_cursor, "serviceId");
      final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "contentType");
      final int _cursorIndexOfOperationType = CursorUtil.getColumnIndexOrThrow(_cursor, "operationType");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfTimestampReadable = CursorUtil.getColumnIndexOrThrow(_cursor, "timestampReadable");
      final List<UserOperation> _result = new ArrayList<UserOperation>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final UserOperation _item;
        final Integer _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        final int _tmpServiceId;
        _tmpServiceId = _cursor.getInt(_cursorIndexOfServiceId);
        final int _tmpContentType;
        _tmpContentType = _cursor.getInt(_cursorIndexOfContentType);
        final int _tmpOperationType;
        _tmpOperationType = _cursor.getInt(_cursorIndexOfOperationType);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final String _tmpTimestampReadable;
        if (_cursor.isNull(_cursorIndexOfTimestampReadable)) {
          _tmpTimestampReadable = null;
        } else {
          _tmpTimestampReadable = _cursor.getString(_cursorIndexOfTimestampReadable);
        }
        _item = new UserOperation(_tmpId,_tmpServiceId,_tmpContentType,_tmpOperationType,_tmpTimestamp,_tmpTimestampReadable);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // No type converters; every column maps to an int, a long or a String.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
