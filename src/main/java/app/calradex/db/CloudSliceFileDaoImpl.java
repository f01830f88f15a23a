/*
 * Stores and tracks per-slice rows of the CloudSliceFile table on top of a Room database, where a
 * row is picked by a file task id and a slice number. The constructor builds one upsert adapter
 * and eight reusable statements. Each public method binds its arguments, runs its SQL in its own
 * transaction and returns the rows read or the number of rows changed. A caller can insert a
 * task's slices, move their status and error fields one slice at a time or for the whole task, and
 * then delete them. Every method is blocking and refuses to run inside a suspending Room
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class CloudSliceFileDaoImpl implements CloudSliceFileDao {
  /**
   * Database that every method opens its transaction on; it also owns the statements built below.
   */
  public final RoomDatabase __db;

  /**
   * Compiles the upsert once; insert(list) reuses that compiled statement for every element of the
   * list.
   */
  public final EntityInsertionAdapter<CloudSliceFile> __insertionAdapterOfCloudSliceFile;

  /**
   * Each shared statement below holds one compiled SQL string. acquire lends it out and release
   * returns it, so every method must release what it acquired, or later calls compile a fresh copy
   * each time.
   */
  public final SharedSQLiteStatement __updateStatusErrorByNumber;

  public final SharedSQLiteStatement __updateStatusByNumber;

  public final SharedSQLiteStatement __updateStatusErrorByStatus;

  public final SharedSQLiteStatement __updateStatusErrorByStatuses;

  public final SharedSQLiteStatement __updateStatusErrorByTask;

  public final SharedSQLiteStatement __deleteByNumber;

  public final SharedSQLiteStatement __deleteByTask;

  public final SharedSQLiteStatement __deleteAll;

  public CloudSliceFileDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCloudSliceFile = new EntityInsertionAdapter<CloudSliceFile>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE deletes any stored row that clashes with the new one on a unique key before
        // inserting, so re-inserting a slice resets its status and error fields to the values in
        // the new object.
        return "INSERT OR REPLACE INTO `CloudSliceFile` (`file_task_id`,`size`,`number`,`chunk_size`,`status`,`error_code`,`error_msg`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CloudSliceFile value) {
        stmt.bindLong(1, value.getFileTaskId());
        stmt.bindLong(2, value.getSliceSize());
        stmt.bindLong(3, value.getSliceNumber());
        stmt.bindLong(4, value.getChunkSize());
        stmt.bindLong(5, value.getStatus());
        stmt.bindLong(6, value.getErrorCode());
        if (value.getErrorMsg() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getErrorMsg());
        }
      }
    };
    this.__updateStatusErrorByNumber = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Writes the outcome of one slice; the task id and number together pick the row.
        final String _query = "update CloudSliceFile set status=?, error_code=?, error_msg=? where file_task_id=? AND number=?";
        return _query;
      }
    };
    this.__updateStatusByNumber = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Changes status alone, so error_code and error_msg keep whatever they held before.
        final String _query = "update CloudSliceFile set status=? where file_task_id=? AND number=?";
        return _query;
      }
    };
    this.__updateStatusErrorByStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Moves only the task's slices that are still in one given status and leaves all others
        // untouched.
        final String _query = "update CloudSliceFile set status=?, error_code=?, error_msg=? where file_task_id=? AND status =?";
        return _query;
      }
    };
    this.__updateStatusErrorByStatuses = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Same as the single-status form but matches either of two source statuses; passing one
        // value twice behaves exactly like that form.
        final String _query = "update CloudSliceFile set status=?, error_code=?, error_msg=? where file_task_id=? AND (status =? or status =?)";
        return _query;
      }
    };
    this.__updateStatusErrorByTask = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Overwrites status and error fields of every slice of the task, whatever their current
        // status.
        final String _query = "update CloudSliceFile set status=?, error_code=?, error_msg=? where file_task_id=?";
        return _query;
      }
    };
    this.__deleteByNumber = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from CloudSliceFile  where file_task_id=? AND number=?";
        return _query;
      }
    };
    this.__deleteByTask = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from CloudSliceFile  where file_task_id=?";
        return _query;
      }
    };
    this.__deleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM CloudSliceFile";
        return _query;
      }
    };
  }

  // This DAO needs no type converters.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public int countSlices() {
    // COUNT(*) always yields one row, so the 0 branch is only a fallback; the count spans the
    // slices of all tasks, not one task.
    final String _sql = "SELECT COUNT(*) FROM CloudSliceFile";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The read runs in a transaction; setTransactionSuccessful only marks the commit, and
    // endTransaction in the outer finally closes the transaction even when the query throws.
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
        final int _result;
        if (_cursor.moveToFirst()) {
          _result = _cursor.getInt(0);
        } else {
          _result = 0;
        }
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        // Cursor and query are released before the transaction ends; release hands the query
        // object back to Room's pool for reuse.
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertSlices(List<CloudSliceFile> slices) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfCloudSliceFile.insert(slices);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateAllSlicesByTask(final int destStatus, final int errorCode, final String errorMsg,
      final long fileTaskId) {
    __db.assertNotSuspendingTransaction();
    // Arguments are bound before the transaction begins, and the statement is released only after
    // endTransaction, inside finally.
    final SupportSQLiteStatement _stmt = __updateStatusErrorByTask.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, destStatus);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, errorCode);
    _argIndex = 3;
    // A null message stores SQL NULL in error_msg, clearing any earlier text.
    if (errorMsg == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, errorMsg);
    }
    _argIndex = 4;
    _stmt.bindLong(_argIndex, fileTaskId);
    __db.beginTransaction();
    try {
      // Returns the number of rows changed, 0 when the task has no slices.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __updateStatusErrorByTask.release(_stmt);
    }
  }

  @Override
  public int updateStatusByTaskAndStatuses(final int destStatus, final int errorCode,
      final String errorMsg, final long fileTaskId, final int srcStatus1, final int srcStatus2) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __updateStatusErrorByStatuses.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, destStatus);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, errorCode);
    _argIndex = 3;
    if (errorMsg == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, errorMsg);
    }
    _argIndex = 4;
    _stmt.bindLong(_argIndex, fileTaskId);
    _argIndex = 5;
    _stmt.bindLong(_argIndex, srcStatus1);
    _argIndex = 6;
    _stmt.bindLong(_argIndex, srcStatus2);
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __updateStatusErrorByStatuses.release(_stmt);
    }
  }

  @Override
  public int updateStatusByTaskAndStatus(final int destStatus, final int errorCode,
      final String errorMsg, final long fileTaskId, final int srcStatus) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __updateStatusErrorByStatus.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, destStatus);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, errorCode);
    _argIndex = 3;
    if (errorMsg == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, errorMsg);
    }
    _argIndex = 4;
    _stmt.bindLong(_argIndex, fileTaskId);
    _argIndex = 5;
    _stmt.bindLong(_argIndex, srcStatus);
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __updateStatusErrorByStatus.release(_stmt);
    }
  }

  @Override
  public int updateSliceResult(final int status, final int errorCode, final String errorMsg,
      final long fileTaskId, final int sliceNumber) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __updateStatusErrorByNumber.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, status);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, errorCode);
    _argIndex = 3;
    if (errorMsg == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, errorMsg);
    }
    _argIndex = 4;
    _stmt.bindLong(_argIndex, fileTaskId);
    _argIndex = 5;
    _stmt.bindLong(_argIndex, sliceNumber);
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __updateStatusErrorByNumber.release(_stmt);
    }
  }

  @Override
  public int updateSliceStatus(final int status, final long fileTaskId, final int sliceNumber) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __updateStatusByNumber.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, status);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, fileTaskId);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, sliceNumber);
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __updateStatusByNumber.release(_stmt);
    }
  }

  @Override
  public int deleteSlice(final long fileTaskId, final int sliceNumber) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __deleteByNumber.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, fileTaskId);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, sliceNumber);
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __deleteByNumber.release(_stmt);
    }
  }

  @Override
  public int deleteByTaskId(final long fileTaskId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __deleteByTask.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, fileTaskId);
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __deleteByTask.release(_stmt);
    }
  }

  @Override
  public int deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __deleteAll.acquire();
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __deleteAll.release(_stmt);
    }
  }

  @Override
  public List<CloudSliceFile> querySlicesByTaskId(final long fileTaskId) {
    // Rows come back sorted by slice number ascending; a task with no slices gives an empty list.
    final String _sql = "SELECT * FROM CloudSliceFile WHERE file_task_id=? ORDER BY number ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, fileTaskId);
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
        // Column positions are resolved by name because SELECT * follows the table's column order;
        // a missing column throws here instead of reading the wrong field.
        final int _cursorIndexOfFileTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "file_task_id");
        final int _cursorIndexOfSliceSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
        final int _cursorIndexOfSliceNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
        final int _cursorIndexOfChunkSize = CursorUtil.getColumnIndexOrThrow(_cursor, "chunk_size");
        final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
        final int _cursorIndexOfErrorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "error_code");
        final int _cursorIndexOfErrorMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "error_msg");
        // Presized to the cursor's row count so the list does not regrow while filling.
        final List<CloudSliceFile> _result = new ArrayList<CloudSliceFile>(_cursor.getCount());
        while (_cursor.moveToNext()) {
          final CloudSliceFile _item;
          final long _tmpFileTaskId;
          _tmpFileTaskId = _cursor.getLong(_cursorIndexOfFileTaskId);
          final long _tmpSliceSize;
          _tmpSliceSize = _cursor.getLong(_cursorIndexOfSliceSize);
          final int _tmpSliceNumber;
          _tmpSliceNumber = _cursor.getInt(_cursorIndexOfSliceNumber);
          final long _tmpChunkSize;
          _tmpChunkSize = _cursor.getLong(_cursorIndexOfChunkSize);
          // The constructor takes the four sizing fields; status, error code and message are
          // applied afterwards through setters.
          _item = new CloudSliceFile(_tmpFileTaskId,_tmpSliceSize,_tmpSliceNumber,_tmpChunkSize);
          final int _tmpStatus;
          _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
          _item.setStatus(_tmpStatus);
          final int _tmpErrorCode;
          _tmpErrorCode = _cursor.getInt(_cursorIndexOfErrorCode);
          _item.setErrorCode(_tmpErrorCode);
          final String _tmpErrorMsg;
          // error_msg is the only column read as nullable; isNull keeps a stored NULL as null in
          // the object.
          if (_cursor.isNull(_cursorIndexOfErrorMsg)) {
            _tmpErrorMsg = null;
          } else {
            _tmpErrorMsg = _cursor.getString(_cursorIndexOfErrorMsg);
          }
          _item.setErrorMsg(_tmpErrorMsg);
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

  @Override
  public int getSliceStatus(final long fileTaskId, final int sliceNumber) {
    // Returns 0 both when the slice's status is 0 and when no row matches, so this value alone
    // cannot tell the two apart; with several matching rows the first one read is used.
    final String _sql = "SELECT status FROM CloudSliceFile where file_task_id=? AND number=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, fileTaskId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, sliceNumber);
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
        final int _result;
        if (_cursor.moveToFirst()) {
          _result = _cursor.getInt(0);
        } else {
          _result = 0;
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
