/*
 * Implements the questionnaire DAO on a Room database. An insertion adapter writes whole
 * Questionnaire rows with INSERT OR REPLACE. Two shared prepared statements delete rows by service
 * id or clear the table, and a statement built on each call deletes the rows whose service id is
 * outside a given list. Reads return only the rows that hold the smallest sort value, newest
 * timestamp first, either once on the calling thread or as a Flow that runs the query again
 * whenever the questionnaires table changes. Each write runs in its own transaction.
 */
package com.oplus.questionnaire.data.local;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import com.oplus.questionnaire.data.entity.Questionnaire;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import kotlinx.coroutines.flow.Flow;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class QuestionnaireDao_Impl implements QuestionnaireDao {
  /**
   * Database shared by the insertion adapter, both shared statements and every query. All of them
   * open their transactions and cursors through it.
   */
  private final RoomDatabase __db;

  /**
   * Binds one Questionnaire to the seven placeholders of the insert. It is used for single rows
   * and for whole lists.
   */
  private final EntityInsertionAdapter<Questionnaire> __insertionAdapterOfQuestionnaire;

  /**
   * Compiled once and handed out through acquire/release, so repeated deletes reuse the same
   * statement instead of compiling it again.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByServiceId;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public QuestionnaireDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfQuestionnaire = new EntityInsertionAdapter<Questionnaire>(__db) {
      @Override
      public String createQuery() {
        // Placeholder order must match the column list and the indexes used in bind below. A row
        // that clashes with an existing key replaces that row instead of failing.
        return "INSERT OR REPLACE INTO `questionnaires` (`serviceId`,`moduleId`,`timestamp`,`version`,`sort`,`content`,`type`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final Questionnaire value) {
        // Primitive fields (serviceId, version, sort, type) are bound as longs. The nullable
        // string fields are checked first and written as SQL NULL when absent.
        statement.bindLong(1, value.getServiceId());
        if (value.getModuleId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getModuleId());
        }
        if (value.getTimestamp() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getTimestamp());
        }
        statement.bindLong(4, value.getVersion());
        statement.bindLong(5, value.getSort());
        if (value.getContent() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, value.getContent());
        }
        statement.bindLong(7, value.getType());
      }
    };
    this.__preparedStmtOfDeleteByServiceId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM questionnaires WHERE serviceId = ?";
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM questionnaires";
      }
    };
  }

  /**
   * The mapped columns are plain ints and strings, so no type converters are required.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public long[] insertQuestionnaireList(final List<Questionnaire> questionnaireList) {
    // Rejects a blocking call made from inside a coroutine transaction. Each other write and the
    // one-shot read make the same check.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Inserts the list inside one transaction and returns one row id per element, in input
      // order. For example, three items give an array of three ids. If any insert throws,
      // setTransactionSuccessful is skipped and endTransaction rolls back every insert.
      final long[] _result = __insertionAdapterOfQuestionnaire.insertAndReturnIdsArray(questionnaireList);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteQuestionnaireByServiceId(final int serviceId) {
    __db.assertNotSuspendingTransaction();
    // The statement is taken before the transaction starts. The finally block hands it back even
    // when the delete throws, so the shared statement is never left checked out.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByServiceId.acquire();
    _stmt.bindLong(1, serviceId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByServiceId.release(_stmt);
    }
  }

  @Override
  public void deleteAllQuestionnaire() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  /**
   * Builds "NOT IN (?,?,…)" with one placeholder per list element. For example, [4, 7] gives
   * "DELETE FROM questionnaires WHERE serviceId NOT IN (?,?)". An empty list appends no
   * placeholders and yields "NOT IN ()".
   */
  @Override
  public void deleteQuestionnaireNotInServiceIdList(final List<Integer> serviceIdList) {
    __db.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM questionnaires WHERE serviceId NOT IN (");
    final int _inputSize = serviceIdList.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // Compiled fresh on each call because the number of placeholders changes with the list size,
    // so the statement cannot be shared.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (Integer _item : serviceIdList) {
      // A null element is bound as SQL NULL. Under SQL's three-valued logic, NOT IN over a list
      // that holds NULL is never true, so no row is deleted.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Questionnaire> getQuestionnaireNeedToShow() {
    // The subquery finds the smallest sort value, and every row that ties on it is returned. With
    // sorts 2, 1, 1 the two rows with sort 1 come back. Timestamp is a text column, so ORDER BY
    // compares it as text. On an empty table MIN gives NULL, nothing matches, and the list is
    // empty.
    final String _sql = "SELECT * FROM questionnaires WHERE sort = (SELECT MIN(sort) FROM questionnaires) ORDER BY timestamp DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Runs the query directly, with no cursor copy and no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Because the query uses SELECT *, each column is looked up by name. A missing column throws
      // instead of reading the wrong index.
      final int _cursorIndexOfServiceId = CursorUtil.getColumnIndexOrThrow(_cursor, "serviceId");
      final int _cursorIndexOfModuleId = CursorUtil.getColumnIndexOrThrow(_cursor, "moduleId");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfSort = CursorUtil.getColumnIndexOrThrow(_cursor, "sort");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      // Pre-sized to the cursor's row count so the loop never grows the list.
      final List<Questionnaire> _result = new ArrayList<Questionnaire>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Questionnaire _item;
        final int _tmpServiceId;
        _tmpServiceId = _cursor.getInt(_cursorIndexOfServiceId);
        final String _tmpModuleId;
        // A NULL string column becomes a Java null, matching the nullable fields the insert binds.
        if (_cursor.isNull(_cursorIndexOfModuleId)) {
          _tmpModuleId = null;
        } else {
          _tmpModuleId = _cursor.getString(_cursorIndexOfModuleId);
        }
        final String _tmpTimestamp;
        if (_cursor.isNull(_cursorIndexOfTimestamp)) {
          _tmpTimestamp = null;
        } else {
          _tmpTimestamp = _cursor.getString(_cursorIndexOfTimestamp);
        }
        final int _tmpVersion;
        _tmpVersion = _cursor.getInt(_cursorIndexOfVersion);
        final int _tmpSort;
        _tmpSort = _cursor.getInt(_cursorIndexOfSort);
        final String _tmpContent;
        if (_cursor.isNull(_cursorIndexOfContent)) {
          _tmpContent = null;
        } else {
          _tmpContent = _cursor.getString(_cursorIndexOfContent);
        }
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _item = new Questionnaire(_tmpServiceId,_tmpModuleId,_tmpTimestamp,_tmpVersion,_tmpSort,_tmpContent,_tmpType);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closes the cursor and returns the query object to its pool, even when building a row
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Flow<List<Questionnaire>> getQuestionnaireNeedToShowFlow() {
    final String _sql = "SELECT * FROM questionnaires WHERE sort = (SELECT MIN(sort) FROM questionnaires) ORDER BY timestamp DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Watches the questionnaires table and runs the callable again after each change to it,
    // emitting a new list each time. The false flag means the query is not wrapped in a
    // transaction.
    return CoroutinesRoom.createFlow(__db, false, new String[]{"questionnaires"}, new Callable<List<Questionnaire>>() {
      @Override
      public List<Questionnaire> call() {
        // Each run opens and closes its own cursor but keeps the same query object, because the
        // Flow reuses it on every emission.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfServiceId = CursorUtil.getColumnIndexOrThrow(_cursor, "serviceId");
          final int _cursorIndexOfModuleId = CursorUtil.getColumnIndexOrThrow(_cursor, "moduleId");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
          final int _cursorIndexOfSort = CursorUtil.getColumnIndexOrThrow(_cursor, "sort");
          final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final List<Questionnaire> _result = new ArrayList<Questionnaire>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Questionnaire _item;
            final int _tmpServiceId;
            _tmpServiceId = _cursor.getInt(_cursorIndexOfServiceId);
            final String _tmpModuleId;
            if (_cursor.isNull(_cursorIndexOfModuleId)) {
              _tmpModuleId = null;
            } else {
              _tmpModuleId = _cursor.getString(_cursorIndexOfModuleId);
            }
            final String _tmpTimestamp;
            if (_cursor.isNull(_cursorIndexOfTimestamp)) {
              _tmpTimestamp = null;
            } else {
              _tmpTimestamp = _cursor.getString(_cursorIndexOfTimestamp);
            }
            final int _tmpVersion;
            _tmpVersion = _cursor.getInt(_cursorIndexOfVersion);
            final int _tmpSort;
            _tmpSort = _cursor.getInt(_cursorIndexOfSort);
            final String _tmpContent;
            if (_cursor.isNull(_cursorIndexOfContent)) {
              _tmpContent = null;
            } else {
              _tmpContent = _cursor.getString(_cursorIndexOfContent);
            }
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            _item = new Questionnaire(_tmpServiceId,_tmpModuleId,_tmpTimestamp,_tmpVersion,_tmpSort,_tmpContent,_tmpType);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        // The shared query is released only when the callable itself is finalized, since it must
        // outlive every emission.
        _statement.release();
      }
    });
  }
}
