/*
 * Stores and reads string key-value pairs in the CloudKeyValue table of a Room database, through
 * its two text columns cloudkey and cloudvalue. Each DAO method first runs Room's
 * suspending-transaction guard, then opens a transaction and runs one SQL statement. It marks the
 * transaction successful only after that statement returns, so an exception lets endTransaction
 * roll it back. The insert and delete statements are built once in the constructor and reused
 * through acquire and release, while the two reads take a pooled query object on each call. A null
 * Java string argument is always bound as SQL NULL.
 */
package app.cloud;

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

@SuppressWarnings({"unchecked", "deprecation"})
public final class CloudKeyValueDaoImpl4 implements CloudKeyValueDao {
    public final RoomDatabase db;

    // Fills an INSERT OR REPLACE with an entity's key and value; the compiled statement is shared
    // by later inserts.
    public final EntityInsertionAdapter<CloudKeyValue> insertionAdapter;

    // Each shared statement handed out by acquire must be given back with release, so its compiled
    // form can be reused by the next call.
    public final SharedSQLiteStatement deleteKeyStatement;

    public final SharedSQLiteStatement deleteKeyPrefixStatement;

    public final SharedSQLiteStatement deleteAllStatement;

    public CloudKeyValueDaoImpl4(RoomDatabase database) {
        this.db = database;
        this.insertionAdapter = new EntityInsertionAdapter<CloudKeyValue>(database) {
            @Override
            public String createQuery() {
                // If cloudkey is a primary or unique key, inserting an existing key overwrites the
                // stored value instead of failing.
                return "INSERT OR REPLACE INTO `CloudKeyValue` (`cloudkey`,`cloudvalue`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, CloudKeyValue value) {
                // Null fields go through bindNull because bindString does not accept null;
                // positions 1 and 2 follow the column list of the insert.
                if (value.getCloudKey() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.getCloudKey());
                }
                if (value.getCloudValue() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getCloudValue());
                }
            }
        };
        this.deleteKeyStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Comparing with a bound NULL is never true in SQL, so deleteByKey(null) removes
                // nothing and returns 0.
                return "delete from CloudKeyValue where cloudkey=?";
            }
        };
        // ?1 is one numbered parameter used twice, so a single bind at index 1 fills both places;
        // an empty prefix gives length 0, making both sides '' and deleting every row whose key is
        // not NULL.
        this.deleteKeyPrefixStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // The start of each key is compared exactly with the prefix, so "ab" removes "ab"
                // and "abc" but not "ABx" or "a_b". A null prefix makes the comparison NULL and
                // removes nothing.
                return "delete from CloudKeyValue where substr(cloudkey, 1, length(?1)) = ?1";
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "delete from CloudKeyValue";
            }
        };
    }

    // No type converters are registered, because both mapped fields are plain strings.
    public static List getConverters() {
        return Collections.emptyList();
    }

    @Override
    public long insert(final CloudKeyValue v) {
        // Room's check that this blocking call is not made from inside a coroutine transaction; it
        // runs before a transaction is opened.
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            // Returns the SQLite row id of the written row, or -1 if the insert failed without
            // throwing.
            final long _result = this.insertionAdapter.insertAndReturnId(v);
            this.db.setTransactionSuccessful();
            return _result;
        } finally {
            // Runs on success and on exception; if setTransactionSuccessful was not reached, the
            // insert is rolled back.
            this.db.endTransaction();
        }
    }

    @Override
    public int deleteByKey(final String key) {
        this.db.assertNotSuspendingTransaction();
        // The key is bound before the transaction opens, and the statement is released only after
        // endTransaction in the finally block.
        final SupportSQLiteStatement _stmt = this.deleteKeyStatement.acquire();
        int _argIndex = 1;
        if (key == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, key);
        }
        this.db.beginTransaction();
        try {
            // The result is the number of rows removed, 0 when no key matches.
            final int _result = _stmt.executeUpdateDelete();
            this.db.setTransactionSuccessful();
            return _result;
        } finally {
            this.db.endTransaction();
            this.deleteKeyStatement.release(_stmt);
        }
    }

    @Override
    public int deleteByKeyPrefix(final String key) {
        this.db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = this.deleteKeyPrefixStatement.acquire();
        int _argIndex = 1;
        if (key == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, key);
        }
        this.db.beginTransaction();
        try {
            // Counts every row the prefix matched: with keys "ab", "abc" and "b" and prefix "ab",
            // it returns 2.
            final int _result = _stmt.executeUpdateDelete();
            this.db.setTransactionSuccessful();
            return _result;
        } finally {
            this.db.endTransaction();
            this.deleteKeyPrefixStatement.release(_stmt);
        }
    }

    @Override
    public int deleteAll() {
        this.db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = this.deleteAllStatement.acquire();
        this.db.beginTransaction();
        try {
            // Removes every row and returns how many there were, 0 on an empty table.
            final int _result = _stmt.executeUpdateDelete();
            this.db.setTransactionSuccessful();
            return _result;
        } finally {
            this.db.endTransaction();
            this.deleteAllStatement.release(_stmt);
        }
    }

    @Override
    public List<CloudKeyValue> getAll() {
        final String _sql = "select * from CloudKeyValue";
        // No arguments are bound; the pooled query object is released once, in the inner finally
        // after the cursor closes.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.db.assertNotSuspendingTransaction();
        // The transaction keeps the rows consistent with each other while the cursor is walked.
        this.db.beginTransaction();
        try {
            final Cursor _cursor = DBUtil.query(this.db, _statement, false, null);
            try {
                // Columns are found by name because select * leaves their order to the table
                // definition; a missing column throws.
                final int _cursorIndexOfCloudkey = CursorUtil.getColumnIndexOrThrow(_cursor, "cloudkey");
                final int _cursorIndexOfCloudvalue = CursorUtil.getColumnIndexOrThrow(_cursor, "cloudvalue");
                // Presized from the row count; an empty table yields an empty list, not null.
                final List<CloudKeyValue> _result = new ArrayList<CloudKeyValue>(_cursor.getCount());
                while (_cursor.moveToNext()) {
                    final CloudKeyValue _item;
                    _item = new CloudKeyValue();
                    final String _tmpCloudkey;
                    if (_cursor.isNull(_cursorIndexOfCloudkey)) {
                        _tmpCloudkey = null;
                    } else {
                        _tmpCloudkey = _cursor.getString(_cursorIndexOfCloudkey);
                    }
                    _item.setCloudKey(_tmpCloudkey);
                    final String _tmpCloudvalue;
                    if (_cursor.isNull(_cursorIndexOfCloudvalue)) {
                        _tmpCloudvalue = null;
                    } else {
                        _tmpCloudvalue = _cursor.getString(_cursorIndexOfCloudvalue);
                    }
                    _item.setCloudValue(_tmpCloudvalue);
                    _result.add(_item);
                }
                // Marked successful only after all rows are copied, so an exception while reading
                // still ends in a rollback.
                this.db.setTransactionSuccessful();
                return _result;
            } finally {
                // The cursor closes before the query object is released, and both happen before
                // endTransaction in the outer finally.
                _cursor.close();
                _statement.release();
            }
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    public String getValue(final String key) {
        // Only the first result row is read; a missing key, a stored NULL value and a null key all
        // return null, so callers cannot tell them apart.
        final String _sql = "select cloudvalue from CloudKeyValue where cloudkey=?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (key == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, key);
        }
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            final String _result;
            final Cursor _cursor = DBUtil.query(this.db, _statement, false, null);
            try {
                // moveToFirst is false on an empty result, which sends control to the null branch.
                if (_cursor.moveToFirst()) {
                    if (_cursor.isNull(0)) {
                        _result = null;
                    } else {
                        _result = _cursor.getString(0);
                    }
                } else {
                    _result = null;
                }
                this.db.setTransactionSuccessful();
                return _result;
            } finally {
                _cursor.close();
                _statement.release();
            }
        } finally {
            this.db.endTransaction();
        }
    }
}
