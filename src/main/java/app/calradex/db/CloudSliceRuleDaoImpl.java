/*
 * Persists and reads rows of the CloudSliceRule table through Room; each row holds a rule id, a
 * small-file threshold, an encryption flag, a large-file rules text and a time. Inserts never
 * overwrite a stored row, so the first copy of a rule stays. Both reads return at most one rule,
 * picked by id or by the highest ROWID, and map its columns onto the object through setters. Every
 * method runs its SQL in its own transaction, and none may run inside a suspending Room
 * transaction.
 */
package app.calradex.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.heytap.cloudkit.libcommon.db.io.CloudSliceRule;

import java.util.Collections;
import java.util.List;

public final class CloudSliceRuleDaoImpl implements CloudSliceRuleDao {
  public final RoomDatabase __db;

  /**
   * Uses INSERT OR IGNORE, so insertAndReturnId yields the new rowid, or -1 on Android when a
   * conflicting row already exists and nothing is written.
   */
  public final EntityInsertionAdapter<CloudSliceRule> __insertionAdapterOfCloudSliceRule;

  /**
   * Reusable DELETE statement; deleteAll acquires it and releases it in finally.
   */
  public final SharedSQLiteStatement deleteAllQuery;

  public CloudSliceRuleDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCloudSliceRule = new EntityInsertionAdapter<CloudSliceRule>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `CloudSliceRule` (`rule_id`,`small_file_threshold`,`enable_encryption`,`large_file_rules`,`time`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CloudSliceRule value) {
        // Rule id and rules text may be null and go in as SQL NULL; the other three values are
        // always bound as integers.
        if (value.getRuleId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getRuleId());
        }
        stmt.bindLong(2, value.getSmallFileThreshold());
        final int _tmp;
        // The flag is stored as 1 or 0; reading treats any nonzero value as true.
        _tmp = value.isEnableEncryption() ? 1 : 0;
        stmt.bindLong(3, _tmp);
        if (value.getLargeFileRulesJson() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getLargeFileRulesJson());
        }
        stmt.bindLong(5, value.getTime());
      }
    };
    this.deleteAllQuery = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM CloudSliceRule";
      }
    };
  }

  // This DAO needs no type converters.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public long insert(CloudSliceRule rule) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Single insert wrapped in a transaction so the returned id belongs to a committed row.
      final long _result = __insertionAdapterOfCloudSliceRule.insertAndReturnId(rule);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = deleteAllQuery.acquire();
    __db.beginTransaction();
    try {
      // The removed-row count is dropped, so callers cannot learn how many rules were deleted.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      deleteAllQuery.release(_stmt);
    }
  }

  @Override
  public CloudSliceRule findRuleById(String id) {
    // A null id is bound as NULL, and rule_id = NULL is never true in SQL, so that call always
    // returns null; otherwise the first matching row is mapped, or null when none matches.
    final String _sql = "SELECT * FROM CloudSliceRule WHERE rule_id = (?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
        // Columns are resolved by name; getColumnIndexOrThrow fails at once if the table lacks
        // one.
        final int _cursorIndexOfRuleId = CursorUtil.getColumnIndexOrThrow(_cursor, "rule_id");
        final int _cursorIndexOfSmallFileThreshold = CursorUtil.getColumnIndexOrThrow(_cursor, "small_file_threshold");
        final int _cursorIndexOfEnableEncryption = CursorUtil.getColumnIndexOrThrow(_cursor, "enable_encryption");
        final int _cursorIndexOfLargeFileRulesJson = CursorUtil.getColumnIndexOrThrow(_cursor, "large_file_rules");
        final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
        final CloudSliceRule _result;
        if (_cursor.moveToFirst()) {
          _result = new CloudSliceRule();
          final String _tmpRuleId;
          if (_cursor.isNull(_cursorIndexOfRuleId)) {
            _tmpRuleId = null;
          } else {
            _tmpRuleId = _cursor.getString(_cursorIndexOfRuleId);
          }
          // rule_id and large_file_rules are read as nullable, while threshold and time are read
          // as plain longs, so a stored NULL there becomes 0.
          _result.setRuleId(_tmpRuleId);
          final long _tmpSmallFileThreshold;
          _tmpSmallFileThreshold = _cursor.getLong(_cursorIndexOfSmallFileThreshold);
          _result.setSmallFileThreshold(_tmpSmallFileThreshold);
          final boolean _tmpEnableEncryption;
          final int _tmp;
          _tmp = _cursor.getInt(_cursorIndexOfEnableEncryption);
          _tmpEnableEncryption = _tmp != 0;
          _result.setEnableEncryption(_tmpEnableEncryption);
          final String _tmpLargeFileRulesJson;
          if (_cursor.isNull(_cursorIndexOfLargeFileRulesJson)) {
            _tmpLargeFileRulesJson = null;
          } else {
            _tmpLargeFileRulesJson = _cursor.getString(_cursorIndexOfLargeFileRulesJson);
          }
          _result.setLargeFileRulesJson(_tmpLargeFileRulesJson);
          final long _tmpTime;
          _tmpTime = _cursor.getLong(_cursorIndexOfTime);
          _result.setTime(_tmpTime);
        } else {
          _result = null;
        }
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public CloudSliceRule getLatestRule() {
    // Picks the row with the largest ROWID, not the largest time value; returns null when the
    // table is empty.
    final String _sql = "SELECT * FROM CloudSliceRule  ORDER BY ROWID DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
        // Mapping matches findRuleById field by field, so a column change must be made in both
        // methods.
        final int _cursorIndexOfRuleId = CursorUtil.getColumnIndexOrThrow(_cursor, "rule_id");
        final int _cursorIndexOfSmallFileThreshold = CursorUtil.getColumnIndexOrThrow(_cursor, "small_file_threshold");
        final int _cursorIndexOfEnableEncryption = CursorUtil.getColumnIndexOrThrow(_cursor, "enable_encryption");
        final int _cursorIndexOfLargeFileRulesJson = CursorUtil.getColumnIndexOrThrow(_cursor, "large_file_rules");
        final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
        final CloudSliceRule _result;
        if (_cursor.moveToFirst()) {
          _result = new CloudSliceRule();
          final String _tmpRuleId;
          if (_cursor.isNull(_cursorIndexOfRuleId)) {
            _tmpRuleId = null;
          } else {
            _tmpRuleId = _cursor.getString(_cursorIndexOfRuleId);
          }
          _result.setRuleId(_tmpRuleId);
          final long _tmpSmallFileThreshold;
          _tmpSmallFileThreshold = _cursor.getLong(_cursorIndexOfSmallFileThreshold);
          _result.setSmallFileThreshold(_tmpSmallFileThreshold);
          final boolean _tmpEnableEncryption;
          final int _tmp;
          _tmp = _cursor.getInt(_cursorIndexOfEnableEncryption);
          _tmpEnableEncryption = _tmp != 0;
          _result.setEnableEncryption(_tmpEnableEncryption);
          final String _tmpLargeFileRulesJson;
          if (_cursor.isNull(_cursorIndexOfLargeFileRulesJson)) {
            _tmpLargeFileRulesJson = null;
          } else {
            _tmpLargeFileRulesJson = _cursor.getString(_cursorIndexOfLargeFileRulesJson);
          }
          _result.setLargeFileRulesJson(_tmpLargeFileRulesJson);
          final long _tmpTime;
          _tmpTime = _cursor.getLong(_cursorIndexOfTime);
          _result.setTime(_tmpTime);
        } else {
          _result = null;
        }
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }
}
