/*
 * Reads and writes rows of the recent_files table through Room. The constructor builds four
 * reusable statements over one RoomDatabase: an insert-or-replace adapter, a delete-by-id adapter,
 * an update-by-id adapter and a shared update-by-path statement. Each write method runs one of
 * them inside its own transaction and commits only after the statement returns. The two queries
 * bind their arguments and map each cursor row back into a RecentFilesEntity. Entity accessors and
 * columns are paired by position in one fixed order, shared by both binders and both readers, so
 * changing one side alone breaks the round trip between write and read.
 */
package app.recentfiles;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.db.entity.RecentFilesEntity;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

public final class RecentFileDaoImpl implements RecentFileDao {
    /**
     * Owns every transaction and compiles every statement in this class. All adapters below are
     * created against this same instance.
     */
    public final RoomDatabase database;

    /**
     * Used by getId and getIds. Because of INSERT OR REPLACE, a conflict on a uniqueness
     * constraint removes the clashing row instead of failing the insert.
     */
    public final EntityInsertionAdapter<RecentFilesEntity> insertAdapter;

    /**
     * Removes rows by id, used by getPosition and countItems.
     */
    public final EntityDeletionOrUpdateAdapter<RecentFilesEntity> deleteAdapter;

    /**
     * Rewrites all ten columns of the row with a given id, used by indexOf and countSelected.
     */
    public final EntityDeletionOrUpdateAdapter<RecentFilesEntity> updateAdapter;

    /**
     * One compiled statement shared by every updateByPath call. It must be released after each use
     * so that the next call can acquire it again.
     */
    public final SharedSQLiteStatement updateByPathStatement;

    /**
     * Runs no SQL. It only wires each adapter's query text and binder to the given database, and
     * the statements are used later by the methods below.
     */
    public RecentFileDaoImpl(final RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new EntityInsertionAdapter<RecentFilesEntity>(database) {
            @Override
            public String createQuery() {
                // The ten placeholders follow this column list, so bind must fill positions 1 to
                // 10 in exactly this order.
                return "INSERT OR REPLACE INTO `recent_files` (`id`,`absolute_path`,`relative_path`,`another_name`,`display_name`,`last_modified`,`parent_date`,`size`,`type`,`volume_name`) VALUES (?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final RecentFilesEntity entity) {
                // Each nullable getter is tested before binding, because unboxing a null Long
                // would throw. A missing value is stored as SQL NULL instead.
                if (entity.getMId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, entity.getMId());
                }
                if (entity.getAbsolutePath() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getAbsolutePath());
                }
                // From here on the getters do not share their column's name. getName fills
                // relative_path, getMd5 fills another_name, getType fills display_name, and so on
                // to getNote in volume_name. The readers map the same columns back to the matching
                // setters.
                if (entity.getName() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getName());
                }
                if (entity.getMd5() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.getMd5());
                }
                if (entity.getType() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.getType());
                }
                if (entity.getSize() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindLong(6, entity.getSize());
                }
                if (entity.getExtension() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, entity.getExtension());
                }
                if (entity.getModifiedTime() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindLong(8, entity.getModifiedTime());
                }
                if (entity.getFlags() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindLong(9, entity.getFlags());
                }
                if (entity.getNote() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, entity.getNote());
                }
            }
        };
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter<RecentFilesEntity>(database) {
            @Override
            public String createQuery() {
                // Only the id is bound, so every other field of the entity is ignored when
                // deleting.
                return "DELETE FROM `recent_files` WHERE `id` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final RecentFilesEntity entity) {
                // A null id binds NULL. Because `id` = NULL is never true in SQL, such an entity
                // deletes nothing and contributes 0 to the count.
                if (entity.getMId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, entity.getMId());
                }
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<RecentFilesEntity>(database) {
            @Override
            public String createQuery() {
                // Eleven placeholders: the ten new values, then the id for the WHERE clause. With
                // OR REPLACE, new values that clash with another row on a uniqueness constraint
                // remove that other row rather than failing.
                return "UPDATE OR REPLACE `recent_files` SET `id` = ?,`absolute_path` = ?,`relative_path` = ?,`another_name` = ?,`display_name` = ?,`last_modified` = ?,`parent_date` = ?,`size` = ?,`type` = ?,`volume_name` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final RecentFilesEntity entity) {
                if (entity.getMId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, entity.getMId());
                }
                if (entity.getAbsolutePath() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getAbsolutePath());
                }
                if (entity.getName() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getName());
                }
                if (entity.getMd5() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.getMd5());
                }
                if (entity.getType() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.getType());
                }
                if (entity.getSize() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindLong(6, entity.getSize());
                }
                if (entity.getExtension() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, entity.getExtension());
                }
                if (entity.getModifiedTime() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindLong(8, entity.getModifiedTime());
                }
                if (entity.getFlags() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindLong(9, entity.getFlags());
                }
                if (entity.getNote() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, entity.getNote());
                }
                // Position 11 is filled from the same getMId as position 1. The row found is the
                // one with that id, and its id is rewritten to the same value while the other nine
                // columns change.
                if (entity.getMId() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindLong(11, entity.getMId());
                }
            }
        };
        this.updateByPathStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Ten placeholders: nine new values, then the path at position 10. Every row whose
                // absolute_path equals that path is rewritten.
                return "UPDATE OR REPLACE recent_files SET absolute_path = ?, relative_path = ?, another_name = ?, display_name = ?, last_modified = ?, parent_date = ?, size = ?, type = ?, volume_name = ? WHERE absolute_path = ?";
            }
        };
    }

    // This DAO needs no type converters.
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    /**
     * Inserts one entity in its own transaction and returns the row id from insertAndReturnId.
     * setTransactionSuccessful must run before endTransaction, or endTransaction rolls the insert
     * back.
     */
    @Override
    public long getId(final RecentFilesEntity entity) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            long result = this.insertAdapter.insertAndReturnId(entity);
            this.database.setTransactionSuccessful();
            return result;
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Deletes by the entity's id and returns how many rows were removed, which is 0 when no row
     * has that id.
     */
    @Override
    public int getPosition(final RecentFilesEntity entity) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            int count = this.deleteAdapter.handle(entity);
            this.database.setTransactionSuccessful();
            return count;
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Rewrites the row with the entity's id and returns the number of rows updated, which is 0
     * when the id is absent or null.
     */
    @Override
    public int indexOf(final RecentFilesEntity entity) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            int count = this.updateAdapter.handle(entity);
            this.database.setTransactionSuccessful();
            return count;
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Builds one IN list with a placeholder per path: three paths give IN (?,?,?), bound at
     * positions 1 to 3. All matching rows are then deleted in one statement. A null array fails at
     * pathsList.length, after the transaction assertion but before anything is compiled.
     */
    @Override
    public int deleteByPaths(final String[] pathsList) {
        this.database.assertNotSuspendingTransaction();
        final StringBuilder stringBuilder = StringUtil.newStringBuilder();
        stringBuilder.append("DELETE FROM recent_files WHERE absolute_path IN (");
        StringUtil.appendPlaceholders(stringBuilder, pathsList.length);
        stringBuilder.append(")");
        final String sql = stringBuilder.toString();
        final SupportSQLiteStatement stmt = this.database.compileStatement(sql);
        int _argIndex = 1;
        for (final String _item : pathsList) {
            // A null element binds NULL, which IN never matches, so that element removes nothing.
            if (_item == null) {
                stmt.bindNull(_argIndex);
            } else {
                stmt.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        // Only execution runs inside the transaction. The statement is compiled and fully bound
        // before it begins.
        this.database.beginTransaction();
        try {
            // Returns the number of rows deleted. Duplicate paths in the array add no extra count,
            // because each row is deleted once.
            int count = stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return count;
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Returns rows whose type is in the given list and whose last_modified lies between startTime
     * and endTime, both ends included. Rows are grouped so that one comes back per absolute_path.
     * They are ordered newest first, and display_name descending breaks ties.
     */
    @Override
    public List<RecentFilesEntity> queryByTypesAndTime(final long startTime, final long endTime,
            final List<Integer> mInitType) {
        final StringBuilder stringBuilder = StringUtil.newStringBuilder();
        stringBuilder.append("SELECT * FROM recent_files WHERE type IN (");
        // A null list throws NullPointerException here, before any query is acquired.
        final int _inputSize = mInitType.size();
        StringUtil.appendPlaceholders(stringBuilder, _inputSize);
        stringBuilder.append(") and last_modified between ");
        stringBuilder.append("?");
        stringBuilder.append(" and ");
        stringBuilder.append("?");
        stringBuilder.append(" GROUP BY absolute_path ORDER BY last_modified DESC, display_name DESC");
        final String sql = stringBuilder.toString();
        // Type placeholders come first, then the two times. With types [1, 4], position 1 gets 1
        // and position 2 gets 4. Position 3 gets startTime and position 4 gets endTime, so
        // argCount is 4.
        final int argCount = 2 + _inputSize;
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, argCount);
        int _argIndex = 1;
        for (final Integer _item : mInitType) {
            // A null element binds NULL, which IN never matches, so it widens nothing.
            if (_item == null) {
                statement.bindNull(_argIndex);
            } else {
                statement.bindLong(_argIndex, _item);
            }
            _argIndex++;
        }
        // The loop already stopped at _inputSize + 1, so this keeps the two time bounds directly
        // after the last type placeholder even if the loop changes.
        _argIndex = _inputSize + 1;
        statement.bindLong(_argIndex, startTime);
        _argIndex++;
        statement.bindLong(_argIndex, endTime);
        this.database.assertNotSuspendingTransaction();
        // Runs the query without copying the cursor and without a cancellation signal. The cursor
        // and the pooled query are both freed in the finally block.
        final Cursor _cursor = DBUtil.query(this.database, statement, false, null);
        try {
            // Column indexes are looked up by name once, before the loop. getColumnIndexOrThrow
            // fails immediately if a column is missing, rather than reading a wrong index later.
            final int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfAbsolutePath = CursorUtil.getColumnIndexOrThrow(_cursor, "absolute_path");
            // Pairs each column with the same accessor as the insert binder: relative_path with
            // setName, another_name with setMd5, display_name with setType, last_modified with
            // setSize, parent_date with setExtension, size with setModifiedTime, type with
            // setFlags and volume_name with setNote.
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "relative_path");
            final int _cursorIndexOfMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "another_name");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "display_name");
            final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "last_modified");
            final int _cursorIndexOfExtension = CursorUtil.getColumnIndexOrThrow(_cursor, "parent_date");
            final int _cursorIndexOfModifiedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
            final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "volume_name");
            // The list is presized to the cursor's row count. No matching rows yields an empty
            // list, never null.
            final List<RecentFilesEntity> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Long _tmpRecordId;
                // Each column is tested with isNull before it is read, so a NULL in the database
                // stays null in the entity rather than turning into a number or an empty value.
                if (_cursor.isNull(_cursorIndexOfRecordId)) {
                    _tmpRecordId = null;
                } else {
                    _tmpRecordId = _cursor.getLong(_cursorIndexOfRecordId);
                }
                // The id is passed through the constructor, and every other field is set
                // afterwards through its setter.
                final RecentFilesEntity _item_1 = new RecentFilesEntity(_tmpRecordId);
                final String _tmpAbsolutePath;
                if (_cursor.isNull(_cursorIndexOfAbsolutePath)) {
                    _tmpAbsolutePath = null;
                } else {
                    _tmpAbsolutePath = _cursor.getString(_cursorIndexOfAbsolutePath);
                }
                _item_1.setAbsolutePath(_tmpAbsolutePath);
                final String _tmpName;
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _tmpName = null;
                } else {
                    _tmpName = _cursor.getString(_cursorIndexOfName);
                }
                _item_1.setName(_tmpName);
                final String _tmpMd5;
                if (_cursor.isNull(_cursorIndexOfMd5)) {
                    _tmpMd5 = null;
                } else {
                    _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
                }
                _item_1.setMd5(_tmpMd5);
                final String _tmpType;
                if (_cursor.isNull(_cursorIndexOfType)) {
                    _tmpType = null;
                } else {
                    _tmpType = _cursor.getString(_cursorIndexOfType);
                }
                _item_1.setType(_tmpType);
                final Long _tmpSize;
                if (_cursor.isNull(_cursorIndexOfSize)) {
                    _tmpSize = null;
                } else {
                    _tmpSize = _cursor.getLong(_cursorIndexOfSize);
                }
                _item_1.setSize(_tmpSize);
                final String _tmpExtension;
                if (_cursor.isNull(_cursorIndexOfExtension)) {
                    _tmpExtension = null;
                } else {
                    _tmpExtension = _cursor.getString(_cursorIndexOfExtension);
                }
                _item_1.setExtension(_tmpExtension);
                final Long _tmpModifiedTime;
                if (_cursor.isNull(_cursorIndexOfModifiedTime)) {
                    _tmpModifiedTime = null;
                } else {
                    _tmpModifiedTime = _cursor.getLong(_cursorIndexOfModifiedTime);
                }
                _item_1.setModifiedTime(_tmpModifiedTime);
                final Integer _tmpFlags;
                if (_cursor.isNull(_cursorIndexOfFlags)) {
                    _tmpFlags = null;
                } else {
                    // The type column is read as an int for setFlags, while the size column above
                    // is read as a long for setModifiedTime.
                    _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
                }
                _item_1.setFlags(_tmpFlags);
                final String _tmpNote;
                if (_cursor.isNull(_cursorIndexOfNote)) {
                    _tmpNote = null;
                } else {
                    _tmpNote = _cursor.getString(_cursorIndexOfNote);
                }
                _item_1.setNote(_tmpNote);
                _result.add(_item_1);
            }
            return _result;
        } finally {
            // Runs even when mapping throws: the cursor holds native resources, and release
            // returns the query object to Room's pool for reuse.
            _cursor.close();
            statement.release();
        }
    }

    /**
     * Inserts every entity in one transaction and returns their row ids in list order. If any
     * insert throws, endTransaction rolls back all of them.
     */
    @Override
    public List<Long> getIds(List<? extends RecentFilesEntity> entities) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            List<Long> ids = insertAdapter.insertAndReturnIdsList(entities);
            this.database.setTransactionSuccessful();
            return ids;
        } finally {
            this.database.endTransaction();
        }
    }
    /**
     * Deletes each entity by id in one transaction and returns the total number of rows removed
     * across the list.
     */
    @Override
    public int countItems(List<? extends RecentFilesEntity> entities) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            int count = deleteAdapter.handleMultiple(entities);
            this.database.setTransactionSuccessful();
            return count;
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Binds the nine values in parameter order to positions 1 to 9, and binds path again at
     * position 10 for the WHERE clause. Path both selects the rows and becomes their new
     * absolute_path. Each parameter lands in the column at its position in the SQL, for example
     * size in last_modified and extension in type.
     */
    @Override
    public int updateByPath(final String path, final String absolutePath, final String name,
            final String md5, final long size, final String type, final long flags, final int extension,
            final String modifiedTime) {
        this.database.assertNotSuspendingTransaction();
        // acquire hands back the shared compiled statement. It is released in finally so that
        // later calls can take it again.
        final SupportSQLiteStatement _stmt = this.updateByPathStatement.acquire();
        int _argIndex = 1;
        if (path == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, path);
        }
        _argIndex = 2;
        if (absolutePath == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, absolutePath);
        }
        _argIndex = 3;
        if (name == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, name);
        }
        _argIndex = 4;
        if (md5 == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, md5);
        }
        _argIndex = 5;
        // Primitive parameters are bound directly and need no null branch.
        _stmt.bindLong(_argIndex, size);
        _argIndex = 6;
        if (type == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, type);
        }
        _argIndex = 7;
        _stmt.bindLong(_argIndex, flags);
        _argIndex = 8;
        _stmt.bindLong(_argIndex, extension);
        _argIndex = 9;
        if (modifiedTime == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, modifiedTime);
        }
        _argIndex = 10;
        // Binds the same value as position 1. A null path binds NULL here, and since = NULL is
        // never true, the update matches no rows and returns 0.
        if (path == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, path);
        }
        // setTransactionSuccessful runs only after executeUpdateDelete returns, so a failing
        // update is rolled back by endTransaction.
        this.database.beginTransaction();
        try {
            final int _result = _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return _result;
        } finally {
            this.database.endTransaction();
            // Released after the transaction ends, on both the normal and the exceptional path, so
            // the shared statement is never left checked out.
            this.updateByPathStatement.release(_stmt);
        }
    }

    /**
     * Applies the update-by-id adapter to each entity in one transaction and returns the summed
     * row count. Entities whose id matches no row add 0.
     */
    @Override
    public int countSelected(List<? extends RecentFilesEntity> entities) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            int count = updateAdapter.handleMultiple(entities);
            this.database.setTransactionSuccessful();
            return count;
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Reads rows with last_modified between startTime and endTime, both ends included, one per
     * absolute_path, newest first with display_name descending as tie-breaker. If startTime is
     * greater than endTime, BETWEEN matches nothing and an empty list comes back.
     */
    @Override
    public List<RecentFilesEntity> queryByTimeRange(final long startTime, final long endTime) {
        final String sql = "SELECT * FROM recent_files WHERE last_modified between ? and ? GROUP BY absolute_path ORDER BY last_modified DESC, display_name DESC";
        // Exactly two arguments: startTime at position 1 and endTime at position 2.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, startTime);
        _argIndex = 2;
        _statement.bindLong(_argIndex, endTime);
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            // Uses the same column lookups and setter pairing as queryByTypesAndTime. Both readers
            // must stay in step with the insert and update binders.
            final int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfAbsolutePath = CursorUtil.getColumnIndexOrThrow(_cursor, "absolute_path");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "relative_path");
            final int _cursorIndexOfMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "another_name");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "display_name");
            final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "last_modified");
            final int _cursorIndexOfExtension = CursorUtil.getColumnIndexOrThrow(_cursor, "parent_date");
            final int _cursorIndexOfModifiedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
            final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "volume_name");
            // The list is presized to the row count, and an empty range gives an empty list.
            final List<RecentFilesEntity> _result = new ArrayList<RecentFilesEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Long _tmpRecordId;
                if (_cursor.isNull(_cursorIndexOfRecordId)) {
                    _tmpRecordId = null;
                } else {
                    _tmpRecordId = _cursor.getLong(_cursorIndexOfRecordId);
                }
                // The id is set through the constructor and may be null if the column is NULL.
                final RecentFilesEntity _item = new RecentFilesEntity(_tmpRecordId);
                final String _tmpAbsolutePath;
                if (_cursor.isNull(_cursorIndexOfAbsolutePath)) {
                    _tmpAbsolutePath = null;
                } else {
                    _tmpAbsolutePath = _cursor.getString(_cursorIndexOfAbsolutePath);
                }
                _item.setAbsolutePath(_tmpAbsolutePath);
                final String _tmpName;
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _tmpName = null;
                } else {
                    _tmpName = _cursor.getString(_cursorIndexOfName);
                }
                _item.setName(_tmpName);
                final String _tmpMd5;
                if (_cursor.isNull(_cursorIndexOfMd5)) {
                    _tmpMd5 = null;
                } else {
                    _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
                }
                _item.setMd5(_tmpMd5);
                final String _tmpType;
                if (_cursor.isNull(_cursorIndexOfType)) {
                    _tmpType = null;
                } else {
                    _tmpType = _cursor.getString(_cursorIndexOfType);
                }
                _item.setType(_tmpType);
                final Long _tmpSize;
                if (_cursor.isNull(_cursorIndexOfSize)) {
                    _tmpSize = null;
                } else {
                    _tmpSize = _cursor.getLong(_cursorIndexOfSize);
                }
                _item.setSize(_tmpSize);
                final String _tmpExtension;
                if (_cursor.isNull(_cursorIndexOfExtension)) {
                    _tmpExtension = null;
                } else {
                    _tmpExtension = _cursor.getString(_cursorIndexOfExtension);
                }
                _item.setExtension(_tmpExtension);
                final Long _tmpModifiedTime;
                if (_cursor.isNull(_cursorIndexOfModifiedTime)) {
                    _tmpModifiedTime = null;
                } else {
                    _tmpModifiedTime = _cursor.getLong(_cursorIndexOfModifiedTime);
                }
                _item.setModifiedTime(_tmpModifiedTime);
                final Integer _tmpFlags;
                if (_cursor.isNull(_cursorIndexOfFlags)) {
                    _tmpFlags = null;
                } else {
                    _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
                }
                _item.setFlags(_tmpFlags);
                final String _tmpNote;
                if (_cursor.isNull(_cursorIndexOfNote)) {
                    _tmpNote = null;
                } else {
                    _tmpNote = _cursor.getString(_cursorIndexOfNote);
                }
                _item.setNote(_tmpNote);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Closes the cursor and returns the query to Room's pool even if reading a row throws.
            _cursor.close();
            _statement.release();
        }
    }
}
