package com.oplus.questionnaire.data.entity.operatestrategy;

import android.database.Cursor;

import androidx.room.l_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import o1.k0_2;
import o1.m0_2;
import o1.t_2;

import q1.b_2;
import q1.c_2;

/**
 * Room access for the antiFatigueStrategy table. Each write runs in its own transaction.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AntiFatigueStrategyDao_Impl implements AntiFatigueStrategyDao {
  private final l_2 __db;

  private final t_2<AntiFatigueStrategy> __insertionAdapterOfAntiFatigueStrategy;

  private final m0_2 __preparedStmtOfClearAntiFatigueStrategy;

  public AntiFatigueStrategyDao_Impl(l_2 __db) {
    this.__db = __db;
    this.__insertionAdapterOfAntiFatigueStrategy = new t_2<AntiFatigueStrategy>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE: an insert whose key conflicts with a stored row overwrites that row instead
        // of failing.
        return "INSERT OR REPLACE INTO `antiFatigueStrategy` (`contentTypeId`,`antiFatigueStrategyId`,`closeContinueTimeLimit`,`closeSumTimeLimit`,`invisiblePeriod`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(s1.l_2 stmt, AntiFatigueStrategy value) {
        // Positions 1 to 5 must follow the column order in the INSERT statement above.
        stmt.I(1, value.getContentTypeId());
        stmt.I(2, value.getAntiFatigueStrategyId());
        stmt.I(3, value.getCloseContinueTimeLimit());
        stmt.I(4, value.getCloseSumTimeLimit());
        stmt.I(5, value.getInvisiblePeriod());
      }
    };
    this.__preparedStmtOfClearAntiFatigueStrategy = new m0_2(__db) {
      @Override
      public String createQuery() {
        // There is no WHERE clause, so every strategy row is removed.
        final String _query = "DELETE FROM antiFatigueStrategy";
        return _query;
      }
    };
  }

  @Override
  public long[] insertAntiFatigueStrategy(List<AntiFatigueStrategy> antiFatigueStrategy) {
    __db.assertNotSuspendingTransaction();
    // The whole list is one transaction. If any insert throws, endTransaction runs without success
    // being set, and none of the batch is kept.
    __db.beginTransaction();
    try {
      long[] _result = __insertionAdapterOfAntiFatigueStrategy.insertAndReturnIdsArray(antiFatigueStrategy);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clearAntiFatigueStrategy() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released in finally after it ends, so
    // it is returned even when the delete throws.
    final s1.l_2 _stmt = __preparedStmtOfClearAntiFatigueStrategy.acquire();
    __db.beginTransaction();
    try {
      _stmt.r();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearAntiFatigueStrategy.release(_stmt);
    }
  }

  @Override
  public List<AntiFatigueStrategy> getAllAntiFatigueStrategy() {
    final String _sql = "SELECT * FROM antiFatigueStrategy";
    final k0_2 _statement = k0_2.h(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = c_2.b(__db, _statement, false, null);
    try {
      final int _cursorIndexOfContentTypeId = b_2.e(_cursor, "contentTypeId");
      final int _cursorIndexOfAntiFatigueStrategyId = b_2.e(_cursor, "antiFatigueStrategyId");
      final int _cursorIndexOfCloseContinueTimeLimit = b_2.e(_cursor, "closeContinueTimeLimit");
      final int _cursorIndexOfCloseSumTimeLimit = b_2.e(_cursor, "closeSumTimeLimit");
      final int _cursorIndexOfInvisiblePeriod = b_2.e(_cursor, "invisiblePeriod");
      // The capacity comes from the row count. An empty table yields an empty list, never null.
      final List<AntiFatigueStrategy> _result = new ArrayList<AntiFatigueStrategy>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AntiFatigueStrategy _item;
        final int _tmpContentTypeId;
        _tmpContentTypeId = _cursor.getInt(_cursorIndexOfContentTypeId);
        final int _tmpAntiFatigueStrategyId;
        _tmpAntiFatigueStrategyId = _cursor.getInt(_cursorIndexOfAntiFatigueStrategyId);
        final int _tmpCloseContinueTimeLimit;
        _tmpCloseContinueTimeLimit = _cursor.getInt(_cursorIndexOfCloseContinueTimeLimit);
        final int _tmpCloseSumTimeLimit;
        _tmpCloseSumTimeLimit = _cursor.getInt(_cursorIndexOfCloseSumTimeLimit);
        final int _tmpInvisiblePeriod;
        _tmpInvisiblePeriod = _cursor.getInt(_cursorIndexOfInvisiblePeriod);
        _item = new AntiFatigueStrategy(_tmpContentTypeId,_tmpAntiFatigueStrategyId,_tmpCloseContinueTimeLimit,_tmpCloseSumTimeLimit,_tmpInvisiblePeriod);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.z();
    }
  }

  @Override
  public AntiFatigueStrategy getAntiFatigueStrategyByContentType(int type) {
    // Only the first row the cursor returns is read. Any further rows with the same contentTypeId
    // are ignored.
    final String _sql = "SELECT * FROM antiFatigueStrategy WHERE contentTypeId == ?";
    final k0_2 _statement = k0_2.h(_sql, 1);
    int _argIndex = 1;
    _statement.I(_argIndex, type);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = c_2.b(__db, _statement, false, null);
    try {
      final int _cursorIndexOfContentTypeId = b_2.e(_cursor, "contentTypeId");
      final int _cursorIndexOfAntiFatigueStrategyId = b_2.e(_cursor, "antiFatigueStrategyId");
      final int _cursorIndexOfCloseContinueTimeLimit = b_2.e(_cursor, "closeContinueTimeLimit");
      final int _cursorIndexOfCloseSumTimeLimit = b_2.e(_cursor, "closeSumTimeLimit");
      final int _cursorIndexOfInvisiblePeriod = b_2.e(_cursor, "invisiblePeriod");
      final AntiFatigueStrategy _result;
      if(_cursor.moveToFirst()) {
        final int _tmpContentTypeId;
        _tmpContentTypeId = _cursor.getInt(_cursorIndexOfContentTypeId);
        final int _tmpAntiFatigueStrategyId;
        _tmpAntiFatigueStrategyId = _cursor.getInt(_cursorIndexOfAntiFatigueStrategyId);
        final int _tmpCloseContinueTimeLimit;
        _tmpCloseContinueTimeLimit = _cursor.getInt(_cursorIndexOfCloseContinueTimeLimit);
        final int _tmpCloseSumTimeLimit;
        _tmpCloseSumTimeLimit = _cursor.getInt(_cursorIndexOfCloseSumTimeLimit);
        final int _tmpInvisiblePeriod;
        _tmpInvisiblePeriod = _cursor.getInt(_cursorIndexOfInvisiblePeriod);
        _result = new AntiFatigueStrategy(_tmpContentTypeId,_tmpAntiFatigueStrategyId,_tmpCloseContinueTimeLimit,_tmpCloseSumTimeLimit,_tmpInvisiblePeriod);
      } else {
        // No matching row gives null, so callers must check the result.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.z();
    }
  }

  // No type converters are needed because every column is a plain int.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
