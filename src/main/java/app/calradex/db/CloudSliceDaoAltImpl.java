/*
 * Stores and reads CloudSliceFile rows through Room, where each row is addressed by file_task_id
 * and number. The constructor builds one insertion adapter and eight reusable SQL statements. Each
 * write method acquires its statement, binds arguments by position, runs it in its own
 * transaction, then releases it. Reads build a pooled RoomSQLiteQuery and copy cursor rows into
 * objects or a single int, closing the cursor before the transaction ends. Each overriding method
 * runs Room's assertNotSuspendingTransaction check, and the only state shared between calls is the
 * database and those compiled statements.
 */
package app.calradex.db;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps no per-call state in fields; concurrent callers share the statements below, and Room gives
 * out a fresh one when the cached statement is busy.
 */
public final class CloudSliceDaoAltImpl implements CloudSliceDao {
    /**
     * Database that every statement and query is compiled against and every transaction below is
     * opened on.
     */
    public final RoomDatabase database;

    /**
     * Writes whole CloudSliceFile objects with INSERT OR REPLACE, so a row that clashes on a key
     * or unique constraint is replaced instead of failing the insert.
     */
    public final EntityInsertionAdapter insertAdapter;

    /**
     * Sets status, error code and message of the slice matched by both task id and number.
     */
    public final SharedSQLiteStatement updateStatusAndErrorStatement;

    /**
     * Changes only the status of one slice, leaving its stored error code and message as they
     * were.
     */
    public final SharedSQLiteStatement updateStatusStatement;

    /**
     * Rewrites status and error fields for those slices of a task whose current status equals one
     * given value.
     */
    public final SharedSQLiteStatement updateStatusIfStatement;

    /**
     * Same rewrite, but a slice qualifies when its current status matches either of two given
     * values.
     */
    public final SharedSQLiteStatement updateStatusIfInStatement;

    /**
     * Rewrites status and error fields of every slice of a task, whatever its current status.
     */
    public final SharedSQLiteStatement updateStatusByTaskStatement;

    /**
     * Removes the single slice matched by task id and number.
     */
    public final SharedSQLiteStatement deleteByNumberStatement;

    /**
     * Removes all slices belonging to one task.
     */
    public final SharedSQLiteStatement deleteByTaskStatement;

    /**
     * Empties the CloudSliceFile table.
     */
    public final SharedSQLiteStatement deleteAllStatement;

    public CloudSliceDaoAltImpl(RoomDatabase database) {
        this.database = database;

        insertAdapter = new EntityInsertionAdapter<CloudSliceFile>(database) {
            
            @Override
            public void bind(SupportSQLiteStatement stmt, CloudSliceFile entity) {
                // Placeholders are positional, so bind indexes 1 to 7 must follow the column order
                // in createQuery; moving a column there without moving its bind puts values into
                // the wrong columns.
                stmt.bindLong(1, entity.getFileTaskId());
                stmt.bindLong(2, entity.getSliceSize());
                stmt.bindLong(3, entity.getSliceNumber());
                stmt.bindLong(4, entity.getChunkSize());
                stmt.bindLong(5, entity.getStatus());
                stmt.bindLong(6, entity.getErrorCode());
                // bindString cannot take null, so a missing message is stored as SQL NULL, which
                // querySlicesByTaskId reads back as null.
                if (entity.getErrorMsg() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, entity.getErrorMsg());
                }
            }
            
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `CloudSliceFile` (`file_task_id`,`size`,`number`,`chunk_size`,`status`,`error_code`,`error_msg`) VALUES (?,?,?,?,?,?,?)";
            }
        };
        updateStatusAndErrorStatement = new SharedSQLiteStatement(database) {
            
            @Override
            public String createQuery() {
                return "update CloudSliceFile set status=?, error_code=?, error_msg=? where file_task_id=? AND number=?";
            }
        };
        updateStatusStatement = new SharedSQLiteStatement(database) {
            
            @Override
            public String createQuery() {
                return "update CloudSliceFile set status=? where file_task_id=? AND number=?";
            }
        };
        updateStatusIfStatement = new SharedSQLiteStatement(database) {
            
            @Override
            public String createQuery() {
                return "update CloudSliceFile set status=?, error_code=?, error_msg=? where file_task_id=? AND status =?";
            }
        };
        updateStatusIfInStatement = new SharedSQLiteStatement(database) {
            
            @Override
            public String createQuery() {
                return "update CloudSliceFile set status=?, error_code=?, error_msg=? where file_task_id=? AND (status =? or status =?)";
            }
        };
        updateStatusByTaskStatement = new SharedSQLiteStatement(database) {
            
            @Override
            public String createQuery() {
                return "update CloudSliceFile set status=?, error_code=?, error_msg=? where file_task_id=?";
            }
        };
        deleteByNumberStatement = new SharedSQLiteStatement(database) {
            
            @Override
            public String createQuery() {
                return "delete from CloudSliceFile  where file_task_id=? AND number=?";
            }
        };
        deleteByTaskStatement = new SharedSQLiteStatement(database) {
            
            @Override
            public String createQuery() {
                return "delete from CloudSliceFile  where file_task_id=?";
            }
        };
        deleteAllStatement = new SharedSQLiteStatement(database) {
            
            @Override
            public String createQuery() {
                return "DELETE FROM CloudSliceFile";
            }
        };
    }

    /**
     * Returns the shared immutable empty list from Collections as a raw List; adding to it throws
     * UnsupportedOperationException.
     */
    public static List emptyList() {
        return Collections.emptyList();
    }

    @Override
    public void insertSlices(final List<CloudSliceFile> slices) {
        // Room guard that fails when a suspending transaction is active, because blocking DAO
        // calls like this one must not run inside it.
        database.assertNotSuspendingTransaction();
        // One transaction covers the whole list: if any row throws, endTransaction runs without
        // setTransactionSuccessful and rolls back every row of this call. Example: three slices
        // where the third insert fails leave none of the three stored.
        database.beginTransaction();
        try {
            insertAdapter.insert(slices);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public int updateSliceResult(final int status, final int errorCode, final String errorMsg, final long fileTaskId,
                                 final int sliceNumber) {
        database.assertNotSuspendingTransaction();
        // acquire returns the shared compiled statement, or a new one if another caller holds it;
        // release in the finally below must always follow.
        final SupportSQLiteStatement _stmt = updateStatusAndErrorStatement.acquire();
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
        // Arguments are bound before the transaction opens; executeUpdateDelete returns the number
        // of changed rows, so 0 means no slice has this task id and number.
        database.beginTransaction();
        try {
            final int _result = _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
            return _result;
        } finally {
            // endTransaction commits only if setTransactionSuccessful was reached; release comes
            // after it so the statement goes back even when execution throws.
            database.endTransaction();
            updateStatusAndErrorStatement.release(_stmt);
        }
    }

    @Override
    public int updateSliceStatus(final int status, final long fileTaskId, final int sliceNumber) {
        database.assertNotSuspendingTransaction();
        // Only status is rewritten, so an earlier error code and message stay on the row.
        final SupportSQLiteStatement _stmt = updateStatusStatement.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, status);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, fileTaskId);
        _argIndex = 3;
        _stmt.bindLong(_argIndex, sliceNumber);
        database.beginTransaction();
        try {
            final int _result = _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
            return _result;
        } finally {
            database.endTransaction();
            updateStatusStatement.release(_stmt);
        }
    }

    @Override
    public int updateStatusByTaskAndStatus(final int status, final int errorCode, final String errorMsg,
                                           final long fileTaskId, final int fileTaskStatus) {
        database.assertNotSuspendingTransaction();
        // Conditional update: only slices of the task whose status equals fileTaskStatus change.
        // Example: slices with statuses 1, 1 and 3 and fileTaskStatus 1 give a result of 2; the
        // slice at 3 is untouched.
        final SupportSQLiteStatement _stmt = updateStatusIfStatement.acquire();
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
        _stmt.bindLong(_argIndex, fileTaskStatus);
        database.beginTransaction();
        try {
            final int _result = _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
            return _result;
        } finally {
            database.endTransaction();
            updateStatusIfStatement.release(_stmt);
        }
    }

    @Override
    public int updateStatusByTaskAndStatuses(final int status, final int errorCode, final String errorMsg,
                                             final long fileTaskId, final int fileTaskStatus1,
                                             final int fileTaskStatus2) {
        database.assertNotSuspendingTransaction();
        // Either of two current statuses qualifies. Example: statuses 1, 2, 3, 2 with
        // fileTaskStatus1 = 1 and fileTaskStatus2 = 2 update three rows and return 3; passing the
        // same value twice acts like updateStatusByTaskAndStatus.
        final SupportSQLiteStatement _stmt = updateStatusIfInStatement.acquire();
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
        _stmt.bindLong(_argIndex, fileTaskStatus1);
        _argIndex = 6;
        _stmt.bindLong(_argIndex, fileTaskStatus2);
        database.beginTransaction();
        try {
            final int _result = _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
            return _result;
        } finally {
            database.endTransaction();
            updateStatusIfInStatement.release(_stmt);
        }
    }

    @Override
    public int updateAllSlicesByTask(final int status, final int errorCode, final String errorMsg,
                                     final long fileTaskId) {
        database.assertNotSuspendingTransaction();
        // No status filter applies, so every slice of the task is overwritten and the result
        // equals that task's slice count, 0 for a task with no rows.
        final SupportSQLiteStatement _stmt = updateStatusByTaskStatement.acquire();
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
        database.beginTransaction();
        try {
            final int _result = _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
            return _result;
        } finally {
            database.endTransaction();
            updateStatusByTaskStatement.release(_stmt);
        }
    }

    @Override
    public int deleteSlice(final long fileTaskId, final int sliceNumber) {
        database.assertNotSuspendingTransaction();
        // Deletes only rows matching both task id and number and returns how many were removed.
        final SupportSQLiteStatement _stmt = deleteByNumberStatement.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, fileTaskId);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, sliceNumber);
        database.beginTransaction();
        try {
            final int _result = _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
            return _result;
        } finally {
            database.endTransaction();
            deleteByNumberStatement.release(_stmt);
        }
    }

    @Override
    public int deleteByTaskId(final long fileTaskId) {
        database.assertNotSuspendingTransaction();
        // Deletes every slice of the task; a task with no rows returns 0 without error.
        final SupportSQLiteStatement _stmt = deleteByTaskStatement.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, fileTaskId);
        database.beginTransaction();
        try {
            final int _result = _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
            return _result;
        } finally {
            database.endTransaction();
            deleteByTaskStatement.release(_stmt);
        }
    }

    @Override
    public int deleteAll() {
        database.assertNotSuspendingTransaction();
        // Nothing to bind; the whole table is cleared and the removed row count returned.
        final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
        database.beginTransaction();
        try {
            final int _result = _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
            return _result;
        } finally {
            database.endTransaction();
            deleteAllStatement.release(_stmt);
        }
    }

    @Override
    public List<CloudSliceFile> querySlicesByTaskId(final long fileTaskId) {
        // Rows come back sorted by slice number ascending, so list order follows slice numbers,
        // not insertion order.
        final String _sql = "SELECT * FROM CloudSliceFile WHERE file_task_id=? ORDER BY number ASC";
        // Takes a pooled query sized for one argument; the inner finally releases it back to the
        // pool.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, fileTaskId);
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // Passing false reads the cursor directly instead of copying it first; it is closed in
            // the inner finally before the outer finally ends the transaction.
            final Cursor _cursor = DBUtil.query(database, _statement, false, null);
            try {
                // Column positions are looked up by name once before the loop, so mapping does not
                // depend on the column order SELECT * returns.
                final int _cursorIndexOfFileTaskId = CursorUtil.getColumnIndex(_cursor, "file_task_id");
                final int _cursorIndexOfSliceSize = CursorUtil.getColumnIndex(_cursor, "size");
                final int _cursorIndexOfSliceNumber = CursorUtil.getColumnIndex(_cursor, "number");
                final int _cursorIndexOfChunkSize = CursorUtil.getColumnIndex(_cursor, "chunk_size");
                final int _cursorIndexOfStatus = CursorUtil.getColumnIndex(_cursor, "status");
                final int _cursorIndexOfErrorCode = CursorUtil.getColumnIndex(_cursor, "error_code");
                final int _cursorIndexOfErrorMsg = CursorUtil.getColumnIndex(_cursor, "error_msg");
                // getCount sets the initial capacity; a task with no rows yields an empty list,
                // not null.
                final List<CloudSliceFile> _result = new ArrayList<CloudSliceFile>(_cursor.getCount());
                while (_cursor.moveToNext()) {
                    final long _tmpFileTaskId;
                    _tmpFileTaskId = _cursor.getLong(_cursorIndexOfFileTaskId);
                    final long _tmpSliceSize;
                    _tmpSliceSize = _cursor.getLong(_cursorIndexOfSliceSize);
                    final int _tmpSliceNumber;
                    _tmpSliceNumber = _cursor.getInt(_cursorIndexOfSliceNumber);
                    final long _tmpChunkSize;
                    _tmpChunkSize = _cursor.getLong(_cursorIndexOfChunkSize);
                    final CloudSliceFile _item;
                    // The constructor takes the task id, size, number and chunk size; status,
                    // error code and message are applied through setters afterwards.
                    _item = new CloudSliceFile(_tmpFileTaskId,_tmpSliceSize,_tmpSliceNumber,_tmpChunkSize);
                    final int _tmpStatus;
                    _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
                    _item.setStatus(_tmpStatus);
                    final int _tmpErrorCode;
                    _tmpErrorCode = _cursor.getInt(_cursorIndexOfErrorCode);
                    _item.setErrorCode(_tmpErrorCode);
                    final String _tmpErrorMsg;
                    // A NULL error_msg stays null instead of being read as a string.
                    if (_cursor.isNull(_cursorIndexOfErrorMsg)) {
                        _tmpErrorMsg = null;
                    } else {
                        _tmpErrorMsg = _cursor.getString(_cursorIndexOfErrorMsg);
                    }
                    _item.setErrorMsg(_tmpErrorMsg);
                    _result.add(_item);
                }
                // Marked successful only after every row is mapped; if mapping throws, the
                // transaction ends without success and the exception propagates.
                database.setTransactionSuccessful();
                return _result;
            } finally {
                _cursor.close();
                _statement.release();
            }
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public int getSliceStatus(final long fileTaskId, final int sliceNumber) {
        // Selects a single column, so the value is read from cursor index 0.
        final String _sql = "SELECT status FROM CloudSliceFile where file_task_id=? AND number=?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, fileTaskId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, sliceNumber);
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            final Cursor _cursor = DBUtil.query(database, _statement, false, null);
            try {
                final int _result;
                // A missing row yields 0, the same value as a stored status of 0, so the return
                // alone does not tell the two apart.
                if (_cursor.moveToFirst()) {
                    _result = _cursor.getInt(0);
                } else {
                    _result = 0;
                }
                database.setTransactionSuccessful();
                return _result;
            } finally {
                _cursor.close();
                _statement.release();
            }
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public int countSlices() {
        // COUNT(*) always returns exactly one row, so moveToFirst succeeds and an empty table
        // gives 0 from the count itself.
        final String _sql = "SELECT COUNT(*) FROM CloudSliceFile";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            final Cursor _cursor = DBUtil.query(database, _statement, false, null);
            try {
                final int _result;
                if (_cursor.moveToFirst()) {
                    _result = _cursor.getInt(0);
                } else {
                    _result = 0;
                }
                database.setTransactionSuccessful();
                return _result;
            } finally {
                _cursor.close();
                _statement.release();
            }
        } finally {
            database.endTransaction();
        }
    }
}
