/*
 * Implements CloudSliceDao over a RoomDatabase table CloudSliceFile, whose rows each hold one
 * slice of a file task addressed by file_task_id and number. The constructor builds one insertion
 * adapter and one shared statement per write query. Each write method acquires its statement,
 * binds arguments by 1-based index, runs it inside a transaction and releases it in a finally
 * block. Read methods acquire a RoomSQLiteQuery sized to their placeholder count, read the cursor
 * inside a transaction, and close the cursor and release the query even when reading throws. Every
 * method asserts on entry that it is not running inside a suspending transaction.
 */
package app.calradex.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class CloudSliceDaoImpl implements CloudSliceDao {
    /**
     * Every query and transaction in this class goes through this database.
     */
    public final RoomDatabase __db;
    /**
     * Writes whole CloudSliceFile objects, binding the seven columns in the order of its INSERT OR
     * REPLACE column list.
     */
    public final EntityInsertionAdapter __insertionAdapterOfCloudSliceFile;
    /**
     * Each shared statement is compiled once and reused; acquire hands it out and release gives it
     * back, which is why every acquire here is paired with a release in a finally block.
     */
    public final SharedSQLiteStatement __preparedStmtOfDeleteAll;
    public final SharedSQLiteStatement __preparedStmtOfDeleteByTaskId;
    public final SharedSQLiteStatement __preparedStmtOfDeleteSlice;
    public final SharedSQLiteStatement __preparedStmtOfUpdateAllSlicesByTask;
    public final SharedSQLiteStatement __preparedStmtOfUpdateSliceResult;
    public final SharedSQLiteStatement __preparedStmtOfUpdateSliceStatus;
    public final SharedSQLiteStatement __preparedStmtOfUpdateStatusByTaskAndStatus;
    public final SharedSQLiteStatement __preparedStmtOfUpdateStatusByTaskAndStatuses;


    public CloudSliceDaoImpl(RoomDatabase roomDatabase) {
        this.__db = roomDatabase;
        this.__insertionAdapterOfCloudSliceFile = new EntityInsertionAdapter<CloudSliceFile>(roomDatabase) {
            @Override
            public void bind(SupportSQLiteStatement statement, CloudSliceFile value) {
                // Binding order must follow the column list in createQuery: task id, size, number,
                // chunk_size, status, error_code, error_msg.
                statement.bindLong(1, value.getFileTaskId());
                statement.bindLong(2, value.getSliceSize());
                statement.bindLong(3, value.getSliceNumber());
                statement.bindLong(4, value.getChunkSize());
                statement.bindLong(5, value.getStatus());
                statement.bindLong(6, value.getErrorCode());
                // A null message is stored as SQL NULL; querySlicesByTaskId reads it back as null,
                // not as the empty default of CloudSliceFile.
                if (value.getErrorMsg() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, value.getErrorMsg());
                }
            }

            @Override
            public String createQuery() {
                // With OR REPLACE, a slice that conflicts with an existing row on a unique or
                // primary key replaces that row instead of making the insert fail.
                return "INSERT OR REPLACE INTO `CloudSliceFile` (`file_task_id`,`size`,`number`,`chunk_size`,`status`,`error_code`,`error_msg`) VALUES (?,?,?,?,?,?,?)";
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "DELETE FROM CloudSliceFile";
            }
        };
        this.__preparedStmtOfDeleteByTaskId = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "delete from CloudSliceFile  where file_task_id=?";
            }
        };
        this.__preparedStmtOfUpdateAllSlicesByTask = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                // No status condition, so every slice of the task is overwritten whatever its
                // current state.
                return "update CloudSliceFile set status=?, error_code=?, error_msg=? where file_task_id=?";
            }
        };
        this.__preparedStmtOfUpdateStatusByTaskAndStatuses = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                // Only the task's slices whose current status equals one of the two bound values
                // change. For example, with old statuses 1 and 2, a slice at 3 keeps its status
                // and error fields.
                return "update CloudSliceFile set status=?, error_code=?, error_msg=? where file_task_id=? AND (status =? or status =?)";
            }
        };
        this.__preparedStmtOfUpdateStatusByTaskAndStatus = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "update CloudSliceFile set status=?, error_code=?, error_msg=? where file_task_id=? AND status =?";
            }
        };
        this.__preparedStmtOfDeleteSlice = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                // Both task and number are bound, so at most the rows of one slice position are
                // removed.
                return "delete from CloudSliceFile  where file_task_id=? AND number=?";
            }
        };
        this.__preparedStmtOfUpdateSliceStatus = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                // Writes status alone; error_code and error_msg keep their stored values.
                return "update CloudSliceFile set status=? where file_task_id=? AND number=?";
            }
        };
        this.__preparedStmtOfUpdateSliceResult = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "update CloudSliceFile set status=?, error_code=?, error_msg=? where file_task_id=? AND number=?";
            }
        };
    }

    public static List getRequiredConverters() {
        // Returns an empty list, because every column here is bound and read as a plain long, int
        // or string.
        return Collections.emptyList();
    }

    @Override
    public int countSlices() {
        // The query has no placeholders, so it is acquired with an argument count of 0.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM CloudSliceFile", 0);
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            Cursor cursor = DBUtil.query(this.__db, query, false, null);
            try {
                // moveToFirst fails only on an empty cursor, and then the result is 0.
                int count = cursor.moveToFirst() ? cursor.getInt(0) : 0;
                // Marking success before the finally block lets endTransaction commit; an
                // exception skips this line, so the transaction is rolled back instead.
                this.__db.setTransactionSuccessful();
                return count;
            } finally {
                cursor.close();
                query.release();
            }
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public int deleteAll() {
        // The assert runs before the statement is acquired, so a failed assert leaves nothing to
        // release.
        this.__db.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = this.__preparedStmtOfDeleteAll.acquire();
        this.__db.beginTransaction();
        try {
            // Returns the number of deleted rows, which is 0 on an empty table.
            int rows = statement.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
            return rows;
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfDeleteAll.release(statement);
        }
    }

    @Override
    public int deleteByTaskId(long fileTaskId) {
        this.__db.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = this.__preparedStmtOfDeleteByTaskId.acquire();
        // The task ID fills the single placeholder; a task with no slices deletes nothing and
        // returns 0.
        statement.bindLong(1, fileTaskId);
        this.__db.beginTransaction();
        try {
            int rows = statement.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
            return rows;
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfDeleteByTaskId.release(statement);
        }
    }

    @Override
    public int deleteSlice(long fileTaskId, int number) {
        this.__db.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = this.__preparedStmtOfDeleteSlice.acquire();
        statement.bindLong(1, fileTaskId);
        // Slice number is the second placeholder, after the task ID.
        statement.bindLong(2, number);
        this.__db.beginTransaction();
        try {
            int rows = statement.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
            return rows;
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfDeleteSlice.release(statement);
        }
    }

    @Override
    public int getSliceStatus(long fileTaskId, int sliceNumber) {
        // Two placeholders, task ID then slice number, bound in that order.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT status FROM CloudSliceFile where file_task_id=? AND number=?", 2);
        query.bindLong(1, fileTaskId);
        query.bindLong(2, sliceNumber);
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            Cursor cursor = DBUtil.query(this.__db, query, false, null);
            try {
                // With no matching slice the cursor is empty and 0 is returned, which a caller
                // cannot tell apart from a stored status of 0.
                int status = cursor.moveToFirst() ? cursor.getInt(0) : 0;
                this.__db.setTransactionSuccessful();
                return status;
            } finally {
                cursor.close();
                query.release();
            }
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public void insertSlices(List<CloudSliceFile> list) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // The whole list is written in one transaction, so a failure partway leaves none of
            // this batch stored; an empty list writes nothing.
            this.__insertionAdapterOfCloudSliceFile.insert(list);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public List<CloudSliceFile> querySlicesByTaskId(long fileTaskId) {
        // Rows come back in ascending slice number.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM CloudSliceFile WHERE file_task_id=? ORDER BY number ASC", 1);
        query.bindLong(1, fileTaskId);
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            Cursor cursor = DBUtil.query(this.__db, query, false, null);
            try {
                // Column indexes are looked up by name once, before the loop; a missing column
                // throws before any row is read.
                int indexFileTaskId = CursorUtil.getColumnIndexOrThrow(cursor, "file_task_id");
                int indexSize = CursorUtil.getColumnIndexOrThrow(cursor, "size");
                int indexNumber = CursorUtil.getColumnIndexOrThrow(cursor, "number");
                int indexChunkSize = CursorUtil.getColumnIndexOrThrow(cursor, "chunk_size");
                int indexStatus = CursorUtil.getColumnIndexOrThrow(cursor, "status");
                int indexErrorCode = CursorUtil.getColumnIndexOrThrow(cursor, "error_code");
                int indexErrorMsg = CursorUtil.getColumnIndexOrThrow(cursor, "error_msg");
                // Sized by the row count; an unknown task gives an empty list, never null.
                ArrayList arrayList = new ArrayList(cursor.getCount());
                while (cursor.moveToNext()) {
                    // The size column fills sliceSize. Status and the error fields are set
                    // afterwards because the constructor does not take them, which replaces the
                    // INIT and empty-message defaults.
                    CloudSliceFile cloudSliceFile = new CloudSliceFile(cursor.getLong(indexFileTaskId), cursor.getLong(indexSize), cursor.getInt(indexNumber), cursor.getLong(indexChunkSize));
                    cloudSliceFile.setStatus(cursor.getInt(indexStatus));
                    cloudSliceFile.setErrorCode(cursor.getInt(indexErrorCode));
                    cloudSliceFile.setErrorMsg(cursor.isNull(indexErrorMsg) ? null : cursor.getString(indexErrorMsg));
                    arrayList.add(cloudSliceFile);
                }
                this.__db.setTransactionSuccessful();
                return arrayList;
            } finally {
                cursor.close();
                query.release();
            }
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public int updateAllSlicesByTask(int status, int errorCode, String errorMsg, long fileTaskId) {
        this.__db.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = this.__preparedStmtOfUpdateAllSlicesByTask.acquire();
        // errorMsg may be null and is then stored as NULL, as in the other error-writing updates.
        statement.bindLong(1, status);
        statement.bindLong(2, errorCode);
        if (errorMsg == null) {
            statement.bindNull(3);
        } else {
            statement.bindString(3, errorMsg);
        }
        statement.bindLong(4, fileTaskId);
        this.__db.beginTransaction();
        try {
            int rows = statement.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
            return rows;
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfUpdateAllSlicesByTask.release(statement);
        }
    }

    @Override
    public int updateSliceResult(int status, int errorCode, String errorMsg, long fileTaskId, int number) {
        this.__db.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = this.__preparedStmtOfUpdateSliceResult.acquire();
        // Same values as updateAllSlicesByTask, narrowed to one slice by its number.
        statement.bindLong(1, status);
        statement.bindLong(2, errorCode);
        if (errorMsg == null) {
            statement.bindNull(3);
        } else {
            statement.bindString(3, errorMsg);
        }
        statement.bindLong(4, fileTaskId);
        statement.bindLong(5, number);
        this.__db.beginTransaction();
        try {
            int rows = statement.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
            return rows;
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfUpdateSliceResult.release(statement);
        }
    }

    @Override
    public int updateSliceStatus(int status, long fileTaskId, int number) {
        this.__db.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = this.__preparedStmtOfUpdateSliceStatus.acquire();
        // No error arguments are bound, because this query sets status only.
        statement.bindLong(1, status);
        statement.bindLong(2, fileTaskId);
        statement.bindLong(3, number);
        this.__db.beginTransaction();
        try {
            int rows = statement.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
            return rows;
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfUpdateSliceStatus.release(statement);
        }
    }

    @Override
    public int updateStatusByTaskAndStatus(int status, int errorCode, String errorMsg, long fileTaskId, int oldStatus) {
        this.__db.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = this.__preparedStmtOfUpdateStatusByTaskAndStatus.acquire();
        statement.bindLong(1, status);
        statement.bindLong(2, errorCode);
        if (errorMsg == null) {
            statement.bindNull(3);
        } else {
            statement.bindString(3, errorMsg);
        }
        statement.bindLong(4, fileTaskId);
        // oldStatus acts as a guard: a slice not currently at that status is left alone and is not
        // counted in the returned row count.
        statement.bindLong(5, oldStatus);
        this.__db.beginTransaction();
        try {
            int rows = statement.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
            return rows;
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfUpdateStatusByTaskAndStatus.release(statement);
        }
    }

    @Override
    public int updateStatusByTaskAndStatuses(int status, int errorCode, String errorMsg, long fileTaskId, int oldStatus, int oldStatus1) {
        this.__db.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = this.__preparedStmtOfUpdateStatusByTaskAndStatuses.acquire();
        statement.bindLong(1, status);
        statement.bindLong(2, errorCode);
        if (errorMsg == null) {
            statement.bindNull(3);
        } else {
            statement.bindString(3, errorMsg);
        }
        statement.bindLong(4, fileTaskId);
        // The two old statuses fill the OR pair in order; passing the same value twice behaves
        // like updateStatusByTaskAndStatus.
        statement.bindLong(5, oldStatus);
        statement.bindLong(6, oldStatus1);
        this.__db.beginTransaction();
        try {
            int rows = statement.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
            return rows;
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfUpdateStatusByTaskAndStatuses.release(statement);
        }
    }
}
