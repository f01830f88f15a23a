/*
 * Maps FileLabelEntity objects to and from the file_label table through Room's statement helpers.
 * The constructor builds four reusable pieces: an insert-or-replace adapter, a delete adapter, an
 * update adapter and a shared delete-by-id statement. Each write runs inside a transaction that
 * commits only when no exception escapes. Each read binds its arguments into a pooled
 * RoomSQLiteQuery, walks the cursor and builds one entity per row from the eight columns, then
 * closes the cursor and releases the query in finally. Every database method blocks the calling
 * thread and first asserts it is not inside a suspending transaction.
 */
package app.filelabel;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.db.entity.FileLabelEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Several overrides below return the raw List type and fill raw ArrayLists, which is where the
 * suppressed unchecked warnings arise; an instance holds no state beyond the database and the
 * helpers built from it.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class FileLabelDaoImpl implements FileLabelDao {
  // Shared by every method: it compiles the statements, runs the queries and owns the transaction
  // that each write opens and closes.
  private final RoomDatabase __db;

  // Used by getId for a single entity and getIds for a list; both read back the row ids the
  // inserts report.
  private final EntityInsertionAdapter<FileLabelEntity> __insertionAdapterOfFileLabelEntity;

  // Used by getPosition and countItems; matches rows on _id only.
  private final EntityDeletionOrUpdateAdapter<FileLabelEntity> __deletionAdapterOfFileLabelEntity;

  // Used by indexOf and countSelected; rewrites all eight columns of the row whose _id matches.
  private final EntityDeletionOrUpdateAdapter<FileLabelEntity> __updateAdapterOfFileLabelEntity;

  // Holds the fixed DELETE used by deleteById, so that SQL is compiled once and reused instead of
  // on every call.
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  public FileLabelDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFileLabelEntity = new EntityInsertionAdapter<FileLabelEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a bound id of 0 into NULL before it reaches _id, while any other id,
        // say 7, is stored as 7. OR REPLACE means that when the new row breaks a uniqueness
        // constraint, SQLite deletes the conflicting row and inserts this one instead of failing.
        return "INSERT OR REPLACE INTO `file_label` (`_id`,`name`,`view_count`,`use_count`,`pin_timestamp`,`last_used_time`,`temp1`,`temp2`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final FileLabelEntity entity) {
        // Positions 1 to 8 follow the column list in the query above; changing the order on either
        // side shifts values into the wrong columns, with no error where the types agree.
        statement.bindLong(1, entity.getEntityId());
        // String fields may be null and go through bindNull so the column stores SQL NULL; the int
        // and long getters are bound directly and need no such branch.
        if (entity.getLabelName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getLabelName());
        }
        statement.bindLong(3, entity.getViewTimes());
        statement.bindLong(4, entity.getUseTimes());
        statement.bindLong(5, entity.getPinnedAt());
        statement.bindLong(6, entity.getLastUsedAt());
        if (entity.getTemp1Value() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getTemp1Value());
        }
        if (entity.getTemp2Value() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getTemp2Value());
        }
      }
    };
    this.__deletionAdapterOfFileLabelEntity = new EntityDeletionOrUpdateAdapter<FileLabelEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `file_label` WHERE `_id` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final FileLabelEntity entity) {
        // Only the id is bound, so the other fields of the passed entity have no effect on which
        // row goes; an id that matches no row deletes nothing.
        statement.bindLong(1, entity.getEntityId());
      }
    };
    this.__updateAdapterOfFileLabelEntity = new EntityDeletionOrUpdateAdapter<FileLabelEntity>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE applies the same conflict rule as the insert: if the new values clash with a
        // uniqueness constraint held by another row, that row is removed so the update can
        // proceed.
        return "UPDATE OR REPLACE `file_label` SET `_id` = ?,`name` = ?,`view_count` = ?,`use_count` = ?,`pin_timestamp` = ?,`last_used_time` = ?,`temp1` = ?,`temp2` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final FileLabelEntity entity) {
        // Same eight bindings as the insert but without nullif, so an id of 0 is written as 0
        // here.
        statement.bindLong(1, entity.getEntityId());
        if (entity.getLabelName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getLabelName());
        }
        statement.bindLong(3, entity.getViewTimes());
        statement.bindLong(4, entity.getUseTimes());
        statement.bindLong(5, entity.getPinnedAt());
        statement.bindLong(6, entity.getLastUsedAt());
        if (entity.getTemp1Value() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getTemp1Value());
        }
        if (entity.getTemp2Value() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getTemp2Value());
        }
        // The id is bound again as the WHERE key; since it equals the SET value the row keeps its
        // id, and an entity whose id matches no row updates nothing and counts 0.
        statement.bindLong(9, entity.getEntityId());
      }
    };
    // acquire hands out the cached compiled statement when it is free and a fresh one when it is
    // in use; every acquire must be paired with release.
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM file_label WHERE _id = ?";
      }
    };
  }

  // Returns the shared immutable empty list from Collections, so a caller that tries to add to it
  // gets UnsupportedOperationException.
  public static List newEmptyList() {
    return Collections.emptyList();
  }

  // Inserts every entity in the list with the insert adapter and returns one row id per entity, in
  // list order. All inserts share one transaction, so an exception on any of them rolls back the
  // ones before it.
  @Override
  public List getIds(final List entities) {
    // Room's check that this blocking call is not made from inside a suspending transaction; it
    // throws instead of running.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      List __result = __insertionAdapterOfFileLabelEntity.insertAndReturnIdsList(entities);
      // Reached only when the insert returns normally; endTransaction in finally then commits, and
      // on any exception it rolls back instead.
      __db.setTransactionSuccessful();
      return __result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteById(final long id) {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired and bound before the transaction opens; binding does not touch the
    // table.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    _stmt.bindLong(1, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release sits in finally after endTransaction, so the shared statement goes back for reuse
      // even when the delete throws.
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  // Deletes each listed entity by its _id and returns the total rows removed: for entities with
  // ids 3, 5 and 8 where only 3 and 8 exist, the result is 2. One transaction covers the list, so
  // a failure part way rolls back earlier deletes.
  @Override
  public int countItems(final List entities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int __result = __deletionAdapterOfFileLabelEntity.handleMultiple(entities);
      __db.setTransactionSuccessful();
      return __result;
    } finally {
      __db.endTransaction();
    }
  }

  // Writes every listed entity back to the row with its _id and returns the number of rows
  // changed; an entity whose id is absent adds 0 and is not inserted. One transaction covers the
  // whole list.
  @Override
  public int countSelected(final List entities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int __result = __updateAdapterOfFileLabelEntity.handleMultiple(entities);
      __db.setTransactionSuccessful();
      return __result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByIds(final List<Long> ids) {
    __db.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM file_label WHERE _id IN (");
    final int _inputSize = ids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // Compiled on each call rather than shared, because the SQL text changes with the list length.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (Long _item : ids) {
      // A null element binds NULL, and _id IN (NULL) matches nothing, so null ids are passed over
      // rather than rejected.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    // Binding is already done; only the execute step runs inside the transaction.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Returns every row, highest use_count first; rows with equal use_count come back in no defined
  // order. The result is never null; an empty table gives an empty list.
  @Override
  public List getAll() {
    final String _sql = "SELECT * FROM file_label ORDER BY use_count DESC";
    // Borrows a pooled query object sized for zero arguments; the release in finally returns it to
    // the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false means the cursor is used as returned without copying it, and null means no
    // cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indexes are looked up by name, so the column order of SELECT * does not matter, but a
      // missing column makes this throw before any row is read.
      final int _cursorIndexOfEntityId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfLabelName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfViewTimes = CursorUtil.getColumnIndexOrThrow(_cursor, "view_count");
      final int _cursorIndexOfUseTimes = CursorUtil.getColumnIndexOrThrow(_cursor, "use_count");
      final int _cursorIndexOfPinnedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "pin_timestamp");
      final int _cursorIndexOfLastUsedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "last_used_time");
      final int _cursorIndexOfTemp1Value = CursorUtil.getColumnIndexOrThrow(_cursor, "temp1");
      final int _cursorIndexOfTemp2Value = CursorUtil.getColumnIndexOrThrow(_cursor, "temp2");
      // Presized to the row count the cursor reports.
      final List _result = new ArrayList(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final long _item;
        _item = _cursor.getLong(_cursorIndexOfEntityId);
        final String _item_1;
        // Only the three text columns are null-checked; the numeric columns are read directly.
        if (_cursor.isNull(_cursorIndexOfLabelName)) {
          _item_1 = null;
        } else {
          _item_1 = _cursor.getString(_cursorIndexOfLabelName);
        }
        final int _item_2;
        _item_2 = _cursor.getInt(_cursorIndexOfViewTimes);
        final int _item_3;
        _item_3 = _cursor.getInt(_cursorIndexOfUseTimes);
        final long _item_4;
        _item_4 = _cursor.getLong(_cursorIndexOfPinnedAt);
        final long _item_5;
        _item_5 = _cursor.getLong(_cursorIndexOfLastUsedAt);
        final String _item_6;
        if (_cursor.isNull(_cursorIndexOfTemp1Value)) {
          _item_6 = null;
        } else {
          _item_6 = _cursor.getString(_cursorIndexOfTemp1Value);
        }
        final String _item_7;
        if (_cursor.isNull(_cursorIndexOfTemp2Value)) {
          _item_7 = null;
        } else {
          _item_7 = _cursor.getString(_cursorIndexOfTemp2Value);
        }
        // Constructor order is id, name, view_count, use_count, pin_timestamp, last_used_time,
        // temp1, temp2, the same order in which the adapters bind.
        final FileLabelEntity _entity = new FileLabelEntity(_item,_item_1,_item_2,_item_3,_item_4,_item_5,_item_6,_item_7);
        _result.add(_entity);
      }
      return _result;
    } finally {
      // The cursor is closed before the query object is released, on both the normal and the
      // exception path.
      _cursor.close();
      _statement.release();
    }
  }

  // Deletes the one entity by its _id inside a transaction and returns rows removed: 1 when the id
  // exists and 0 otherwise.
  @Override
  public int getPosition(final FileLabelEntity fileLabel) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final int _result = __deletionAdapterOfFileLabelEntity.handle(fileLabel);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Inserts or replaces the one entity in its own transaction and returns the row id SQLite
  // reports for that insert.
  @Override
  public long getId(final FileLabelEntity fileLabel) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfFileLabelEntity.insertAndReturnId(fileLabel);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Updates the one entity's row by _id and returns rows changed, 1 or 0; a missing row is not
  // created.
  @Override
  public int indexOf(final FileLabelEntity fileLabel) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final int _result = __updateAdapterOfFileLabelEntity.handle(fileLabel);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Equality match on name returning at most one entity, or null when nothing matches.
  @Override
  public FileLabelEntity findByName(final String name) {
    final String _sql = "SELECT * FROM file_label WHERE name = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null name binds NULL, and name = NULL is never true in SQL, so the result is then null
    // even if rows with a null name exist.
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each index holds the column named in its own call, whatever its variable name says; the
      // reads below use that pairing, so isLabelName is the view_count index.
      final int StrId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int isEntityId = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int isLabelName = CursorUtil.getColumnIndexOrThrow(_cursor, "view_count");
      final int isViewTimes = CursorUtil.getColumnIndexOrThrow(_cursor, "use_count");
      final int isUseTimes = CursorUtil.getColumnIndexOrThrow(_cursor, "pin_timestamp");
      final int isPinnedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "last_used_time");
      final int isLastUsedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "temp1");
      final int isTemp1Value = CursorUtil.getColumnIndexOrThrow(_cursor, "temp2");
      final FileLabelEntity _result;
      // If several rows share the name, only the first row the cursor returns is used, and which
      // row that is has no defined order.
      if (_cursor.moveToFirst()) {
        final long _tmpEntityId;
        _tmpEntityId = _cursor.getLong(StrId);
        final String _tmpLabelName;
        if (_cursor.isNull(isEntityId)) {
          _tmpLabelName = null;
        } else {
          _tmpLabelName = _cursor.getString(isEntityId);
        }
        final int _tmpViewTimes;
        _tmpViewTimes = _cursor.getInt(isLabelName);
        final int _tmpUseTimes;
        _tmpUseTimes = _cursor.getInt(isViewTimes);
        final long _tmpPinnedAt;
        _tmpPinnedAt = _cursor.getLong(isUseTimes);
        final long _tmpLastUsedAt;
        _tmpLastUsedAt = _cursor.getLong(isPinnedAt);
        final String _tmpTemp1Value;
        if (_cursor.isNull(isLastUsedAt)) {
          _tmpTemp1Value = null;
        } else {
          _tmpTemp1Value = _cursor.getString(isLastUsedAt);
        }
        final String _tmpTemp2Value;
        if (_cursor.isNull(isTemp1Value)) {
          _tmpTemp2Value = null;
        } else {
          _tmpTemp2Value = _cursor.getString(isTemp1Value);
        }
        _result = new FileLabelEntity(_tmpEntityId,_tmpLabelName,_tmpViewTimes,_tmpUseTimes,_tmpPinnedAt,_tmpLastUsedAt,_tmpTemp1Value,_tmpTemp2Value);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Same row mapping as getAll, ordered by view_count from highest down instead of by use_count.
  @Override
  public List getAllByViewCount() {
    final String _sql = "SELECT * FROM file_label ORDER BY view_count DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfEntityId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfLabelName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfViewTimes = CursorUtil.getColumnIndexOrThrow(_cursor, "view_count");
      final int _cursorIndexOfUseTimes = CursorUtil.getColumnIndexOrThrow(_cursor, "use_count");
      final int _cursorIndexOfPinnedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "pin_timestamp");
      final int _cursorIndexOfLastUsedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "last_used_time");
      final int _cursorIndexOfTemp1Value = CursorUtil.getColumnIndexOrThrow(_cursor, "temp1");
      final int _cursorIndexOfTemp2Value = CursorUtil.getColumnIndexOrThrow(_cursor, "temp2");
      final List _result = new ArrayList(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final long _item;
        _item = _cursor.getLong(_cursorIndexOfEntityId);
        final String _item_1;
        if (_cursor.isNull(_cursorIndexOfLabelName)) {
          _item_1 = null;
        } else {
          _item_1 = _cursor.getString(_cursorIndexOfLabelName);
        }
        final int _item_2;
        _item_2 = _cursor.getInt(_cursorIndexOfViewTimes);
        final int _item_3;
        _item_3 = _cursor.getInt(_cursorIndexOfUseTimes);
        final long _item_4;
        _item_4 = _cursor.getLong(_cursorIndexOfPinnedAt);
        final long _item_5;
        _item_5 = _cursor.getLong(_cursorIndexOfLastUsedAt);
        final String _item_6;
        if (_cursor.isNull(_cursorIndexOfTemp1Value)) {
          _item_6 = null;
        } else {
          _item_6 = _cursor.getString(_cursorIndexOfTemp1Value);
        }
        final String _item_7;
        if (_cursor.isNull(_cursorIndexOfTemp2Value)) {
          _item_7 = null;
        } else {
          _item_7 = _cursor.getString(_cursorIndexOfTemp2Value);
        }
        final FileLabelEntity _entity = new FileLabelEntity(_item,_item_1,_item_2,_item_3,_item_4,_item_5,_item_6,_item_7);
        _result.add(_entity);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List getAllByPinTimestamp() {
    // Sorts by pin_timestamp descending and breaks ties by last_used_time descending: rows (pin 5,
    // used 1), (pin 0, used 9) and (pin 0, used 3) come back in that order.
    final String _sql = "SELECT * FROM file_label ORDER BY pin_timestamp DESC, last_used_time DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfEntityId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfLabelName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfViewTimes = CursorUtil.getColumnIndexOrThrow(_cursor, "view_count");
      final int _cursorIndexOfUseTimes = CursorUtil.getColumnIndexOrThrow(_cursor, "use_count");
      final int _cursorIndexOfPinnedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "pin_timestamp");
      final int _cursorIndexOfLastUsedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "last_used_time");
      final int _cursorIndexOfTemp1Value = CursorUtil.getColumnIndexOrThrow(_cursor, "temp1");
      final int _cursorIndexOfTemp2Value = CursorUtil.getColumnIndexOrThrow(_cursor, "temp2");
      final List _result = new ArrayList(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final long _item;
        _item = _cursor.getLong(_cursorIndexOfEntityId);
        final String _item_1;
        if (_cursor.isNull(_cursorIndexOfLabelName)) {
          _item_1 = null;
        } else {
          _item_1 = _cursor.getString(_cursorIndexOfLabelName);
        }
        final int _item_2;
        _item_2 = _cursor.getInt(_cursorIndexOfViewTimes);
        final int _item_3;
        _item_3 = _cursor.getInt(_cursorIndexOfUseTimes);
        final long _item_4;
        _item_4 = _cursor.getLong(_cursorIndexOfPinnedAt);
        final long _item_5;
        _item_5 = _cursor.getLong(_cursorIndexOfLastUsedAt);
        final String _item_6;
        if (_cursor.isNull(_cursorIndexOfTemp1Value)) {
          _item_6 = null;
        } else {
          _item_6 = _cursor.getString(_cursorIndexOfTemp1Value);
        }
        final String _item_7;
        if (_cursor.isNull(_cursorIndexOfTemp2Value)) {
          _item_7 = null;
        } else {
          _item_7 = _cursor.getString(_cursorIndexOfTemp2Value);
        }
        final FileLabelEntity _entity = new FileLabelEntity(_item,_item_1,_item_2,_item_3,_item_4,_item_5,_item_6,_item_7);
        _result.add(_entity);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List searchByName(final String name) {
    // Substring match: a bound "oto" becomes %oto% and matches a name such as "Photos". Any % or _
    // inside the argument also act as wildcards, and SQLite's LIKE ignores case for ASCII letters
    // by default.
    final String _sql = "SELECT * FROM file_label WHERE name LIKE '%' || ? || '%'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // With a null argument the concatenation is NULL, the LIKE is never true and the list comes
    // back empty.
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // These indexes also follow the column named in each call rather than their variable names;
      // console, for instance, holds the last_used_time index.
      final int UseTimes = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int AvgResponseTime = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int DayOfTotalRequestCount = CursorUtil.getColumnIndexOrThrow(_cursor, "view_count");
      final int DayOfAllDateAvgResponseTime = CursorUtil.getColumnIndexOrThrow(_cursor, "use_count");
      final int AverageIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "pin_timestamp");
      final int console = CursorUtil.getColumnIndexOrThrow(_cursor, "last_used_time");
      final int remoteDebug = CursorUtil.getColumnIndexOrThrow(_cursor, "temp1");
      final int dataSymbol = CursorUtil.getColumnIndexOrThrow(_cursor, "temp2");
      final List _result = new ArrayList(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final FileLabelEntity _item;
        final long _tmpEntityId;
        _tmpEntityId = _cursor.getLong(UseTimes);
        final String _tmpLabelName;
        if (_cursor.isNull(AvgResponseTime)) {
          _tmpLabelName = null;
        } else {
          _tmpLabelName = _cursor.getString(AvgResponseTime);
        }
        final int _tmpViewTimes;
        _tmpViewTimes = _cursor.getInt(DayOfTotalRequestCount);
        final int _tmpUseTimes;
        _tmpUseTimes = _cursor.getInt(DayOfAllDateAvgResponseTime);
        final long _tmpPinnedAt;
        _tmpPinnedAt = _cursor.getLong(AverageIndex);
        final long _tmpLastUsedAt;
        _tmpLastUsedAt = _cursor.getLong(console);
        final String _tmpTemp1Value;
        if (_cursor.isNull(remoteDebug)) {
          _tmpTemp1Value = null;
        } else {
          _tmpTemp1Value = _cursor.getString(remoteDebug);
        }
        final String _tmpTemp2Value;
        if (_cursor.isNull(dataSymbol)) {
          _tmpTemp2Value = null;
        } else {
          _tmpTemp2Value = _cursor.getString(dataSymbol);
        }
        _item = new FileLabelEntity(_tmpEntityId,_tmpLabelName,_tmpViewTimes,_tmpUseTimes,_tmpPinnedAt,_tmpLastUsedAt,_tmpTemp1Value,_tmpTemp2Value);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Looks up the row by _id and returns it, or null when none exists.
  @Override
  public FileLabelEntity findById(final long id) {
    final String _sql = "SELECT * FROM file_label WHERE _id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfEntityId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfLabelName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfViewTimes = CursorUtil.getColumnIndexOrThrow(_cursor, "view_count");
      final int _cursorIndexOfUseTimes = CursorUtil.getColumnIndexOrThrow(_cursor, "use_count");
      final int _cursorIndexOfPinnedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "pin_timestamp");
      final int _cursorIndexOfLastUsedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "last_used_time");
      final int _cursorIndexOfTemp1Value = CursorUtil.getColumnIndexOrThrow(_cursor, "temp1");
      final int _cursorIndexOfTemp2Value = CursorUtil.getColumnIndexOrThrow(_cursor, "temp2");
      final FileLabelEntity _result;
      // Only the first row is read; an empty cursor leads to a null result.
      if (_cursor.moveToFirst()) {
        final long _tmpEntityId;
        _tmpEntityId = _cursor.getLong(_cursorIndexOfEntityId);
        final String _tmpLabelName;
        if (_cursor.isNull(_cursorIndexOfLabelName)) {
          _tmpLabelName = null;
        } else {
          _tmpLabelName = _cursor.getString(_cursorIndexOfLabelName);
        }
        final int _tmpViewTimes;
        _tmpViewTimes = _cursor.getInt(_cursorIndexOfViewTimes);
        final int _tmpUseTimes;
        _tmpUseTimes = _cursor.getInt(_cursorIndexOfUseTimes);
        final long _tmpPinnedAt;
        _tmpPinnedAt = _cursor.getLong(_cursorIndexOfPinnedAt);
        final long _tmpLastUsedAt;
        _tmpLastUsedAt = _cursor.getLong(_cursorIndexOfLastUsedAt);
        final String _tmpTemp1Value;
        if (_cursor.isNull(_cursorIndexOfTemp1Value)) {
          _tmpTemp1Value = null;
        } else {
          _tmpTemp1Value = _cursor.getString(_cursorIndexOfTemp1Value);
        }
        final String _tmpTemp2Value;
        if (_cursor.isNull(_cursorIndexOfTemp2Value)) {
          _tmpTemp2Value = null;
        } else {
          _tmpTemp2Value = _cursor.getString(_cursorIndexOfTemp2Value);
        }
        _result = new FileLabelEntity(_tmpEntityId,_tmpLabelName,_tmpViewTimes,_tmpUseTimes,_tmpPinnedAt,_tmpLastUsedAt,_tmpTemp1Value,_tmpTemp2Value);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns every row whose name equals one of the given names, e.g. ["a", "b"] becomes name IN
  // (?,?). A name listed twice still returns its rows once, rows come back in no defined order
  // rather than list order, and an empty list yields IN () and so an empty result.
  @Override
  public List findByNames(final List<String> names) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM file_label WHERE name IN (");
    final int _inputSize = names.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The argument count equals the number of placeholders, so each name fills exactly one slot of
    // the pooled query.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : names) {
      // Null names bind NULL and match no row.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfEntityId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfLabelName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfViewTimes = CursorUtil.getColumnIndexOrThrow(_cursor, "view_count");
      final int _cursorIndexOfUseTimes = CursorUtil.getColumnIndexOrThrow(_cursor, "use_count");
      final int _cursorIndexOfPinnedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "pin_timestamp");
      final int _cursorIndexOfLastUsedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "last_used_time");
      final int _cursorIndexOfTemp1Value = CursorUtil.getColumnIndexOrThrow(_cursor, "temp1");
      final int _cursorIndexOfTemp2Value = CursorUtil.getColumnIndexOrThrow(_cursor, "temp2");
      final List _result = new ArrayList(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final long _item_1;
        _item_1 = _cursor.getLong(_cursorIndexOfEntityId);
        final String _item_2;
        if (_cursor.isNull(_cursorIndexOfLabelName)) {
          _item_2 = null;
        } else {
          _item_2 = _cursor.getString(_cursorIndexOfLabelName);
        }
        final int _item_3;
        _item_3 = _cursor.getInt(_cursorIndexOfViewTimes);
        final int _item_4;
        _item_4 = _cursor.getInt(_cursorIndexOfUseTimes);
        final long _item_5;
        _item_5 = _cursor.getLong(_cursorIndexOfPinnedAt);
        final long _item_6;
        _item_6 = _cursor.getLong(_cursorIndexOfLastUsedAt);
        final String _item_7;
        if (_cursor.isNull(_cursorIndexOfTemp1Value)) {
          _item_7 = null;
        } else {
          _item_7 = _cursor.getString(_cursorIndexOfTemp1Value);
        }
        final String _item_8;
        if (_cursor.isNull(_cursorIndexOfTemp2Value)) {
          _item_8 = null;
        } else {
          _item_8 = _cursor.getString(_cursorIndexOfTemp2Value);
        }
        final FileLabelEntity _entity = new FileLabelEntity(_item_1,_item_2,_item_3,_item_4,_item_5,_item_6,_item_7,_item_8);
        _result.add(_entity);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Orders by pin_timestamp alone, highest first; unlike getAllByPinTimestamp, rows with equal
  // pin_timestamp have no defined order among themselves.
  @Override
  public List getAllByPinned() {
    final String _sql = "SELECT * FROM file_label ORDER BY pin_timestamp DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfEntityId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfLabelName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfViewTimes = CursorUtil.getColumnIndexOrThrow(_cursor, "view_count");
      final int _cursorIndexOfUseTimes = CursorUtil.getColumnIndexOrThrow(_cursor, "use_count");
      final int _cursorIndexOfPinnedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "pin_timestamp");
      final int _cursorIndexOfLastUsedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "last_used_time");
      final int _cursorIndexOfTemp1Value = CursorUtil.getColumnIndexOrThrow(_cursor, "temp1");
      final int _cursorIndexOfTemp2Value = CursorUtil.getColumnIndexOrThrow(_cursor, "temp2");
      final List _result = new ArrayList(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final long _item;
        _item = _cursor.getLong(_cursorIndexOfEntityId);
        final String _item_1;
        if (_cursor.isNull(_cursorIndexOfLabelName)) {
          _item_1 = null;
        } else {
          _item_1 = _cursor.getString(_cursorIndexOfLabelName);
        }
        final int _item_2;
        _item_2 = _cursor.getInt(_cursorIndexOfViewTimes);
        final int _item_3;
        _item_3 = _cursor.getInt(_cursorIndexOfUseTimes);
        final long _item_4;
        _item_4 = _cursor.getLong(_cursorIndexOfPinnedAt);
        final long _item_5;
        _item_5 = _cursor.getLong(_cursorIndexOfLastUsedAt);
        final String _item_6;
        if (_cursor.isNull(_cursorIndexOfTemp1Value)) {
          _item_6 = null;
        } else {
          _item_6 = _cursor.getString(_cursorIndexOfTemp1Value);
        }
        final String _item_7;
        if (_cursor.isNull(_cursorIndexOfTemp2Value)) {
          _item_7 = null;
        } else {
          _item_7 = _cursor.getString(_cursorIndexOfTemp2Value);
        }
        final FileLabelEntity _entity = new FileLabelEntity(_item,_item_1,_item_2,_item_3,_item_4,_item_5,_item_6,_item_7);
        _result.add(_entity);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Same IN-list shape as findByNames but over _id: ids [2, 7] become _id IN (?,?), null ids match
  // nothing, duplicates yield each row once and the result order is not the list order.
  @Override
  public List findByIds(final List<Long> ids) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM file_label WHERE _id IN (");
    final int _inputSize = ids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (Long _item : ids) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfEntityId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfLabelName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfViewTimes = CursorUtil.getColumnIndexOrThrow(_cursor, "view_count");
      final int _cursorIndexOfUseTimes = CursorUtil.getColumnIndexOrThrow(_cursor, "use_count");
      final int _cursorIndexOfPinnedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "pin_timestamp");
      final int _cursorIndexOfLastUsedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "last_used_time");
      final int _cursorIndexOfTemp1Value = CursorUtil.getColumnIndexOrThrow(_cursor, "temp1");
      final int _cursorIndexOfTemp2Value = CursorUtil.getColumnIndexOrThrow(_cursor, "temp2");
      final List _result = new ArrayList(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final long _item_1;
        _item_1 = _cursor.getLong(_cursorIndexOfEntityId);
        final String _item_2;
        if (_cursor.isNull(_cursorIndexOfLabelName)) {
          _item_2 = null;
        } else {
          _item_2 = _cursor.getString(_cursorIndexOfLabelName);
        }
        final int _item_3;
        _item_3 = _cursor.getInt(_cursorIndexOfViewTimes);
        final int _item_4;
        _item_4 = _cursor.getInt(_cursorIndexOfUseTimes);
        final long _item_5;
        _item_5 = _cursor.getLong(_cursorIndexOfPinnedAt);
        final long _item_6;
        _item_6 = _cursor.getLong(_cursorIndexOfLastUsedAt);
        final String _item_7;
        if (_cursor.isNull(_cursorIndexOfTemp1Value)) {
          _item_7 = null;
        } else {
          _item_7 = _cursor.getString(_cursorIndexOfTemp1Value);
        }
        final String _item_8;
        if (_cursor.isNull(_cursorIndexOfTemp2Value)) {
          _item_8 = null;
        } else {
          _item_8 = _cursor.getString(_cursorIndexOfTemp2Value);
        }
        final FileLabelEntity _entity = new FileLabelEntity(_item_1,_item_2,_item_3,_item_4,_item_5,_item_6,_item_7,_item_8);
        _result.add(_entity);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
