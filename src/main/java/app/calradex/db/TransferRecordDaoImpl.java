/*
 * Keeps transfer records in the CloudTransferRecordEntity table through Room; each row holds a
 * key, a transfer type, a file size, a data value and success and fail counts. Rows are written
 * with an upsert, then refreshed in place by key and pruned by comparing their data column with a
 * bound. Reads rebuild each record through its six-argument constructor. Each call wraps its
 * single statement in its own transaction and returns the rows read or the number affected.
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class TransferRecordDaoImpl implements TransferRecordDao {
  public final RoomDatabase __db;

  /**
   * Compiles the upsert once and binds one record's public fields per insert.
   */
  public final EntityInsertionAdapter<TransferRecord> __insertionAdapterOfTransferRecord;

  /**
   * Each shared statement is acquired, bound, run in a transaction and released in finally;
   * skipping the release leaves it locked, and later calls compile a new copy.
   */
  public final SharedSQLiteStatement __updateRecordQuery;

  public final SharedSQLiteStatement __deleteBeforeQuery;

  public final SharedSQLiteStatement __deleteAllQuery;

  public TransferRecordDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTransferRecord = new EntityInsertionAdapter<TransferRecord>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE: a record clashing with a stored row on a unique key replaces that row whole,
        // counts included.
        return "INSERT OR REPLACE INTO `CloudTransferRecordEntity` (`_key`,`transfer_type`,`file_size`,`data`,`success_count`,`fail_count`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TransferRecord value) {
        // Fields are bound in the column order of createQuery; a null key goes in as SQL NULL.
        if (value.key == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.key);
        }
        stmt.bindLong(2, value.transferType);
        stmt.bindLong(3, value.fileSize);
        stmt.bindLong(4, value.data);
        stmt.bindLong(5, value.successCount);
        stmt.bindLong(6, value.failCount);
      }
    };
    this.__updateRecordQuery = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // transfer_type and file_size are not touched by this update.
        return "UPDATE CloudTransferRecordEntity SET data=?, success_count=?, fail_count=? WHERE _key=? ";
      }
    };
    this.__deleteBeforeQuery = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM CloudTransferRecordEntity WHERE data < ? ";
      }
    };
    this.__deleteAllQuery = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM CloudTransferRecordEntity";
      }
    };
  }

  // This DAO needs no type converters.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insert(TransferRecord record) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfTransferRecord.insert(record);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateRecord(final long data, final int successCount, final int failCount,
      final String key) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __updateRecordQuery.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, data);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, successCount);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, failCount);
    _argIndex = 4;
    if (key == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, key);
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __updateRecordQuery.release(_stmt);
    }
  }

  @Override
  public int deleteBefore(final long data) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __deleteBeforeQuery.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, data);
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __deleteBeforeQuery.release(_stmt);
    }
  }

  @Override
  public int deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __deleteAllQuery.acquire();
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __deleteAllQuery.release(_stmt);
    }
  }

  @Override
  public List<TransferRecord> findByKey(final String key) {
    final String _sql = "SELECT * FROM CloudTransferRecordEntity WHERE _key=? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
        // Columns are resolved by name, so a missing column throws instead of shifting values into
        // the wrong fields.
        final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "_key");
        final int _cursorIndexOfTransferType = CursorUtil.getColumnIndexOrThrow(_cursor, "transfer_type");
        final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
        final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
        final int _cursorIndexOfSuccessCount = CursorUtil.getColumnIndexOrThrow(_cursor, "success_count");
        final int _cursorIndexOfFailCount = CursorUtil.getColumnIndexOrThrow(_cursor, "fail_count");
        // Presized to the cursor's row count so the list does not regrow while filling.
        final List<TransferRecord> _result = new ArrayList<TransferRecord>(_cursor.getCount());
        while (_cursor.moveToNext()) {
          final TransferRecord _item;
          final String _tmpKey;
          // key is the only column read as nullable; the numeric columns use getInt or getLong,
          // which give 0 for a stored NULL.
          if (_cursor.isNull(_cursorIndexOfKey)) {
            _tmpKey = null;
          } else {
            _tmpKey = _cursor.getString(_cursorIndexOfKey);
          }
          final int _tmpTransferType;
          _tmpTransferType = _cursor.getInt(_cursorIndexOfTransferType);
          final long _tmpFileSize;
          _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
          final long _tmpData;
          _tmpData = _cursor.getLong(_cursorIndexOfData);
          final int _tmpSuccessCount;
          _tmpSuccessCount = _cursor.getInt(_cursorIndexOfSuccessCount);
          final int _tmpFailCount;
          _tmpFailCount = _cursor.getInt(_cursorIndexOfFailCount);
          _item = new TransferRecord(_tmpKey,_tmpTransferType,_tmpFileSize,_tmpData,_tmpSuccessCount,_tmpFailCount);
          _result.add(_item);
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
