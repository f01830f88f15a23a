/*
 * Room data access for the antiFatigueStrategy table over a single RoomDatabase. The constructor
 * prepares an insert adapter and a reusable delete statement. The insert and clear methods wrap
 * their statement in a transaction that commits only when the statement completes. The read
 * methods acquire a pooled query, run it through DBUtil, map each cursor row to an
 * AntiFatigueStrategy by column name, and close the cursor and release the query in finally. Every
 * method first checks that it is not running inside a suspending transaction.
 */
package com.oplus.questionnaire.data.entity.operatestrategy;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.EntityInsertionAdapter;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AntiFatigueStrategyDao_Impl implements AntiFatigueStrategyDao {
  // Database shared by every method; all queries and transactions go through it.
  private final RoomDatabase __db;

  // Binds each entity to the five-column insert; with INSERT OR REPLACE, a row that conflicts on a
  // unique or primary key overwrites the stored row instead of failing.
  private final EntityInsertionAdapter<AntiFatigueStrategy> __insertionAdapterOfAntiFatigueStrategy;

  // One compiled DELETE statement, reused across calls through acquire and release.
  private final SharedSQLiteStatement __preparedStmtOfClearAntiFatigueStrategy;

  public AntiFatigueStrategyDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAntiFatigueStrategy = new EntityInsertionAdapter<AntiFatigueStrategy>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `antiFatigueStrategy` (`contentTypeId`,`antiFatigueStrategyId`,`closeContinueTimeLimit`,`closeSumTimeLimit`,`invisiblePeriod`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AntiFatigueStrategy value) {
        // Placeholders are 1-based and follow the column order in the insert text, so changing one
        // requires changing the other.
        stmt.bindLong(1, value.getContentTypeId());
        stmt.bindLong(2, value.getAntiFatigueStrategyId());
        stmt.bindLong(3, value.getCloseContinueTimeLimit());
        stmt.bindLong(4, value.getCloseSumTimeLimit());
        stmt.bindLong(5, value.getInvisiblePeriod());
      }
    };
    this.__preparedStmtOfClearAntiFatigueStrategy = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM antiFatigueStrategy";
      }
    };
  }

  @Override
  public long[] insertAntiFatigueStrategy(List<AntiFatigueStrategy> antiFatigueStrategy) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Yields one row id per list element, in list order, and an empty array for an empty list;
      // if any insert throws, setTransactionSuccessful is skipped and endTransaction rolls back
      // the whole batch.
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
    // Acquired before the transaction and released in finally after endTransaction, so the
    // statement is returned even if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearAntiFatigueStrategy.acquire();
    __db.beginTransaction();
    try {
      // The statement has no WHERE clause, so this removes every row in the table.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearAntiFatigueStrategy.release(_stmt);
    }
  }

  @Override
  public List<AntiFatigueStrategy> getAllAntiFatigueStrategy() {
    final String _sql = "SELECT * FROM antiFatigueStrategy";
    // The query takes zero bound arguments; the object comes from a pool and must be released.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up once by name rather than assumed by position; a missing
      // column throws here before any row is read.
      final int _cursorIndexOfContentTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "contentTypeId");
      final int _cursorIndexOfAntiFatigueStrategyId = CursorUtil.getColumnIndexOrThrow(_cursor, "antiFatigueStrategyId");
      final int _cursorIndexOfCloseContinueTimeLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "closeContinueTimeLimit");
      final int _cursorIndexOfCloseSumTimeLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "closeSumTimeLimit");
      final int _cursorIndexOfInvisiblePeriod = CursorUtil.getColumnIndexOrThrow(_cursor, "invisiblePeriod");
      // Sized to the row count; an empty table yields an empty list, not null.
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
        // Argument order must match the entity constructor: content type, strategy id, continue
        // limit, sum limit, invisible period.
        _item = new AntiFatigueStrategy(_tmpContentTypeId,_tmpAntiFatigueStrategyId,_tmpCloseContinueTimeLimit,_tmpCloseSumTimeLimit,_tmpInvisiblePeriod);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even when mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public AntiFatigueStrategy getAntiFatigueStrategyByContentType(int type) {
    final String _sql = "SELECT * FROM antiFatigueStrategy WHERE contentTypeId == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The int type is widened to long for the single bound argument.
    _statement.bindLong(_argIndex, type);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfContentTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "contentTypeId");
      final int _cursorIndexOfAntiFatigueStrategyId = CursorUtil.getColumnIndexOrThrow(_cursor, "antiFatigueStrategyId");
      final int _cursorIndexOfCloseContinueTimeLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "closeContinueTimeLimit");
      final int _cursorIndexOfCloseSumTimeLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "closeSumTimeLimit");
      final int _cursorIndexOfInvisiblePeriod = CursorUtil.getColumnIndexOrThrow(_cursor, "invisiblePeriod");
      final AntiFatigueStrategy _result;
      // When no row matches, the result is null, so callers must handle a missing strategy. When
      // several rows match, only the first one SQLite returns is used, and no ORDER BY decides
      // which.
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
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // No type converters are needed because every column maps directly to an int.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
