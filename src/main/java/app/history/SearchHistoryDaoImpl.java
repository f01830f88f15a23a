/*
 * Room-style data access for the search_history table, mapping the entity's id, query, search time
 * and label to the columns _id, search_content, search_time and extend. The constructor builds
 * reusable adapters and shared statements once. Each write asserts that no suspending transaction
 * is active and runs its statement inside a transaction. It marks the transaction successful only
 * if the statement returns and ends it in finally, so a thrown exception rolls the write back.
 * getAll reads every row newest first, and deleteByIds compiles its SQL on each call because the
 * placeholder count follows the list size.
 */
package app.history;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;

import app.db.entity.SearchHistoryEntity;

import androidx.sqlite.db.SupportSQLiteStatement;

public final class SearchHistoryDaoImpl implements SearchHistoryDao {
    /**
     * Shared by every adapter and statement below; every transaction in this class begins and ends
     * on it.
     */
    public final RoomDatabase database;
    /**
     * Backs getIds and getId and binds all four columns in table order.
     */
    public final EntityInsertionAdapter insertionAdapter;
    /**
     * Backs countItems and getPosition and binds only the entity id, so rows are matched by _id
     * alone.
     */
    public final EntityDeletionOrUpdateAdapter deletionAdapter;
    /**
     * Backs indexOf and countSelected; it binds the four column values and then the id again for
     * the WHERE clause.
     */
    public final EntityDeletionOrUpdateAdapter updateAdapter;
    /**
     * Used by updateSearchTime, which acquires it per call and releases it afterwards.
     */
    public final SharedSQLiteStatement updateTimeStatement;
    /**
     * Used by deleteAll, which acquires and releases it per call in the same way as
     * updateTimeStatement.
     */
    public final SharedSQLiteStatement deleteAllStatement;

    public SearchHistoryDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, Object value) {
                bindEntity(statement, (SearchHistoryEntity)value);
            }
            public void bindEntity(SupportSQLiteStatement statement, SearchHistoryEntity value) {
                // Bind positions 1 to 4 follow the column order in createQuery, and a null field
                // is bound as SQL NULL instead of being unboxed.
                if (value.getMId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, value.getMId().longValue());
                }
                if (value.getQuery() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getQuery());
                }
                if (value.getSearchTime() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindLong(3, value.getSearchTime().longValue());
                }
                if (value.getLabel() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.getLabel());
                }
            }
            @Override
            public String createQuery() {
                // On a constraint conflict, the existing row is replaced instead of the insert
                // failing.
                return "INSERT OR REPLACE INTO `search_history` (`_id`,`search_content`,`search_time`,`extend`) VALUES (?,?,?,?)";
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, Object value) {
                bindEntity(statement, (SearchHistoryEntity)value);
            }
            public void bindEntity(SupportSQLiteStatement statement, SearchHistoryEntity value) {
                if (value.getMId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, value.getMId().longValue());
                }
            }
            @Override
            public String createQuery() {
                // An entity with a null id binds NULL, and `_id = NULL` is never true in SQL, so
                // nothing is deleted.
                return "DELETE FROM `search_history` WHERE `_id` = ?";
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, Object value) {
                bindEntity(statement, (SearchHistoryEntity)value);
            }
            public void bindEntity(SupportSQLiteStatement statement, SearchHistoryEntity value) {
                if (value.getMId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, value.getMId().longValue());
                }
                if (value.getQuery() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getQuery());
                }
                if (value.getSearchTime() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindLong(3, value.getSearchTime().longValue());
                }
                if (value.getLabel() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.getLabel());
                }
                // Parameter 5 feeds the WHERE clause, so the row is found by the entity's own id
                // while parameter 1 writes the same id back.
                if (value.getMId() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindLong(5, value.getMId().longValue());
                }
            }
            @Override
            public String createQuery() {
                return "UPDATE OR REPLACE `search_history` SET `_id` = ?,`search_content` = ?,`search_time` = ?,`extend` = ? WHERE `_id` = ?";
            }
        };
        this.updateTimeStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Parameter 1 is the new time and parameter 2 the row id, matching the bind order
                // in updateSearchTime.
                return "UPDATE search_history SET search_time = ? WHERE _id = ?";
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM search_history";
            }
        };
    }

    /**
     * Returns Collections.emptyList(), an immutable list shared across calls.
     */
    public static List emptyList() {
        return Collections.emptyList();
    }

    /**
     * Inserts every entity in one transaction and returns the list of row ids from the insertion
     * adapter.
     */
    @Override
    public List getIds(List values) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        List ids;
        try {
            ids = this.insertionAdapter.insertAndReturnIdsList(values);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

        return ids;
    }

    /**
     * Updates one entity by its id and returns the number of rows changed, which is 0 when no row
     * has that id.
     */
    @Override
    public int indexOf(SearchHistoryEntity value) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        int count;
        try {
            count = this.updateAdapter.handle(value);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

        return count;
    }

    /**
     * Inserts or replaces one entity inside a transaction and returns its row id.
     */
    @Override
    public long getId(SearchHistoryEntity value) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        long id;
        try {
            id = this.insertionAdapter.insertAndReturnId(value);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

        return id;
    }

    /**
     * Deletes each listed entity by id inside a single transaction and returns the total number of
     * rows removed. If any delete throws, the whole batch rolls back.
     */
    @Override
    public int countItems(List values) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        int count;
        try {
            count = this.deletionAdapter.handleMultiple(values);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

        return count;
    }

    /**
     * Deletes one entity by id and returns the number of rows removed.
     */
    @Override
    public int getPosition(SearchHistoryEntity value) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        int count;
        try {
            count = this.deletionAdapter.handle(value);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

        return count;
    }

    /**
     * Updates each listed entity by id in one transaction and returns the summed count of changed
     * rows.
     */
    @Override
    public int countSelected(List values) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        int count;
        try {
            count = this.updateAdapter.handleMultiple(values);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

        return count;
    }

    @Override
    public List getAll() {
        // Sorts newest search_time first, and equal times fall back to the larger _id first. Rows
        // with a null search_time come last because SQLite sorts NULL lowest.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM search_history ORDER BY search_time DESC, _id DESC", 0);
        this.database.assertNotSuspendingTransaction();
        // No transaction is opened for this read; the cursor is closed and the query released in
        // finally, even if mapping throws.
        Cursor cursor = DBUtil.query(this.database, statement, false, null);

        List results;
        try {
            // Column positions are looked up by name once before the loop, and a missing column
            // throws instead of reading the wrong index.
            int idIdx = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            int queryIdx = CursorUtil.getColumnIndexOrThrow(cursor, "search_content");
            int searchTimeIdx = CursorUtil.getColumnIndexOrThrow(cursor, "search_time");
            int labelIdx = CursorUtil.getColumnIndexOrThrow(cursor, "extend");
            // The list is presized to the cursor's row count.
            results = new ArrayList(cursor.getCount());

            while(cursor.moveToNext()) {
                Long id = null;
                if (!cursor.isNull(idIdx)) {
                    id = cursor.getLong(idIdx);
                }

                // The id goes to the constructor and the other fields go through setters; each
                // NULL column becomes a null field rather than 0 or an empty string.
                SearchHistoryEntity entity = new SearchHistoryEntity(id);
                String query = null;
                if (!cursor.isNull(queryIdx)) {
                    query = cursor.getString(queryIdx);
                }

                entity.setQuery(query);
                Long searchTime = null;
                if (!cursor.isNull(searchTimeIdx)) {
                    searchTime = cursor.getLong(searchTimeIdx);
                }

                entity.setSearchTime(searchTime);
                String label = null;
                if (!cursor.isNull(labelIdx)) {
                    label = cursor.getString(labelIdx);
                }

                entity.setLabel(label);
                results.add(entity);
            }
        } finally {
            cursor.close();
            statement.release();
        }

        return results;
    }


    @Override
    public int updateSearchTime(long id, long time) {
        this.database.assertNotSuspendingTransaction();
        // The statement is bound before the transaction begins and released in finally, so it goes
        // back for reuse even when the update throws.
        SupportSQLiteStatement statement = this.updateTimeStatement.acquire();
        statement.bindLong(1, time);
        statement.bindLong(2, id);
        this.database.beginTransaction();

        int count;
        try {
            // Returns 0 when no row has the given id.
            count = statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.updateTimeStatement.release(statement);
        }

        return count;
    }

    @Override
    public int deleteByIds(List ids) {
        this.database.assertNotSuspendingTransaction();
        // Builds one placeholder per id; for example, three ids give "DELETE FROM search_history
        // WHERE _id IN (?,?,?)".
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("DELETE FROM search_history WHERE _id IN (");
        StringUtil.appendPlaceholders(_stringBuilder, ids.size());
        _stringBuilder.append(")");
        String _sql = _stringBuilder.toString();
        // Compiled fresh on each call because the SQL text changes with the list size, so a shared
        // statement cannot hold it.
        SupportSQLiteStatement _stmt = this.database.compileStatement(_sql);
        int _argIndex = 1;

        Long _item;
        // Bind positions start at 1 and advance once per element, including null elements, which
        // bind NULL and match no row.
        for(Iterator iterator = ids.iterator(); iterator.hasNext(); ++_argIndex) {
            _item = (Long)iterator.next();
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindLong(_argIndex, _item);
            }
        }

        this.database.beginTransaction();

        int count;
        try {
            count = _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

        return count;
    }

    @Override
    public int deleteAll() {
        this.database.assertNotSuspendingTransaction();
        // Removes every row in one transaction and returns how many rows were deleted.
        SupportSQLiteStatement _stmt = this.deleteAllStatement.acquire();
        this.database.beginTransaction();

        int count;
        try {
            count = _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteAllStatement.release(_stmt);
        }

        return count;
    }
}
