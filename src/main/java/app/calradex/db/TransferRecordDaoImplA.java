/*
 * Stores and reads TransferRecord rows in the CloudTransferRecordEntity table through a
 * RoomDatabase. The constructor builds an insertion adapter and three SharedSQLiteStatement
 * holders, each fixed to one SQL string. The update and delete methods acquire a holder's
 * statement, bind arguments, run it inside a transaction and release it. findByKey instead takes a
 * pooled RoomSQLiteQuery and maps each matching cursor row to a new TransferRecord. Each
 * overriding method first asserts it is not inside a suspending transaction, and each call commits
 * its own transaction only after its statement succeeds.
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

public final class TransferRecordDaoImplA implements TransferRecordDao {
    /**
     * Binds a TransferRecord's six fields to the INSERT placeholders in column order: key,
     * transferType, fileSize, data, successCount, failCount.
     */
    public final EntityInsertionAdapter __insertionAdapterOfTransferRecord;
    public final RoomDatabase __db;
    /**
     * Each holder lends out one reusable compiled statement, so every acquire must be matched by a
     * release, as the finally blocks below do.
     */
    public final SharedSQLiteStatement __preparedStmOfUpdateRecord;
    public final SharedSQLiteStatement __preparedStmOfDeleteBefore;
    public final SharedSQLiteStatement __preparedStmOfDeleteAll;

    public TransferRecordDaoImplA(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfTransferRecord = new EntityInsertionAdapter<TransferRecord>(__db) {
            @Override
            public String createQuery() {
                // OR REPLACE means that an insert violating a uniqueness constraint deletes the
                // conflicting row and writes the new one, so an existing constrained key is
                // overwritten instead of the insert throwing.
                return "INSERT OR REPLACE INTO `CloudTransferRecordEntity` (`_key`,`transfer_type`,`file_size`,`data`,`success_count`,`fail_count`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, TransferRecord value) {
                // A null key is bound as SQL NULL explicitly, because bindString does not take
                // null.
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
        this.__preparedStmOfUpdateRecord = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Compared with =, a NULL _key never matches, so updateRecord with a null key
                // changes 0 rows.
                return "UPDATE CloudTransferRecordEntity SET data=?, success_count=?, fail_count=? WHERE _key=? ";
            }
        };
        this.__preparedStmOfDeleteBefore = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // The comparison is strict: with timestamp 100, a row whose data is 99 is deleted
                // and a row whose data is 100 is kept.
                return "DELETE FROM CloudTransferRecordEntity WHERE data < ? ";
            }
        };
        this.__preparedStmOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM CloudTransferRecordEntity";
            }
        };
    }

    /**
     * Returns an empty list, because the bindings here use only strings and integer values and
     * need no converter classes.
     */
    public static List getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public void insert(TransferRecord record) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();

        try {
            this.__insertionAdapterOfTransferRecord.insert(record);
            // The transaction is marked successful only after the insert returns; if the insert
            // throws, endTransaction in the finally block rolls it back.
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }

    }

    @Override
    public int updateRecord(long data, int successCount, int failCount, String key) {
        this.__db.assertNotSuspendingTransaction();
        // Arguments are bound in placeholder order: 1 data, 2 success_count, 3 fail_count, 4 the
        // _key in the WHERE clause.
        SupportSQLiteStatement _stmt = this.__preparedStmOfUpdateRecord.acquire();
        _stmt.bindLong(1, data);
        _stmt.bindLong(2, successCount);
        _stmt.bindLong(3, failCount);
        if (key == null) {
            _stmt.bindNull(4);
        } else {
            _stmt.bindString(4, key);
        }

        this.__db.beginTransaction();

        int _updated;
        try {
            // Returns the number of rows changed, so 0 means no row had this key.
            _updated = _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            // The statement is released after the transaction ends, even on failure, so that the
            // next call can reuse the cached statement.
            this.__preparedStmOfUpdateRecord.release(_stmt);
        }

        return _updated;
    }

    @Override
    public int deleteBefore(long timestamp) {
        this.__db.assertNotSuspendingTransaction();
        SupportSQLiteStatement _stmt = this.__preparedStmOfDeleteBefore.acquire();
        _stmt.bindLong(1, timestamp);
        this.__db.beginTransaction();

        int _deleted;
        try {
            _deleted = _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmOfDeleteBefore.release(_stmt);
        }

        return _deleted;
    }

    @Override
    public int deleteAll() {
        this.__db.assertNotSuspendingTransaction();
        SupportSQLiteStatement _stmt = this.__preparedStmOfDeleteAll.acquire();
        this.__db.beginTransaction();

        int _deleted;
        try {
            // Binds nothing and returns how many rows the table held when it was cleared.
            _deleted = _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmOfDeleteAll.release(_stmt);
        }

        return _deleted;
    }

    @Override
    public List findByKey(String cloudStorageKey) {
        // Takes a pooled query sized for one argument; the release in the inner finally block
        // returns it to the pool.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM CloudTransferRecordEntity WHERE _key=? ", 1);
        if (cloudStorageKey == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, cloudStorageKey);
        }

        this.__db.assertNotSuspendingTransaction();
        // The read runs in a transaction that is marked successful only after every row has been
        // mapped.
        this.__db.beginTransaction();

        List _records;
        try {
            // false returns the cursor as it is, without copying it into memory first, and null
            // means there is no cancellation signal.
            Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);

            try {
                // Column positions are looked up once, before the loop; a missing column throws
                // IllegalArgumentException.
                int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "_key");
                int _cursorIndexOfTransferType = CursorUtil.getColumnIndexOrThrow(_cursor, "transfer_type");
                int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
                int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
                int _cursorIndexOfSuccessCount = CursorUtil.getColumnIndexOrThrow(_cursor, "success_count");
                int _cursorIndexOfFailCount = CursorUtil.getColumnIndexOrThrow(_cursor, "fail_count");
                List _result = new ArrayList(_cursor.getCount());

                while(_cursor.moveToNext()) {
                    String _tmpKey;
                    if (_cursor.isNull(_cursorIndexOfKey)) {
                        _tmpKey = null;
                    } else {
                        _tmpKey = _cursor.getString(_cursorIndexOfKey);
                    }

                    int _tmpTransferType = _cursor.getInt(_cursorIndexOfTransferType);
                    long _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
                    long _tmpData = _cursor.getLong(_cursorIndexOfData);
                    int _tmpSuccessCount = _cursor.getInt(_cursorIndexOfSuccessCount);
                    int _tmpFailCount = _cursor.getInt(_cursorIndexOfFailCount);
                    TransferRecord _item = new TransferRecord(_tmpKey, _tmpTransferType, _tmpFileSize, _tmpData, _tmpSuccessCount, _tmpFailCount);
                    _result.add(_item);
                }

                this.__db.setTransactionSuccessful();
                _records = _result;
            } finally {
                // The cursor and the pooled query are freed before endTransaction runs in the
                // outer finally block.
                _cursor.close();
                _statement.release();
            }
        } finally {
            this.__db.endTransaction();
        }

        // Returns an empty list, never null, when no row matches, including when the key is null.
        return _records;
    }
}
