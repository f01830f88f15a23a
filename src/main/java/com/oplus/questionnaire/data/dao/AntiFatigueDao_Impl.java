/*
 * Implements AntiFatigueDao on Room: writes go through the insertion adapter and shared clear
 * statement built once in the constructor, and reads run pooled queries and map cursor rows to
 * AntiFatigueEntity. Each write runs in its own transaction that commits only when
 * setTransactionSuccessful is reached, so a failure rolls back. Every method first asserts it is
 * not running inside a suspending transaction, and every borrowed statement or cursor is released
 * in a finally block.
 */
package com.oplus.questionnaire.data.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import com.oplus.questionnaire.data.entity.AntiFatigueEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

public final class AntiFatigueDao_Impl implements AntiFatigueDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfAntiFatigueEntity;

  private final SharedSQLiteStatement __preparedStmtOfClearAntiFatigueStrategy;

  /**
   * Both helpers are bound to the same database as __db, so their statements join the transactions
   * opened on it.
   */
  public AntiFatigueDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAntiFatigueEntity = new AntiFatigueDao_Impl$InsertionAdapter(__db);
    this.__preparedStmtOfClearAntiFatigueStrategy = new AntiFatigueDao_Impl$ClearStatement(__db);
  }

  /**
   * No entity column needs a type converter, so the list is empty.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public long[] insertAntiFatigueStrategy(final List<AntiFatigueEntity> antiFatigueEntities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns one row id per entity, in list order; an empty list yields an empty array. If any
      // insert throws, setTransactionSuccessful is skipped and the whole batch rolls back.
      final long[] _result = __insertionAdapterOfAntiFatigueEntity.insertAndReturnIdsArray(antiFatigueEntities);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes every row in one transaction; the row count from executeUpdateDelete is discarded.
   */
  @Override
  public void clearAntiFatigueStrategy() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released only after it ends, so the one shared statement
    // isn't handed to another caller while in use.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearAntiFatigueStrategy.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearAntiFatigueStrategy.release(_stmt);
    }
  }

  @Override
  public AntiFatigueEntity getAntiFatigueStrategyByContentType(final int contentTypeId) {
    final String _sql = "SELECT * FROM antiFatigueStrategy WHERE contentTypeId == ?";
    // Borrowed from Room's query pool with one bind slot; the release in the finally block returns
    // it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, contentTypeId);
    __db.assertNotSuspendingTransaction();
    // maybeCopy is false, so the cursor reads straight from the database, and no cancellation
    // signal is passed.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Looking up indices by name keeps the mapping valid whatever column order SELECT * returns;
      // a missing column throws.
      final int _cursorIndexOfContentTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "contentTypeId");
      final int _cursorIndexOfAntifatigueStrategyId = CursorUtil.getColumnIndexOrThrow(_cursor, "antiFatigueStrategyId");
      final int _cursorIndexOfCloseContinueTimeLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "closeContinueTimeLimit");
      final int _cursorIndexOfCloseSumTimeLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "closeSumTimeLimit");
      final int _cursorIndexOfInvisiblePeriod = CursorUtil.getColumnIndexOrThrow(_cursor, "invisiblePeriod");
      final AntiFatigueEntity _result;
      // Only the first matching row is read; if several rows share the contentTypeId the rest are
      // ignored, and no match gives null.
      if(_cursor.moveToFirst()) {
        final int _tmpContentTypeId;
        _tmpContentTypeId = _cursor.getInt(_cursorIndexOfContentTypeId);
        final int _tmpAntifatigueStrategyId;
        _tmpAntifatigueStrategyId = _cursor.getInt(_cursorIndexOfAntifatigueStrategyId);
        final int _tmpCloseContinueTimeLimit;
        _tmpCloseContinueTimeLimit = _cursor.getInt(_cursorIndexOfCloseContinueTimeLimit);
        final int _tmpCloseSumTimeLimit;
        _tmpCloseSumTimeLimit = _cursor.getInt(_cursorIndexOfCloseSumTimeLimit);
        final int _tmpInvisiblePeriod;
        _tmpInvisiblePeriod = _cursor.getInt(_cursorIndexOfInvisiblePeriod);
        _result = new AntiFatigueEntity(_tmpContentTypeId,_tmpAntifatigueStrategyId,_tmpCloseContinueTimeLimit,_tmpCloseSumTimeLimit,_tmpInvisiblePeriod);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<AntiFatigueEntity> getAllAntiFatigueStrategy() {
    final String _sql = "SELECT * FROM antiFatigueStrategy";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfContentTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "contentTypeId");
      final int _cursorIndexOfAntifatigueStrategyId = CursorUtil.getColumnIndexOrThrow(_cursor, "antiFatigueStrategyId");
      final int _cursorIndexOfCloseContinueTimeLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "closeContinueTimeLimit");
      final int _cursorIndexOfCloseSumTimeLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "closeSumTimeLimit");
      final int _cursorIndexOfInvisiblePeriod = CursorUtil.getColumnIndexOrThrow(_cursor, "invisiblePeriod");
      // Presized to the row count; an empty table yields an empty list, never null.
      final List<AntiFatigueEntity> _result = new ArrayList<AntiFatigueEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AntiFatigueEntity _item;
        final int _tmpContentTypeId;
        _tmpContentTypeId = _cursor.getInt(_cursorIndexOfContentTypeId);
        final int _tmpAntifatigueStrategyId;
        _tmpAntifatigueStrategyId = _cursor.getInt(_cursorIndexOfAntifatigueStrategyId);
        final int _tmpCloseContinueTimeLimit;
        _tmpCloseContinueTimeLimit = _cursor.getInt(_cursorIndexOfCloseContinueTimeLimit);
        final int _tmpCloseSumTimeLimit;
        _tmpCloseSumTimeLimit = _cursor.getInt(_cursorIndexOfCloseSumTimeLimit);
        final int _tmpInvisiblePeriod;
        _tmpInvisiblePeriod = _cursor.getInt(_cursorIndexOfInvisiblePeriod);
        _item = new AntiFatigueEntity(_tmpContentTypeId,_tmpAntifatigueStrategyId,_tmpCloseContinueTimeLimit,_tmpCloseSumTimeLimit,_tmpInvisiblePeriod);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
