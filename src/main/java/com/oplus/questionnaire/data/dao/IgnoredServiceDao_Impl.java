/*
 * Implements IgnoredServiceDao on Room: single records are inserted through the insertion adapter,
 * the shared delete statement wipes the table, and two pooled queries read records back by service
 * id or list every id. Writes run in a transaction that rolls back unless setTransactionSuccessful
 * is reached, and each borrowed statement or cursor is released in a finally block.
 */
package com.oplus.questionnaire.data.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import com.oplus.questionnaire.data.entity.IgnoredRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

public final class IgnoredServiceDao_Impl implements IgnoredServiceDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfIgnoredRecord;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllIgnoredData;

  public IgnoredServiceDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfIgnoredRecord = new IgnoredServiceDao_Impl$InsertionAdapter(__db);
    this.__preparedStmtOfDeleteAllIgnoredData = new IgnoredServiceDao_Impl$DeleteStatement(__db);
  }

  /**
   * No column needs a type converter, so the list is empty.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public long insertIgnoredService(final IgnoredRecord entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the new row id; OR REPLACE means a conflicting row is overwritten rather than
      // making the insert fail.
      final long _result = __insertionAdapterOfIgnoredRecord.insertAndReturnId(entity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllIgnoredData() {
    __db.assertNotSuspendingTransaction();
    // Acquired before and released after the transaction so no other caller reuses the shared
    // statement mid-delete.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllIgnoredData.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllIgnoredData.release(_stmt);
    }
  }

  @Override
  public List<IgnoredRecord> getIgnoredServiceByServiceId(final int serviceId) {
    final String _sql = "SELECT * FROM ignoredRecord WHERE serviceId == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The int argument widens to long for the single bind slot.
    _statement.bindLong(_argIndex, serviceId);
    __db.assertNotSuspendingTransaction();
    // Read directly without copying the cursor, with no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfServiceId = CursorUtil.getColumnIndexOrThrow(_cursor, "serviceId");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      // Every row with the given serviceId is returned in cursor order; no match gives an empty
      // list.
      final List<IgnoredRecord> _result = new ArrayList<IgnoredRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final IgnoredRecord _item;
        final int _tmpServiceId;
        _tmpServiceId = _cursor.getInt(_cursorIndexOfServiceId);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _item = new IgnoredRecord(_tmpServiceId,_tmpTimestamp);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Integer> getAllIgnoredServiceId() {
    final String _sql = "SELECT serviceId FROM ignoredRecord";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The query selects one column, so it always sits at index 0.
      final List<Integer> _result = new ArrayList<Integer>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Integer _item;
        // A NULL serviceId becomes a null Integer instead of 0, so callers must allow null
        // elements.
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getInt(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
