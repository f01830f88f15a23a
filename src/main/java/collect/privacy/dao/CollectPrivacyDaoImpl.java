/*
 * Implements that data access on a Room database. The constructor builds four reusable statements:
 * insert-or-replace, delete by id, update by id and delete-all. Each write method runs one of them
 * inside its own transaction: check that no suspending transaction is active, begin, run, mark the
 * transaction successful, and end it in a finally block, so an exception rolls the work back. The
 * two queries bind their arguments to a pooled RoomSQLiteQuery and copy every column of each
 * cursor row into a new entity. They then close the cursor and release the query. Nullable fields
 * map to SQL NULL in both directions.
 */
package collect.privacy.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import com.oplus.filemanager.room.model.CollectPrivacyEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

public final class CollectPrivacyDaoImpl implements CollectPrivacyDao {
    /**
     * Database that every statement and transaction below runs against.
     */
    public final RoomDatabase __db;
    /**
     * Binds only the entity id, so deletes match by `_id` alone and ignore the other fields.
     */
    public final EntityDeletionOrUpdateAdapter<CollectPrivacyEntity> __deletionAdapterOfCollectPrivacyEntity;
    /**
     * Statement with no arguments that empties the whole table; clear() acquires it and releases
     * it on each call.
     */
    public final SharedSQLiteStatement __preparedStmtOfClear;
    /**
     * Writes all seven columns with insert-or-replace; insert and insertList both use it.
     */
    public final EntityInsertionAdapter<CollectPrivacyEntity> __insertionAdapterOfCollectPrivacyEntity;
    /**
     * Binds all seven columns plus the id again for the WHERE clause; update and updateList both
     * use it.
     */
    public final EntityDeletionOrUpdateAdapter<CollectPrivacyEntity> __updateAdapterOfCollectPrivacyEntity;

    /**
     * The adapters are built once here and reused, so the SQL text is fixed for the life of this
     * object.
     */
    public CollectPrivacyDaoImpl(RoomDatabase database) {
        this.__db = database;
        this.__insertionAdapterOfCollectPrivacyEntity = new EntityInsertionAdapter<CollectPrivacyEntity>(database) {

            @Override // androidx.room.EntityInsertionAdapter
            public void bind(SupportSQLiteStatement stmt, CollectPrivacyEntity value) {
                // The id is bound as a plain long even when it is 0; the SQL below turns 0 into
                // NULL.
                stmt.bindLong(1, value.getId());
                // Each nullable text field is bound as SQL NULL when absent, because the statement
                // is reused and a stale value from the last bind must not remain.
                if (value.getCategory() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getCategory());
                }
                if (value.getContent() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getContent());
                }
                // getTime() returns a boxed Long, so the null check must come before longValue(),
                // which would throw on null.
                if (value.getTime() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindLong(4, value.getTime().longValue());
                }
                if (value.getTemp1() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getTemp1());
                }
                if (value.getTemp2() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getTemp2());
                }
                if (value.getTemp3() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getTemp3());
                }
            }

            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                // `nullif(?, 0)` sends a key of NULL for an id of 0, which lets SQLite pick the
                // key if `_id` is the integer primary key. OR REPLACE means an entity with id 5
                // overwrites any existing row whose `_id` is 5 instead of failing.
                return "INSERT OR REPLACE INTO `collect_privacy` (`_id`,`category`,`content`,`time`,`temp1`,`temp2`,`temp3`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
            }
        };
        this.__deletionAdapterOfCollectPrivacyEntity = new EntityDeletionOrUpdateAdapter<CollectPrivacyEntity>(database) {

            @Override // androidx.room.EntityDeletionOrUpdateAdapter
            public void bind(SupportSQLiteStatement stmt, CollectPrivacyEntity value) {
                // Slot 1 is the only placeholder in the delete statement.
                stmt.bindLong(1, value.getId());
            }

            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                return "DELETE FROM `collect_privacy` WHERE `_id` = ?";
            }
        };
        this.__updateAdapterOfCollectPrivacyEntity = new EntityDeletionOrUpdateAdapter<CollectPrivacyEntity>(database) {

            @Override // androidx.room.EntityDeletionOrUpdateAdapter
            public void bind(SupportSQLiteStatement stmt, CollectPrivacyEntity value) {
                // Slots 1 to 7 are the SET values; slot 8 below repeats the id for the WHERE
                // clause. Entity id 7 therefore binds 7 twice, and the row keeps key 7.
                stmt.bindLong(1, value.getId());
                if (value.getCategory() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getCategory());
                }
                if (value.getContent() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getContent());
                }
                if (value.getTime() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindLong(4, value.getTime().longValue());
                }
                if (value.getTemp1() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getTemp1());
                }
                if (value.getTemp2() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getTemp2());
                }
                if (value.getTemp3() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getTemp3());
                }
                stmt.bindLong(8, value.getId());
            }

            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                // OR REPLACE resolves a unique-constraint conflict during the update by removing
                // the conflicting row rather than aborting.
                return "UPDATE OR REPLACE `collect_privacy` SET `_id` = ?,`category` = ?,`content` = ?,`time` = ?,`temp1` = ?,`temp2` = ?,`temp3` = ? WHERE `_id` = ?";
            }
        };
        // Clear has no arguments, so only createQuery is overridden and nothing is bound.
        this.__preparedStmtOfClear = new SharedSQLiteStatement(database) {

            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                return "DELETE FROM collect_privacy";
            }
        };
    }

    @Override // collect.privacy.dao.CollectPrivacyDao
    public long insert(CollectPrivacyEntity privacyEntity) {
        // Throws if this blocking call is made inside a suspending transaction, before any
        // database work starts.
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // Returns the row id SQLite assigned or replaced for this entity.
            long insertedId = this.__insertionAdapterOfCollectPrivacyEntity.insertAndReturnId(privacyEntity);
            // Only reached when the insert did not throw; without it, endTransaction would roll
            // the insert back.
            this.__db.setTransactionSuccessful();
            return insertedId;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override // collect.privacy.dao.CollectPrivacyDao
    public List<CollectPrivacyEntity> queryByCategoryAndTime(String category, long startTime, long endTime) {
        // Both time bounds are inclusive. With startTime 100 and endTime 200, rows timed 100, 150
        // and 200 match, while 99 and rows whose time is NULL do not.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM collect_privacy WHERE category =? and time >= ? and time <= ?", 3);
        // A null category binds NULL, and `category = NULL` is never true in SQL, so this case
        // yields an empty list.
        if (category == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, category);
        }
        query.bindLong(2, startTime);
        query.bindLong(3, endTime);
        this.__db.assertNotSuspendingTransaction();
        // Runs the query directly without its own transaction and with no cancellation signal.
        Cursor c = DBUtil.query(this.__db, query, false, null);
        try {
            // Looks up the column positions once before the loop; each lookup throws if the result
            // lacks that column.
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(c, "_id");
            int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(c, "category");
            int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(c, "content");
            int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(c, "time");
            int _cursorIndexOfTemp1 = CursorUtil.getColumnIndexOrThrow(c, "temp1");
            int _cursorIndexOfTemp2 = CursorUtil.getColumnIndexOrThrow(c, "temp2");
            int _cursorIndexOfTemp3 = CursorUtil.getColumnIndexOrThrow(c, "temp3");
            // Pre-sizes the list to the cursor's row count; no rows gives an empty list, never
            // null.
            List<CollectPrivacyEntity> _result = new ArrayList<>(c.getCount());
            while (c.moveToNext()) {
                CollectPrivacyEntity collectPrivacyEntity = new CollectPrivacyEntity();
                collectPrivacyEntity.setId(c.getLong(_cursorIndexOfId));
                collectPrivacyEntity.setCategory(c.isNull(_cursorIndexOfCategory) ? null : c.getString(_cursorIndexOfCategory));
                collectPrivacyEntity.setContent(c.isNull(_cursorIndexOfContent) ? null : c.getString(_cursorIndexOfContent));
                // Time is stored back as a boxed Long so a NULL column stays null instead of
                // becoming 0.
                collectPrivacyEntity.setTime(c.isNull(_cursorIndexOfTime) ? null : Long.valueOf(c.getLong(_cursorIndexOfTime)));
                collectPrivacyEntity.setTemp1(c.isNull(_cursorIndexOfTemp1) ? null : c.getString(_cursorIndexOfTemp1));
                collectPrivacyEntity.setTemp2(c.isNull(_cursorIndexOfTemp2) ? null : c.getString(_cursorIndexOfTemp2));
                collectPrivacyEntity.setTemp3(c.isNull(_cursorIndexOfTemp3) ? null : c.getString(_cursorIndexOfTemp3));
                _result.add(collectPrivacyEntity);
            }
            return _result;
        } finally {
            // Closes the cursor before releasing the query back to the pool, and both run even
            // when reading a row throws.
            c.close();
            query.release();
        }
    }

    @Override // collect.privacy.dao.CollectPrivacyDao
    public int delete(CollectPrivacyEntity privacyEntity) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // handle returns how many rows the delete removed: 0 when no row has this id,
            // otherwise 1.
            int _total = this.__deletionAdapterOfCollectPrivacyEntity.handle(privacyEntity) + 0;
            this.__db.setTransactionSuccessful();
            return _total;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override // collect.privacy.dao.CollectPrivacyDao
    public int clear() {
        this.__db.assertNotSuspendingTransaction();
        // The shared statement is acquired before the transaction begins and released only after
        // it ends, so no other caller can reuse it mid-run.
        SupportSQLiteStatement _stmt = this.__preparedStmtOfClear.acquire();
        this.__db.beginTransaction();
        try {
            // Returns the number of rows removed, which is 0 on an empty table.
            int _result = _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
            return _result;
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfClear.release(_stmt);
        }
    }

    @Override // collect.privacy.dao.CollectPrivacyDao
    public int update(CollectPrivacyEntity privacyEntity) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // Returns the number of rows changed, which is 0 when no row has the entity's id.
            int _total = this.__updateAdapterOfCollectPrivacyEntity.handle(privacyEntity) + 0;
            this.__db.setTransactionSuccessful();
            return _total;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override // collect.privacy.dao.CollectPrivacyDao
    public List<CollectPrivacyEntity> queryByCategory(String category) {
        // Same mapping as queryByCategoryAndTime but without the time filter, so rows with a NULL
        // time are included too.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM collect_privacy WHERE category =?", 1);
        if (category == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, category);
        }
        this.__db.assertNotSuspendingTransaction();
        Cursor c = DBUtil.query(this.__db, query, false, null);
        try {
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(c, "_id");
            int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(c, "category");
            int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(c, "content");
            int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(c, "time");
            int _cursorIndexOfTemp1 = CursorUtil.getColumnIndexOrThrow(c, "temp1");
            int _cursorIndexOfTemp2 = CursorUtil.getColumnIndexOrThrow(c, "temp2");
            int _cursorIndexOfTemp3 = CursorUtil.getColumnIndexOrThrow(c, "temp3");
            List<CollectPrivacyEntity> _result = new ArrayList<>(c.getCount());
            while (c.moveToNext()) {
                CollectPrivacyEntity collectPrivacyEntity = new CollectPrivacyEntity();
                collectPrivacyEntity.setId(c.getLong(_cursorIndexOfId));
                collectPrivacyEntity.setCategory(c.isNull(_cursorIndexOfCategory) ? null : c.getString(_cursorIndexOfCategory));
                collectPrivacyEntity.setContent(c.isNull(_cursorIndexOfContent) ? null : c.getString(_cursorIndexOfContent));
                collectPrivacyEntity.setTime(c.isNull(_cursorIndexOfTime) ? null : Long.valueOf(c.getLong(_cursorIndexOfTime)));
                collectPrivacyEntity.setTemp1(c.isNull(_cursorIndexOfTemp1) ? null : c.getString(_cursorIndexOfTemp1));
                collectPrivacyEntity.setTemp2(c.isNull(_cursorIndexOfTemp2) ? null : c.getString(_cursorIndexOfTemp2));
                collectPrivacyEntity.setTemp3(c.isNull(_cursorIndexOfTemp3) ? null : c.getString(_cursorIndexOfTemp3));
                _result.add(collectPrivacyEntity);
            }
            return _result;
        } finally {
            c.close();
            query.release();
        }
    }

    /**
     * All entities are inserted in one transaction, so if one insert throws, none of them persist.
     */
    @Override // collect.privacy.dao.CollectPrivacyDao
    public List<Long> insertList(List<CollectPrivacyEntity> privacyEntity) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // Returns one row id per entity, in the order of the input list.
            List<Long> _result = this.__insertionAdapterOfCollectPrivacyEntity.insertAndReturnIdsList(privacyEntity);
            this.__db.setTransactionSuccessful();
            return _result;
        } finally {
            this.__db.endTransaction();
        }
    }

    /**
     * The whole list is deleted in one transaction.
     */
    @Override // collect.privacy.dao.CollectPrivacyDao
    public int deleteList(List<CollectPrivacyEntity> privacyEntity) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // handleMultiple adds up the per-entity counts. Deleting three entities where one id
            // has no row returns 2.
            int _total = this.__deletionAdapterOfCollectPrivacyEntity.handleMultiple(privacyEntity) + 0;
            this.__db.setTransactionSuccessful();
            return _total;
        } finally {
            this.__db.endTransaction();
        }
    }

    /**
     * Every entity in the list is updated in one transaction, and if any update throws, all of
     * them roll back.
     */
    @Override // collect.privacy.dao.CollectPrivacyDao
    public int updateList(List<CollectPrivacyEntity> privacyEntity) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // The total is the sum of rows changed by each entity's update.
            int _total = this.__updateAdapterOfCollectPrivacyEntity.handleMultiple(privacyEntity) + 0;
            this.__db.setTransactionSuccessful();
            return _total;
        } finally {
            this.__db.endTransaction();
        }
    }

    // This DAO needs no type converters.
    public static List<Class<?>> getRequiredConverters() {
        // Returns an immutable empty list.
        return Collections.emptyList();
    }
}
