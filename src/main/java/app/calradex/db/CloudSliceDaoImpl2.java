/*
 * Persists CloudSliceFile rows with Room, addressing each row by file_task_id and number. The
 * constructor prepares an insertion adapter and eight shared statements for updates and deletes.
 * Write methods acquire a statement, fill its placeholders in order, execute it inside a
 * transaction that wraps only that call, and return the changed-row count. Query methods bind a
 * pooled RoomSQLiteQuery, map cursor rows to objects or one int, and release the cursor and query
 * before closing their transaction. Each overriding method runs Room's
 * assertNotSuspendingTransaction check, and the only state held between calls is the database and
 * the compiled statements.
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
 * The fields are final and set once in the constructor; callers on different threads share the
 * same statement objects.
 */
public final class CloudSliceDaoImpl2 implements CloudSliceDao {
    /**
     * Database passed to the constructor; all adapters, statements and transactions use it.
     */
    public final RoomDatabase database;

    /**
     * Inserts complete CloudSliceFile objects; INSERT OR REPLACE makes a conflicting row be
     * replaced rather than raising a constraint error.
     */
    public final EntityInsertionAdapter insertAdapter;

    /**
     * Updates status, error code and message for one slice selected by task id and number.
     */
    public final SharedSQLiteStatement updateStatusAndErrorStatement;

    /**
     * Updates status alone for one slice; error columns keep their stored values.
     */
    public final SharedSQLiteStatement updateStatusStatement;

    /**
     * Updates status and error columns for a task's slices whose status currently equals one
     * value.
     */
    public final SharedSQLiteStatement updateStatusIfStatement;

    /**
     * Like the previous statement, but matches slices whose status equals either of two values.
     */
    public final SharedSQLiteStatement updateStatusIfInStatement;

    /**
     * Updates status and error columns for every slice of a task with no status condition.
     */
    public final SharedSQLiteStatement updateStatusByTaskStatement;

    /**
     * Deletes one slice selected by task id and number.
     */
    public final SharedSQLiteStatement deleteByNumberStatement;

    /**
     * Deletes every slice belonging to a task.
     */
    public final SharedSQLiteStatement deleteByTaskStatement;

    /**
     * Deletes all rows of CloudSliceFile.
     */
    public final SharedSQLiteStatement deleteAllStatement;

    /**
     * Every adapter and statement below is created against __db and compiles its SQL when first
     * acquired, not here.
     */
    public CloudSliceDaoImpl2(RoomDatabase __db) {
        database = __db;

        this.insertAdapter = new EntityInsertionAdapter<CloudSliceFile>(__db) {
            
            @Override
            public void bind(SupportSQLiteStatement statement, CloudSliceFile entity) {
                // Bind positions 1 to 7 line up with the column list in createQuery; changing one
                // without the other shifts values into the wrong columns.
                statement.bindLong(1, entity.getFileTaskId());
                statement.bindLong(2, entity.getSliceSize());
                statement.bindLong(3, entity.getSliceNumber());
                statement.bindLong(4, entity.getChunkSize());
                statement.bindLong(5, entity.getStatus());
                statement.bindLong(6, entity.getErrorCode());
                // A null message is bound with bindNull because bindString rejects null; the
                // column then holds SQL NULL.
                if (entity.getErrorMsg() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, entity.getErrorMsg());
                }
            }
            
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `CloudSliceFile` (`file_task_id`,`size`,`number`,`chunk_size`,`status`,`error_code`,`error_msg`) VALUES (?,?,?,?,?,?,?)";
            }
        };
        this.updateStatusAndErrorStatement = new SharedSQLiteStatement(__db) {
            
            @Override
            public String createQuery() {
                return "update CloudSliceFile set status=?, error_code=?, error_msg=? where file_task_id=? AND number=?";
            }
        };
        this.updateStatusStatement = new SharedSQLiteStatement(__db) {
            
            @Override
            public String createQuery() {
                return "update CloudSliceFile set status=? where file_task_id=? AND number=?";
            }
        };
        this.updateStatusIfStatement = new SharedSQLiteStatement(__db) {
            
            @Override
            public String createQuery() {
                return "update CloudSliceFile set status=?, error_code=?, error_msg=? where file_task_id=? AND status =?";
            }
        };
        this.updateStatusIfInStatement = new SharedSQLiteStatement(__db) {
            
            @Override
            public String createQuery() {
                return "update CloudSliceFile set status=?, error_code=?, error_msg=? where file_task_id=? AND (status =? or status =?)";
            }
        };
        this.updateStatusByTaskStatement = new SharedSQLiteStatement(__db) {
            
            @Override
            public String createQuery() {
                return "update CloudSliceFile set status=?, error_code=?, error_msg=? where file_task_id=?";
            }
        };
        this.deleteByNumberStatement = new SharedSQLiteStatement(__db) {
            
            @Override
            public String createQuery() {
                return "delete from CloudSliceFile  where file_task_id=? AND number=?";
            }
        };
        this.deleteByTaskStatement = new SharedSQLiteStatement(__db) {
            
            @Override
            public String createQuery() {
                return "delete from CloudSliceFile  where file_task_id=?";
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(__db) {
            
            @Override
            public String createQuery() {
                return "DELETE FROM CloudSliceFile";
            }
        };
    }

    /**
     * Hands out Collections' immutable empty list as a raw List, so any add or remove throws
     * UnsupportedOperationException.
     */
    public static List emptyList() {
        return Collections.emptyList();
    }

    @Override
    public void insertSlices(final List<CloudSliceFile> slices) {
        // Fails when called while a suspending Room transaction is active, since this method
        // blocks.
        database.assertNotSuspendingTransaction();
        // The whole batch shares one transaction, so a failure on any element rolls back all
        // earlier inserts of this call. Example: in a list of five, an exception on the fourth
        // leaves none stored.
        database.beginTransaction();
        try {
            insertAdapter.insert(slices);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public int updateSliceResult(final int status, final int errCode, final String errMsg, final long taskId,
                                 final int sliceNo) {
        database.assertNotSuspendingTransaction();
        // Takes the cached compiled statement, or a new one if it is in use; it is handed back
        // with release in the finally block.
        final SupportSQLiteStatement statement = updateStatusAndErrorStatement.acquire();
        int argIndex = 1;
        statement.bindLong(argIndex, status);
        argIndex = 2;
        statement.bindLong(argIndex, errCode);
        argIndex = 3;
        // SQL NULL is stored when errMsg is null, because bindString cannot accept null.
        if (errMsg == null) {
            statement.bindNull(argIndex);
        } else {
            statement.bindString(argIndex, errMsg);
        }
        argIndex = 4;
        statement.bindLong(argIndex, taskId);
        argIndex = 5;
        statement.bindLong(argIndex, sliceNo);
        // Binding is complete before the transaction starts; the returned count is 0 when no slice
        // matches taskId and sliceNo.
        database.beginTransaction();
        try {
            final int _result = statement.executeUpdateDelete();
            database.setTransactionSuccessful();
            return _result;
        } finally {
            // Without setTransactionSuccessful, endTransaction rolls back; release runs after it
            // on both normal and exceptional exits.
            database.endTransaction();
            updateStatusAndErrorStatement.release(statement);
        }
    }

    @Override
    public int updateSliceStatus(final int status, final long taskId, final int sliceNo) {
        database.assertNotSuspendingTransaction();
        // Writes status only; error code and message from an earlier update remain on the row.
        final SupportSQLiteStatement _stmt = updateStatusStatement.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, status);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, taskId);
        _argIndex = 3;
        _stmt.bindLong(_argIndex, sliceNo);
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
    public int updateStatusByTaskAndStatus(final int toStatus, final int errCode, final String errMsg,
                                           final long taskId, final int ifStatus) {
        database.assertNotSuspendingTransaction();
        // Only slices of taskId whose status equals ifStatus move to toStatus. Example: current
        // statuses 2, 4, 2 with ifStatus 2 change two rows and return 2.
        final SupportSQLiteStatement _stmt = updateStatusIfStatement.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, toStatus);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, errCode);
        _argIndex = 3;
        if (errMsg == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, errMsg);
        }
        _argIndex = 4;
        _stmt.bindLong(_argIndex, taskId);
        _argIndex = 5;
        _stmt.bindLong(_argIndex, ifStatus);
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
    public int updateStatusByTaskAndStatuses(final int toStatus, final int errCode, final String errMsg,
                                             final long taskId, final int ifStatus1, final int ifStatus2) {
        database.assertNotSuspendingTransaction();
        // A slice moves to toStatus if its status equals ifStatus1 or ifStatus2. Example: statuses
        // 0, 1, 5 with ifStatus1 = 0 and ifStatus2 = 5 change two rows; equal arguments reduce
        // this to the single-status form.
        final SupportSQLiteStatement _stmt = updateStatusIfInStatement.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, toStatus);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, errCode);
        _argIndex = 3;
        if (errMsg == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, errMsg);
        }
        _argIndex = 4;
        _stmt.bindLong(_argIndex, taskId);
        _argIndex = 5;
        _stmt.bindLong(_argIndex, ifStatus1);
        _argIndex = 6;
        _stmt.bindLong(_argIndex, ifStatus2);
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
    public int updateAllSlicesByTask(final int status, final int errCode, final String errMsg, final long taskId) {
        database.assertNotSuspendingTransaction();
        // Every slice of taskId is overwritten, so the result is the number of slices that task
        // has, or 0 if it has none.
        final SupportSQLiteStatement _stmt = updateStatusByTaskStatement.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, status);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, errCode);
        _argIndex = 3;
        if (errMsg == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, errMsg);
        }
        _argIndex = 4;
        _stmt.bindLong(_argIndex, taskId);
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
    public int deleteSlice(final long taskId, final int sliceNo) {
        database.assertNotSuspendingTransaction();
        // Deletes rows matching both taskId and sliceNo and returns the count removed, 0 when
        // nothing matched.
        final SupportSQLiteStatement _stmt = deleteByNumberStatement.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, taskId);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, sliceNo);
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
    public int deleteByTaskId(final long taskId) {
        database.assertNotSuspendingTransaction();
        // Removes every slice of taskId; an unknown task simply returns 0.
        final SupportSQLiteStatement _stmt = deleteByTaskStatement.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, taskId);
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
        // Has no placeholders; clears the table and returns the number of rows deleted.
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
    public List<CloudSliceFile> querySlicesByTaskId(final long taskId) {
        // Ordered by number ascending, so the list runs from the lowest slice number up.
        final String _sql = "SELECT * FROM CloudSliceFile WHERE file_task_id=? ORDER BY number ASC";
        // Pooled query with room for one argument; it is released in the inner finally after the
        // cursor closes.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, taskId);
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // Passing false means the cursor is used as returned, without a prior copy; it is
            // closed before the outer finally ends the transaction.
            final Cursor _cursor = DBUtil.query(database, _statement, false, null);
            try {
                // Column indexes are resolved by name once, before iterating, so SELECT * column
                // order does not matter.
                final int _cursorIndexOfFileTaskId = CursorUtil.getColumnIndex(_cursor, "file_task_id");
                final int _cursorIndexOfSize = CursorUtil.getColumnIndex(_cursor, "size");
                final int _cursorIndexOfNumber = CursorUtil.getColumnIndex(_cursor, "number");
                final int _cursorIndexOfChunkSize = CursorUtil.getColumnIndex(_cursor, "chunk_size");
                final int _cursorIndexOfStatus = CursorUtil.getColumnIndex(_cursor, "status");
                final int _cursorIndexOfErrorCode = CursorUtil.getColumnIndex(_cursor, "error_code");
                final int _cursorIndexOfErrorMsg = CursorUtil.getColumnIndex(_cursor, "error_msg");
                // Capacity comes from getCount; no matching rows give an empty list rather than
                // null.
                final List<CloudSliceFile> _result = new ArrayList<CloudSliceFile>(_cursor.getCount());
                while (_cursor.moveToNext()) {
                    final long _tmpFileTaskId;
                    _tmpFileTaskId = _cursor.getLong(_cursorIndexOfFileTaskId);
                    final long _tmpSliceSize;
                    _tmpSliceSize = _cursor.getLong(_cursorIndexOfSize);
                    final int _tmpSliceNumber;
                    _tmpSliceNumber = _cursor.getInt(_cursorIndexOfNumber);
                    final long _tmpChunkSize;
                    _tmpChunkSize = _cursor.getLong(_cursorIndexOfChunkSize);
                    final CloudSliceFile _item;
                    // Built from task id, size, number and chunk size; status and error fields are
                    // set on the object afterwards.
                    _item = new CloudSliceFile(_tmpFileTaskId,_tmpSliceSize,_tmpSliceNumber,_tmpChunkSize);
                    final int _tmpStatus;
                    _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
                    _item.setStatus(_tmpStatus);
                    final int _tmpErrorCode;
                    _tmpErrorCode = _cursor.getInt(_cursorIndexOfErrorCode);
                    _item.setErrorCode(_tmpErrorCode);
                    final String _tmpErrorMsg;
                    // A NULL error_msg column becomes a null field rather than being read as text.
                    if (_cursor.isNull(_cursorIndexOfErrorMsg)) {
                        _tmpErrorMsg = null;
                    } else {
                        _tmpErrorMsg = _cursor.getString(_cursorIndexOfErrorMsg);
                    }
                    _item.setErrorMsg(_tmpErrorMsg);
                    _result.add(_item);
                }
                // Success is marked only after every row is mapped; an exception during mapping
                // ends the transaction without it.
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
    public int getSliceStatus(final long taskId, final int sliceNo) {
        // Selects one column, which the cursor exposes at index 0.
        final String _sql = "SELECT status FROM CloudSliceFile where file_task_id=? AND number=?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, taskId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, sliceNo);
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            final Cursor _cursor = DBUtil.query(database, _statement, false, null);
            try {
                final int _result;
                // If no row matches, 0 is returned, which is also what a stored status of 0
                // returns.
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
        // COUNT(*) yields a single row even on an empty table, where the count read is 0.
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
