/*
 * Stores and reads rows of the file_open_time table through Room. Each row holds an _id, a file
 * path, an open-time long, a create-time long and five optional text columns, mapped to and from
 * FileTimeDataEntity. The constructor builds three entity adapters (insert-or-replace, delete by
 * _id, update-or-replace by _id) and three shared statements that update or delete by file_path.
 * Reads acquire a pooled RoomSQLiteQuery, bind arguments, run it through DBUtil.query, map each
 * row, and close the cursor and release the query in finally. Writes run inside a database
 * transaction that commits only once setTransactionSuccessful is reached, and two of them wrap
 * FileTimeDao default methods so a whole batch commits or rolls back together.
 */
package app.opentime;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;

import app.db.entity.FileTimeDataEntity;

import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * 文件时间数据访问对象实现
 */
public final class OpenTimeDaoImpl implements FileTimeDao {
    /**
     * All queries, statements and transactions in this class go through this one RoomDatabase, and
     * each adapter and shared statement below is bound to it in the constructor.
     */
    public final RoomDatabase database;
    /**
     * Backs getId and getIds. Its INSERT OR REPLACE means that when the new row collides with an
     * existing _id, or with any other unique constraint the table has, SQLite deletes the old row
     * and writes the new one instead of failing.
     */
    public final EntityInsertionAdapter<FileTimeDataEntity> insertionAdapter;
    /**
     * Backs getPosition and countItems; it matches rows by _id only, so the other fields of the
     * passed entity do not affect which row is removed.
     */
    public final EntityDeletionOrUpdateAdapter<FileTimeDataEntity> deletionAdapter;
    /**
     * Backs indexOf and countSelected; it rewrites every column of the row whose _id equals the
     * entity's id.
     */
    public final EntityDeletionOrUpdateAdapter<FileTimeDataEntity> updateAdapter;
    /**
     * The three statements below are created once with fixed SQL and reused by updateSelroNor,
     * renameFilePath and removeByPath. Each call takes the statement and returns it after use.
     */
    public final SharedSQLiteStatement updateOpenTimeQuery;
    /**
     * Binds the new path first and the old path second, and changes every row whose file_path
     * equals the old one exactly.
     */
    public final SharedSQLiteStatement updatePathQuery;
    /**
     * Removes every row whose file_path equals the bound path, so duplicate rows for one path all
     * go in a single call.
     */
    public final SharedSQLiteStatement deletePathQuery;

    /**
     * 构造函数，初始化数据库和各语句适配器
     */
    public OpenTimeDaoImpl(RoomDatabase roomDatabase) {
        this.database = roomDatabase;
        insertionAdapter = new EntityInsertionAdapter<FileTimeDataEntity>(roomDatabase) {
            @Override
            public String createQuery() {
                // The nine placeholders follow the column list, and bind below must fill positions
                // 1 to 9 in that same order; file_open_time at position 3 is filled from
                // getSelroNorValue.
                return "INSERT OR REPLACE INTO `file_open_time` (`_id`,`file_path`,`file_open_time`,`file_create_time`,`temp1`,`temp2`,`temp3`,`temp4`,`temp5`) VALUES (?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, FileTimeDataEntity entity) {
                // Nullable Long and String fields get bindNull, because passing a null Long to
                // bindLong would unbox it and throw NullPointerException.
                if (entity.getIdValue() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, entity.getIdValue());
                }

                if (entity.getFilePathValue() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getFilePathValue());
                }

                // Both times come from primitive long getters, so they are bound without a null
                // check; position 3 is file_open_time and position 4 is file_create_time.
                statement.bindLong(3, entity.getSelroNorValue());
                statement.bindLong(4, entity.getFileCreateTimeValue());

                // The five temp columns are optional text: each is bound as NULL when its getter
                // returns null, in column order at positions 5 to 9.
                if (entity.getTemp1Value() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.getTemp1Value());
                }

                if (entity.getTemp2Value() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, entity.getTemp2Value());
                }

                if (entity.getTemp3Value() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, entity.getTemp3Value());
                }

                if (entity.getTemp4Value() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, entity.getTemp4Value());
                }

                if (entity.getTemp5Value() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, entity.getTemp5Value());
                }

            }
        };

        deletionAdapter = new EntityDeletionOrUpdateAdapter<FileTimeDataEntity>(roomDatabase) {
            @Override
            public String createQuery() {
                // Only _id is bound. If the entity's id is null, the clause becomes `_id = NULL`,
                // which is never true in SQL, so nothing is deleted and the count is 0.
                return "DELETE FROM `file_open_time` WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, FileTimeDataEntity entity) {
                if (entity.getIdValue() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, entity.getIdValue());
                }
            }
        };

        updateAdapter = new EntityDeletionOrUpdateAdapter<FileTimeDataEntity>(roomDatabase) {
            @Override
            public String createQuery() {
                // Ten placeholders: positions 1 to 9 are the new values in column order and
                // position 10 is the _id in the WHERE clause. With OR REPLACE, if the new values
                // collide with a unique key held by another row, SQLite deletes that other row
                // instead of failing.
                return "UPDATE OR REPLACE `file_open_time` SET `_id` = ?,`file_path` = ?,`file_open_time` = ?,`file_create_time` = ?,`temp1` = ?,`temp2` = ?,`temp3` = ?,`temp4` = ?,`temp5` = ? WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, FileTimeDataEntity entity) {
                if (entity.getIdValue() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, entity.getIdValue());
                }

                if (entity.getFilePathValue() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getFilePathValue());
                }

                statement.bindLong(3, entity.getSelroNorValue());
                statement.bindLong(4, entity.getFileCreateTimeValue());

                if (entity.getTemp1Value() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.getTemp1Value());
                }

                if (entity.getTemp2Value() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, entity.getTemp2Value());
                }

                if (entity.getTemp3Value() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, entity.getTemp3Value());
                }

                if (entity.getTemp4Value() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, entity.getTemp4Value());
                }

                if (entity.getTemp5Value() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, entity.getTemp5Value());
                }

                // Positions 1 and 10 get the same id, so the targeted row keeps its _id while its
                // other columns are rewritten; a null id matches no row and the update changes
                // nothing.
                if (entity.getIdValue() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindLong(10, entity.getIdValue());
                }
            }
        };

        updateOpenTimeQuery = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                // Sets the open time on every row with exactly this path. SQLite matches table
                // names case-insensitively, so FILE_OPEN_TIME is the same table as
                // `file_open_time` in the adapters above.
                return "UPDATE FILE_OPEN_TIME  SET file_open_time = ? WHERE file_path = ?";
            }
        };

        updatePathQuery = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "UPDATE FILE_OPEN_TIME  SET file_path = ? WHERE file_path = ?";
            }
        };

        deletePathQuery = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "DELETE FROM FILE_OPEN_TIME where file_path = ?";
            }
        };
    }

    /**
     * 本 DAO 不需要类型转换器
     */
    public static List getRequiredConverters() {
        // The list is empty because every column here is a plain long, Long or String that Room
        // binds and reads directly.
        return Collections.emptyList();
    }

    /**
     * Returns every row whose file_path equals one of the given paths. The SQL text is built per
     * call with one placeholder per element: three paths give "... IN (?,?,?)" and a query
     * acquired with 3 argument slots.
     */
    @Override
    public List<FileTimeDataEntity> findByPaths(List<String> paths) {
        StringBuilder stringBuilder = StringUtil.newStringBuilder();
        stringBuilder.append("SELECT * FROM FILE_OPEN_TIME WHERE file_path IN (");
        int size = paths.size();
        StringUtil.appendPlaceholders(stringBuilder, size);
        stringBuilder.append(")");
        RoomSQLiteQuery temp = RoomSQLiteQuery.acquire(stringBuilder.toString(), size);
        // SQLite argument positions start at 1, so list element i goes to position i + 1. A null
        // element binds NULL, and since `file_path = NULL` is never true it adds no matches.
        int index = 1;
        for (String val : paths) {
            if (val == null) {
                temp.bindNull(index);
            } else {
                temp.bindString(index, val);
            }
            index++;
        }
        // Throws if called from inside a Room suspending transaction, where this blocking query is
        // not allowed.
        database.assertNotSuspendingTransaction();
        // false tells DBUtil not to copy the cursor into memory first, and null passes no
        // cancellation signal.
        Cursor _cursor = DBUtil.query(database, temp, false, null);
        try {
            // Column indexes are looked up once, before the loop. getColumnIndexOrThrow throws if
            // any of the nine columns is absent, unlike cursorToEntity, which tolerates missing
            // columns.
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
            int _cursorIndexOfSelroNor = CursorUtil.getColumnIndexOrThrow(_cursor, "file_open_time");
            int _cursorIndexOfFileCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "file_create_time");
            int _cursorIndexOfTemp1 = CursorUtil.getColumnIndexOrThrow(_cursor, "temp1");
            int _cursorIndexOfTemp2 = CursorUtil.getColumnIndexOrThrow(_cursor, "temp2");
            int _cursorIndexOfTemp3 = CursorUtil.getColumnIndexOrThrow(_cursor, "temp3");
            int _cursorIndexOfTemp4 = CursorUtil.getColumnIndexOrThrow(_cursor, "temp4");
            int _cursorIndexOfTemp5 = CursorUtil.getColumnIndexOrThrow(_cursor, "temp5");
            // The list is sized from getCount so it does not grow while rows are added; results
            // come in whatever order SQLite returns, since the query has no ORDER BY.
            List<FileTimeDataEntity> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                Long _tmpId;
                // _id and the text columns are checked with isNull so that SQL NULL becomes a Java
                // null in the entity.
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpId = null;
                } else {
                    _tmpId = _cursor.getLong(_cursorIndexOfId);
                }
                String _tmpFilePath;
                if (_cursor.isNull(_cursorIndexOfFilePath)) {
                    _tmpFilePath = null;
                } else {
                    _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
                }
                final long _tmpSelroNor;
                // The two time columns are read straight into primitive longs with no isNull
                // check, matching the primitive parameters the entity is built with.
                _tmpSelroNor = _cursor.getLong(_cursorIndexOfSelroNor);
                final long _tmpFileCreateTime;
                _tmpFileCreateTime = _cursor.getLong(_cursorIndexOfFileCreateTime);
                String _tmpTemp1;
                if (_cursor.isNull(_cursorIndexOfTemp1)) {
                    _tmpTemp1 = null;
                } else {
                    _tmpTemp1 = _cursor.getString(_cursorIndexOfTemp1);
                }
                String _tmpTemp2;
                if (_cursor.isNull(_cursorIndexOfTemp2)) {
                    _tmpTemp2 = null;
                } else {
                    _tmpTemp2 = _cursor.getString(_cursorIndexOfTemp2);
                }
                String _tmpTemp3;
                if (_cursor.isNull(_cursorIndexOfTemp3)) {
                    _tmpTemp3 = null;
                } else {
                    _tmpTemp3 = _cursor.getString(_cursorIndexOfTemp3);
                }
                String _tmpTemp4;
                if (_cursor.isNull(_cursorIndexOfTemp4)) {
                    _tmpTemp4 = null;
                } else {
                    _tmpTemp4 = _cursor.getString(_cursorIndexOfTemp4);
                }
                String _tmpTemp5;
                if (_cursor.isNull(_cursorIndexOfTemp5)) {
                    _tmpTemp5 = null;
                } else {
                    _tmpTemp5 = _cursor.getString(_cursorIndexOfTemp5);
                }
                // Constructor arguments follow the table's column order, with the file_open_time
                // value passed in the SelroNor position.
                _result.add(new FileTimeDataEntity(_tmpId, _tmpFilePath, _tmpSelroNor, _tmpFileCreateTime, _tmpTemp1, _tmpTemp2, _tmpTemp3, _tmpTemp4, _tmpTemp5));
            }
            return _result;
        } finally {
            // Runs even if mapping throws: the cursor is closed first, then the pooled query is
            // released back to Room so it can be reused.
            _cursor.close();
            temp.release();
        }
    }

    /**
     * Loads the whole table into one in-memory list, with each row mapped the same way as in
     * findByPaths.
     */
    @Override
    public List<FileTimeDataEntity> getAll() {
        final String sql = "SELECT * FROM FILE_OPEN_TIME";
        // A query with no arguments is acquired with an argument count of 0.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, 0);
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
            final int _cursorIndexOfSelroNor = CursorUtil.getColumnIndexOrThrow(_cursor, "file_open_time");
            final int _cursorIndexOfFileCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "file_create_time");
            final int _cursorIndexOfTemp1 = CursorUtil.getColumnIndexOrThrow(_cursor, "temp1");
            final int _cursorIndexOfTemp2 = CursorUtil.getColumnIndexOrThrow(_cursor, "temp2");
            final int _cursorIndexOfTemp3 = CursorUtil.getColumnIndexOrThrow(_cursor, "temp3");
            final int _cursorIndexOfTemp4 = CursorUtil.getColumnIndexOrThrow(_cursor, "temp4");
            final int _cursorIndexOfTemp5 = CursorUtil.getColumnIndexOrThrow(_cursor, "temp5");
            final List<FileTimeDataEntity> _result = new ArrayList<FileTimeDataEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final FileTimeDataEntity _item;
                final Long _tmpId;
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpId = null;
                } else {
                    _tmpId = _cursor.getLong(_cursorIndexOfId);
                }
                final String _tmpFilePath;
                if (_cursor.isNull(_cursorIndexOfFilePath)) {
                    _tmpFilePath = null;
                } else {
                    _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
                }
                final long _tmpSelroNor;
                _tmpSelroNor = _cursor.getLong(_cursorIndexOfSelroNor);
                final long _tmpFileCreateTime;
                _tmpFileCreateTime = _cursor.getLong(_cursorIndexOfFileCreateTime);
                final String _tmpTemp1;
                if (_cursor.isNull(_cursorIndexOfTemp1)) {
                    _tmpTemp1 = null;
                } else {
                    _tmpTemp1 = _cursor.getString(_cursorIndexOfTemp1);
                }
                final String _tmpTemp2;
                if (_cursor.isNull(_cursorIndexOfTemp2)) {
                    _tmpTemp2 = null;
                } else {
                    _tmpTemp2 = _cursor.getString(_cursorIndexOfTemp2);
                }
                final String _tmpTemp3;
                if (_cursor.isNull(_cursorIndexOfTemp3)) {
                    _tmpTemp3 = null;
                } else {
                    _tmpTemp3 = _cursor.getString(_cursorIndexOfTemp3);
                }
                final String _tmpTemp4;
                if (_cursor.isNull(_cursorIndexOfTemp4)) {
                    _tmpTemp4 = null;
                } else {
                    _tmpTemp4 = _cursor.getString(_cursorIndexOfTemp4);
                }
                final String _tmpTemp5;
                if (_cursor.isNull(_cursorIndexOfTemp5)) {
                    _tmpTemp5 = null;
                } else {
                    _tmpTemp5 = _cursor.getString(_cursorIndexOfTemp5);
                }
                _item = new FileTimeDataEntity(_tmpId, _tmpFilePath, _tmpSelroNor, _tmpFileCreateTime, _tmpTemp1, _tmpTemp2, _tmpTemp3, _tmpTemp4, _tmpTemp5);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Runs a query built by the caller and maps each row with cursorToEntity, so the query may
     * select only some of the columns; columns it leaves out become null or 0 in the entities.
     */
    @Override
    public List<FileTimeDataEntity> queryByCondition(SupportSQLiteQuery queryExpression) {
        database.assertNotSuspendingTransaction();
        // Only the cursor is closed in finally; the passed query was not acquired here, so it is
        // not released here.
        Cursor cursor = DBUtil.query(database, queryExpression, false, null);
        try {
            List<FileTimeDataEntity> result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                result.add(cursorToEntity(cursor));
            }
            return result;
        } finally {
            cursor.close();
        }
    }

    /**
     * Maps the current row by looking up each column name on every call, so it can read cursors of
     * any shape at the cost of nine lookups per row. getColumnIndex returns -1 for an absent
     * column; then _id and the text fields become null and the two times become 0. For example, a
     * cursor from "SELECT file_path FROM file_open_time" yields entities with only filePath set.
     */
    public final FileTimeDataEntity cursorToEntity(Cursor cursor) {
        int idIndex = cursor.getColumnIndex("_id");
        int filePathIndex = cursor.getColumnIndex("file_path");
        int openTimeIndex = cursor.getColumnIndex("file_open_time");
        int createTimeIndex = cursor.getColumnIndex("file_create_time");
        int temp1Index = cursor.getColumnIndex("temp1");
        int temp2Index = cursor.getColumnIndex("temp2");
        int temp3Index = cursor.getColumnIndex("temp3");
        int temp4Index = cursor.getColumnIndex("temp4");
        int temp5Index = cursor.getColumnIndex("temp5");

        // _id and the text columns are read only when the column is present and its value is not
        // NULL; if either check fails the field is null.
        Long id = idIndex != -1 && !cursor.isNull(idIndex) ? cursor.getLong(idIndex) : null;
        String filePath = filePathIndex != -1 && !cursor.isNull(filePathIndex) ? cursor.getString(filePathIndex) : null;
        // The times have no isNull check, so a present column is always read with getLong; only an
        // absent column gives the 0 default.
        long selroNor = openTimeIndex != -1 ? cursor.getLong(openTimeIndex) : 0L;
        long fileCreateTime = createTimeIndex != -1 ? cursor.getLong(createTimeIndex) : 0L;
        String temp1 = temp1Index != -1 && !cursor.isNull(temp1Index) ? cursor.getString(temp1Index) : null;
        String temp2 = temp2Index != -1 && !cursor.isNull(temp2Index) ? cursor.getString(temp2Index) : null;
        String temp3 = temp3Index != -1 && !cursor.isNull(temp3Index) ? cursor.getString(temp3Index) : null;
        String temp4 = temp4Index != -1 && !cursor.isNull(temp4Index) ? cursor.getString(temp4Index) : null;
        String temp5 = temp5Index != -1 && !cursor.isNull(temp5Index) ? cursor.getString(temp5Index) : null;

        return new FileTimeDataEntity(id, filePath, selroNor, fileCreateTime, temp1, temp2, temp3, temp4, temp5);
    }


    /**
     * Runs the FileTimeDao default implementation inside one transaction, so every write it makes
     * commits together. If it throws, setTransactionSuccessful is skipped and endTransaction rolls
     * all of them back. Unlike the single-statement writes, it does not call
     * assertNotSuspendingTransaction first.
     */
    @Override
    public List<Integer> addOrUpdateFileOpenTimes(long currentTime, List<Long> allFileCreateTimeList, List<String> allFolderAndFilePathList) {
        database.beginTransaction();
        try {
            // FileTimeDao.super selects the interface's default body; calling
            // addOrUpdateFileOpenTimes without it would call this override again and recurse.
            List<Integer> result = FileTimeDao.super.addOrUpdateFileOpenTimes(currentTime, allFileCreateTimeList, allFolderAndFilePathList);
            database.setTransactionSuccessful();
            return result;
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Deletes the row whose _id matches the given entity and returns how many rows were removed: 0
     * when no row has that id or the id is null.
     */
    @Override
    public int getPosition(FileTimeDataEntity fileTime) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // handle binds the entity's id to the delete statement, executes it and returns the
            // affected-row count.
            int result = deletionAdapter.handle(fileTime);
            database.setTransactionSuccessful();
            return result;
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Inserts the entity in its own transaction and returns the rowid of the written row; an
     * existing row with the same _id is replaced rather than kept.
     */
    @Override
    public long getId(FileTimeDataEntity entity) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            long result = insertionAdapter.insertAndReturnId(entity);
            database.setTransactionSuccessful();
            return result;
        } finally {
            database.endTransaction();
        }
    }


    /**
     * Rewrites every column of the row with the entity's _id and returns the number of rows
     * changed, which is 0 when no row has that id.
     */
    @Override
    public int indexOf(FileTimeDataEntity fileTime) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            int result = updateAdapter.handle(fileTime);
            database.setTransactionSuccessful();
            return result;
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Sets file_open_time to newOpenTime on every row whose path equals filePath exactly and
     * returns how many rows changed. Arguments are bound before the transaction starts, and the
     * statement is released after endTransaction in finally, so it goes back to
     * updateOpenTimeQuery even if execution throws.
     */
    @Override
    public int updateSelroNor(long newOpenTime, String filePath) {
        database.assertNotSuspendingTransaction();
        // acquire hands out the statement prepared from updateOpenTimeQuery's SQL; every acquire
        // must be matched by a release, which the finally below does.
        SupportSQLiteStatement stmt = updateOpenTimeQuery.acquire();
        stmt.bindLong(1, newOpenTime);
        // A null path binds NULL, and `file_path = NULL` never matches, so the call then changes 0
        // rows.
        if (filePath == null) {
            stmt.bindNull(2);
        } else {
            stmt.bindString(2, filePath);
        }
        database.beginTransaction();
        try {
            int result = stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
            return result;
        } finally {
            database.endTransaction();
            updateOpenTimeQuery.release(stmt);
        }
    }


    /**
     * Returns rows whose file_path matches pathLike with SQL LIKE, and the caller supplies the
     * wildcards: "/data/docs/%" returns every stored path beginning with "/data/docs/", at any
     * depth below it. In SQLite's LIKE, "_" also matches any single character, and ASCII letters
     * compare case-insensitively by default, so a pattern can match more paths than its literal
     * text.
     */
    @Override
    public List<FileTimeDataEntity> findByParentPath(String pathLike) {
        final String sql = "SELECT * FROM FILE_OPEN_TIME WHERE file_path LIKE ?";
        // One argument slot holds either the pattern or NULL; a NULL pattern makes LIKE yield
        // NULL, so no row is returned.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, 1);
        if (pathLike == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, pathLike);
        }
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
            final int _cursorIndexOfSelroNor = CursorUtil.getColumnIndexOrThrow(_cursor, "file_open_time");
            final int _cursorIndexOfFileCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "file_create_time");
            final int _cursorIndexOfTemp1 = CursorUtil.getColumnIndexOrThrow(_cursor, "temp1");
            final int _cursorIndexOfTemp2 = CursorUtil.getColumnIndexOrThrow(_cursor, "temp2");
            final int _cursorIndexOfTemp3 = CursorUtil.getColumnIndexOrThrow(_cursor, "temp3");
            final int _cursorIndexOfTemp4 = CursorUtil.getColumnIndexOrThrow(_cursor, "temp4");
            final int _cursorIndexOfTemp5 = CursorUtil.getColumnIndexOrThrow(_cursor, "temp5");
            final List<FileTimeDataEntity> _result = new ArrayList<FileTimeDataEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final FileTimeDataEntity _item;
                final Long _tmpId;
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpId = null;
                } else {
                    _tmpId = _cursor.getLong(_cursorIndexOfId);
                }
                final String _tmpFilePath;
                if (_cursor.isNull(_cursorIndexOfFilePath)) {
                    _tmpFilePath = null;
                } else {
                    _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
                }
                final long _tmpSelroNor;
                _tmpSelroNor = _cursor.getLong(_cursorIndexOfSelroNor);
                final long _tmpFileCreateTime;
                _tmpFileCreateTime = _cursor.getLong(_cursorIndexOfFileCreateTime);
                final String _tmpTemp1;
                if (_cursor.isNull(_cursorIndexOfTemp1)) {
                    _tmpTemp1 = null;
                } else {
                    _tmpTemp1 = _cursor.getString(_cursorIndexOfTemp1);
                }
                final String _tmpTemp2;
                if (_cursor.isNull(_cursorIndexOfTemp2)) {
                    _tmpTemp2 = null;
                } else {
                    _tmpTemp2 = _cursor.getString(_cursorIndexOfTemp2);
                }
                final String _tmpTemp3;
                if (_cursor.isNull(_cursorIndexOfTemp3)) {
                    _tmpTemp3 = null;
                } else {
                    _tmpTemp3 = _cursor.getString(_cursorIndexOfTemp3);
                }
                final String _tmpTemp4;
                if (_cursor.isNull(_cursorIndexOfTemp4)) {
                    _tmpTemp4 = null;
                } else {
                    _tmpTemp4 = _cursor.getString(_cursorIndexOfTemp4);
                }
                final String _tmpTemp5;
                if (_cursor.isNull(_cursorIndexOfTemp5)) {
                    _tmpTemp5 = null;
                } else {
                    _tmpTemp5 = _cursor.getString(_cursorIndexOfTemp5);
                }
                _item = new FileTimeDataEntity(_tmpId, _tmpFilePath, _tmpSelroNor, _tmpFileCreateTime, _tmpTemp1, _tmpTemp2, _tmpTemp3, _tmpTemp4, _tmpTemp5);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * 通过ID查询文件时间数据
     */
    @Override
    public FileTimeDataEntity getById(long id) {
        // The id is a primitive long, so it is always bound with bindLong and never as NULL.
        final String sql = "SELECT * FROM FILE_OPEN_TIME where _id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, 1);
        _statement.bindLong(1, id);
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
            final int _cursorIndexOfSelroNor = CursorUtil.getColumnIndexOrThrow(_cursor, "file_open_time");
            final int _cursorIndexOfFileCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "file_create_time");
            final int _cursorIndexOfTemp1 = CursorUtil.getColumnIndexOrThrow(_cursor, "temp1");
            final int _cursorIndexOfTemp2 = CursorUtil.getColumnIndexOrThrow(_cursor, "temp2");
            final int _cursorIndexOfTemp3 = CursorUtil.getColumnIndexOrThrow(_cursor, "temp3");
            final int _cursorIndexOfTemp4 = CursorUtil.getColumnIndexOrThrow(_cursor, "temp4");
            final int _cursorIndexOfTemp5 = CursorUtil.getColumnIndexOrThrow(_cursor, "temp5");
            final FileTimeDataEntity _result;
            // moveToFirst returns false on an empty result, and null is returned then; only the
            // first row is mapped even if more than one row matched.
            if (_cursor.moveToFirst()) {
                final Long _tmpId;
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpId = null;
                } else {
                    _tmpId = _cursor.getLong(_cursorIndexOfId);
                }
                final String _tmpFilePath;
                if (_cursor.isNull(_cursorIndexOfFilePath)) {
                    _tmpFilePath = null;
                } else {
                    _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
                }
                final long _tmpSelroNor;
                _tmpSelroNor = _cursor.getLong(_cursorIndexOfSelroNor);
                final long _tmpFileCreateTime;
                _tmpFileCreateTime = _cursor.getLong(_cursorIndexOfFileCreateTime);
                final String _tmpTemp1;
                if (_cursor.isNull(_cursorIndexOfTemp1)) {
                    _tmpTemp1 = null;
                } else {
                    _tmpTemp1 = _cursor.getString(_cursorIndexOfTemp1);
                }
                final String _tmpTemp2;
                if (_cursor.isNull(_cursorIndexOfTemp2)) {
                    _tmpTemp2 = null;
                } else {
                    _tmpTemp2 = _cursor.getString(_cursorIndexOfTemp2);
                }
                final String _tmpTemp3;
                if (_cursor.isNull(_cursorIndexOfTemp3)) {
                    _tmpTemp3 = null;
                } else {
                    _tmpTemp3 = _cursor.getString(_cursorIndexOfTemp3);
                }
                final String _tmpTemp4;
                if (_cursor.isNull(_cursorIndexOfTemp4)) {
                    _tmpTemp4 = null;
                } else {
                    _tmpTemp4 = _cursor.getString(_cursorIndexOfTemp4);
                }
                final String _tmpTemp5;
                if (_cursor.isNull(_cursorIndexOfTemp5)) {
                    _tmpTemp5 = null;
                } else {
                    _tmpTemp5 = _cursor.getString(_cursorIndexOfTemp5);
                }
                _result = new FileTimeDataEntity(_tmpId, _tmpFilePath, _tmpSelroNor, _tmpFileCreateTime, _tmpTemp1, _tmpTemp2, _tmpTemp3, _tmpTemp4, _tmpTemp5);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns the row whose file_path equals filePath exactly, or null if none does; a null path
     * binds NULL and so always yields null. If several rows share the path, only the first one the
     * cursor yields is mapped, and which one that is depends on SQLite, since the SQL has no ORDER
     * BY.
     */
    @Override
    public FileTimeDataEntity getByPath(String filePath) {
        final String sql = "SELECT * FROM FILE_OPEN_TIME where file_path = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, 1);
        if (filePath == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, filePath);
        }
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
            final int _cursorIndexOfSelroNor = CursorUtil.getColumnIndexOrThrow(_cursor, "file_open_time");
            final int _cursorIndexOfFileCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "file_create_time");
            final int _cursorIndexOfTemp1 = CursorUtil.getColumnIndexOrThrow(_cursor, "temp1");
            final int _cursorIndexOfTemp2 = CursorUtil.getColumnIndexOrThrow(_cursor, "temp2");
            final int _cursorIndexOfTemp3 = CursorUtil.getColumnIndexOrThrow(_cursor, "temp3");
            final int _cursorIndexOfTemp4 = CursorUtil.getColumnIndexOrThrow(_cursor, "temp4");
            final int _cursorIndexOfTemp5 = CursorUtil.getColumnIndexOrThrow(_cursor, "temp5");
            final FileTimeDataEntity _result;
            if (_cursor.moveToFirst()) {
                final Long _tmpId;
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpId = null;
                } else {
                    _tmpId = _cursor.getLong(_cursorIndexOfId);
                }
                final String _tmpFilePath;
                if (_cursor.isNull(_cursorIndexOfFilePath)) {
                    _tmpFilePath = null;
                } else {
                    _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
                }
                final long _tmpSelroNor;
                _tmpSelroNor = _cursor.getLong(_cursorIndexOfSelroNor);
                final long _tmpFileCreateTime;
                _tmpFileCreateTime = _cursor.getLong(_cursorIndexOfFileCreateTime);
                final String _tmpTemp1;
                if (_cursor.isNull(_cursorIndexOfTemp1)) {
                    _tmpTemp1 = null;
                } else {
                    _tmpTemp1 = _cursor.getString(_cursorIndexOfTemp1);
                }
                final String _tmpTemp2;
                if (_cursor.isNull(_cursorIndexOfTemp2)) {
                    _tmpTemp2 = null;
                } else {
                    _tmpTemp2 = _cursor.getString(_cursorIndexOfTemp2);
                }
                final String _tmpTemp3;
                if (_cursor.isNull(_cursorIndexOfTemp3)) {
                    _tmpTemp3 = null;
                } else {
                    _tmpTemp3 = _cursor.getString(_cursorIndexOfTemp3);
                }
                final String _tmpTemp4;
                if (_cursor.isNull(_cursorIndexOfTemp4)) {
                    _tmpTemp4 = null;
                } else {
                    _tmpTemp4 = _cursor.getString(_cursorIndexOfTemp4);
                }
                final String _tmpTemp5;
                if (_cursor.isNull(_cursorIndexOfTemp5)) {
                    _tmpTemp5 = null;
                } else {
                    _tmpTemp5 = _cursor.getString(_cursorIndexOfTemp5);
                }
                _result = new FileTimeDataEntity(_tmpId, _tmpFilePath, _tmpSelroNor, _tmpFileCreateTime, _tmpTemp1, _tmpTemp2, _tmpTemp3, _tmpTemp4, _tmpTemp5);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Replaces oldPath with newPath on every row that holds exactly oldPath and returns the count
     * changed. The SQL has SET before WHERE, so newPath goes to position 1 and oldPath to position
     * 2, the reverse of the parameter order: renameFilePath("/a/x.txt", "/a/y.txt") runs SET
     * file_path = "/a/y.txt" WHERE file_path = "/a/x.txt". Rows for paths below a renamed folder
     * are not changed, because the match is exact.
     */
    @Override
    public int renameFilePath(final String oldPath, final String newPath) {
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = updatePathQuery.acquire();
        int _argIndex = 1;
        if (newPath == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, newPath);
        }
        _argIndex = 2;
        if (oldPath == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, oldPath);
        }
        // Binding happens before the transaction; endTransaction and the statement release both
        // sit in finally, so a failed update is rolled back and the statement is still returned.
        database.beginTransaction();
        try {
            final int _result = _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
            return _result;
        } finally {
            database.endTransaction();
            updatePathQuery.release(_stmt);
        }
    }

    /**
     * Runs the FileTimeDao default batch rename inside a single transaction, so all its renames
     * commit together or, if it throws, none do. Like addOrUpdateFileOpenTimes, it does not call
     * assertNotSuspendingTransaction.
     */
    @Override
    public List<Integer> batchRenameFilePaths(List<String> oldPaths, List<String> newPaths) {
        database.beginTransaction();
        try {
            // FileTimeDao.super picks the interface's default body rather than this override,
            // which would otherwise recurse.
            List<Integer> result = FileTimeDao.super.batchRenameFilePaths(oldPaths, newPaths);
            database.setTransactionSuccessful();
            return result;
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Inserts or replaces each entity of the list inside one transaction and returns their rowids
     * in the list's order; if any insert throws, the whole batch is rolled back.
     */
    @Override
    public List<Long> getIds(List list) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            List<Long> result = insertionAdapter.insertAndReturnIdsList(list);
            database.setTransactionSuccessful();
            return result;
        } finally {
            database.endTransaction();
        }
    }


    /**
     * Deletes each entity of the list by its _id in one transaction and returns the total number
     * of rows removed. Three entities, one with a null id and one with no matching row, give 1.
     */
    @Override
    public int countItems(List list) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            int result = deletionAdapter.handleMultiple(list);
            database.setTransactionSuccessful();
            return result;
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Updates each entity of the list by its _id in one transaction and returns the total number
     * of rows changed across the list; entities whose id matches no row add 0.
     */
    @Override
    public int countSelected(List list) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            int result = updateAdapter.handleMultiple(list);
            database.setTransactionSuccessful();
            return result;
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Deletes every row whose file_path equals filePath exactly and returns how many were removed;
     * a null path matches nothing and returns 0. As in renameFilePath, arguments are bound first
     * and the statement is released in finally after endTransaction.
     */
    @Override
    public int removeByPath(final String filePath) {
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = deletePathQuery.acquire();
        int _argIndex = 1;
        if (filePath == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, filePath);
        }
        database.beginTransaction();
        try {
            final int _result = _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
            return _result;
        } finally {
            database.endTransaction();
            deletePathQuery.release(_stmt);
        }
    }
}
