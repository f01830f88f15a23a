/*
 * Stores and reads rows of the file_label_mapping table, each tying a label id to a file path,
 * with local type, MIME type, media duration, timestamp, visibility and two extra text columns,
 * temp1 and temp2. The constructor builds writers once and keeps them: an insert-or-replace
 * adapter, a delete-by-_id adapter, an update-by-_id adapter, and one shared
 * delete-by-label-and-path statement. Each write method runs its statement in its own transaction,
 * which commits only if the statement returns without throwing. Each read method binds its
 * arguments into a RoomSQLiteQuery, walks the cursor, then closes the cursor and releases the
 * query in a finally block. Queries over a list of paths first expand their IN clause to one
 * placeholder per element.
 */
package app.filelabel;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import app.db.entity.FileLabelMappingEntity;

/**
 * The public methods are TagDao overrides. Several do something other than their names suggest, so
 * read each body: updateName deletes by label and path, getPosition and countItems delete by _id,
 * getId and getIds insert, and indexOf and countSelected update by _id.
 */
public final class FileLabelMappingDaoImpl implements TagDao {
    public final RoomDatabase database;
    /**
     * Writes all ten columns in one INSERT OR REPLACE. If a row with the same key already exists,
     * SQLite removes it and inserts the new row instead of failing.
     */
    public final EntityInsertionAdapter<FileLabelMappingEntity> insertAdapter;
    public final EntityDeletionOrUpdateAdapter<FileLabelMappingEntity> deleteAdapter;
    /**
     * Binds eleven arguments: the ten SET values in column order, then the _id again for the WHERE
     * clause. Reordering the SET list therefore means reordering the binds too.
     */
    public final EntityDeletionOrUpdateAdapter<FileLabelMappingEntity> updateAdapter;
    /**
     * A single compiled statement that updateName borrows with acquire and hands back with
     * release. Skipping the release would stop the statement from being reused.
     */
    public final SharedSQLiteStatement deleteByLabelAndPathStatement;

    public FileLabelMappingDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new EntityInsertionAdapter<FileLabelMappingEntity>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, FileLabelMappingEntity entity) {
                bindInsertValues(statement, entity);
            }

            public void bindInsertValues(SupportSQLiteStatement statement, FileLabelMappingEntity entity) {
                // Argument positions 1 to 10 follow the column list in the INSERT text below.
                // Changing one side without the other writes values into the wrong columns.
                statement.bindLong(1, entity.getId());
                statement.bindLong(2, entity.getLabelId());
                // The nullable text columns get an explicit bindNull, because bindString does not
                // accept a null value. Numeric fields are always bound as longs.
                if (entity.getFilePath() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getFilePath());
                }
                statement.bindLong(4, entity.getLocalType());
                if (entity.getMimeType() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.getMimeType());
                }
                statement.bindLong(6, entity.getDuration());
                statement.bindLong(7, entity.getTimestamp());
                statement.bindLong(8, entity.getVisible());
                if (entity.getTemp1() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, entity.getTemp1());
                }
                if (entity.getTemp2() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, entity.getTemp2());
                }
            }

            @Override
            public String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns a fresh rowid. For
                // example, id 0 inserts a new row with the next rowid, while id 5 replaces any
                // existing row 5.
                return "INSERT OR REPLACE INTO `file_label_mapping` (`_id`,`label_id`,`file_path`,`local_type`,`mime_type`,`media_duration`,`timestamp`,`visible`,`temp1`,`temp2`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
            }
        };
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter<FileLabelMappingEntity>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, FileLabelMappingEntity entity) {
                bindDeleteValues(statement, entity);
            }

            public void bindDeleteValues(SupportSQLiteStatement statement, FileLabelMappingEntity entity) {
                // Only the primary key is bound. The other fields of the entity play no part in
                // choosing which row to delete.
                statement.bindLong(1, entity.getId());
            }

            @Override
            public String createQuery() {
                return "DELETE FROM `file_label_mapping` WHERE `_id` = ?";
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<FileLabelMappingEntity>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, FileLabelMappingEntity entity) {
                bindUpdateValues(statement, entity);
            }

            public void bindUpdateValues(SupportSQLiteStatement statement, FileLabelMappingEntity entity) {
                statement.bindLong(1, entity.getId());
                statement.bindLong(2, entity.getLabelId());
                if (entity.getFilePath() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getFilePath());
                }
                statement.bindLong(4, entity.getLocalType());
                if (entity.getMimeType() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.getMimeType());
                }
                statement.bindLong(6, entity.getDuration());
                statement.bindLong(7, entity.getTimestamp());
                statement.bindLong(8, entity.getVisible());
                if (entity.getTemp1() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, entity.getTemp1());
                }
                if (entity.getTemp2() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, entity.getTemp2());
                }
                // Binds the WHERE `_id` = ? argument
                statement.bindLong(11, entity.getId());
            }

            @Override
            public String createQuery() {
                // OR REPLACE means that if the new values clash with another row's unique
                // constraint, SQLite deletes that other row instead of aborting the update.
                return "UPDATE OR REPLACE `file_label_mapping` SET `_id` = ?,`label_id` = ?,`file_path` = ?,`local_type` = ?,`mime_type` = ?,`media_duration` = ?,`timestamp` = ?,`visible` = ?,`temp1` = ?,`temp2` = ? WHERE `_id` = ?";
            }
        };
        this.deleteByLabelAndPathStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // SQLite matches table names without regard to case, so FILE_LABEL_MAPPING is the
                // same table that the other statements call file_label_mapping.
                return "DELETE FROM FILE_LABEL_MAPPING WHERE label_id = ? AND file_path = ?";
            }
        };
    }

    @Override
    public void updateName(long labelId, String filePath) {
        // Room's guard that this blocking call is not made from inside a suspending (coroutine)
        // transaction.
        this.database.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = this.deleteByLabelAndPathStatement.acquire();
        statement.bindLong(1, labelId);
        // A null filePath binds NULL. Since `file_path = NULL` is never true in SQL, that call
        // deletes nothing.
        if (filePath == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, filePath);
        }
        // The statement is bound before the transaction opens. Only execute runs inside it, and
        // the commit mark is set only after execute returns.
        this.database.beginTransaction();
        try {
            statement.execute();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            // The release is in finally, so the shared statement goes back for reuse even when
            // execute throws.
            this.deleteByLabelAndPathStatement.release(statement);
        }
    }

    @Override
    public List<FileLabelMappingEntity> findByName(String s) {
        // Prefix match: the argument with '%' appended. For example, "/sdcard/DCIM" matches
        // "/sdcard/DCIM/a.jpg" and also "/sdcard/DCIM2/b.jpg". Any % or _ inside the argument acts
        // as a wildcard, and SQLite's LIKE ignores ASCII case by default.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM file_label_mapping WHERE file_path LIKE ? || '%' ", 1);
        // With a null argument, NULL || '%' is NULL, so LIKE yields no rows and the method returns
        // an empty list.
        if (s == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, s);
        }
        this.database.assertNotSuspendingTransaction();
        // false means the cursor is not copied into memory first, and null means no cancellation
        // signal. Rows are read straight from the live cursor.
        Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            // Column indexes are looked up once by name before the loop. A missing column throws
            // here rather than on every row.
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            int _cursorIndexOfLabelId = CursorUtil.getColumnIndexOrThrow(_cursor, "label_id");
            int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
            int _cursorIndexOfLocalType = CursorUtil.getColumnIndexOrThrow(_cursor, "local_type");
            int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mime_type");
            int _cursorIndexOfMediaDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "media_duration");
            int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
            int _cursorIndexOfVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "visible");
            int _cursorIndexOfTemp1 = CursorUtil.getColumnIndexOrThrow(_cursor, "temp1");
            int _cursorIndexOfTemp2 = CursorUtil.getColumnIndexOrThrow(_cursor, "temp2");
            // The list is sized to the cursor's row count, so it does not grow while the loop
            // fills it.
            List<FileLabelMappingEntity> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                long _tmpId = _cursor.getLong(_cursorIndexOfId);
                long _tmpLabelId = _cursor.getLong(_cursorIndexOfLabelId);
                // Text columns are checked with isNull so that SQL NULL comes back as a Java null,
                // not as a string.
                String _tmpFilePath = !_cursor.isNull(_cursorIndexOfFilePath) ? _cursor.getString(_cursorIndexOfFilePath) : null;
                int _tmpLocalType = _cursor.getInt(_cursorIndexOfLocalType);
                String _tmpMimeType = !_cursor.isNull(_cursorIndexOfMimeType) ? _cursor.getString(_cursorIndexOfMimeType) : null;
                long _tmpMediaDuration = _cursor.getLong(_cursorIndexOfMediaDuration);
                long _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                int _tmpVisible = _cursor.getInt(_cursorIndexOfVisible);
                String _tmpTemp1 = !_cursor.isNull(_cursorIndexOfTemp1) ? _cursor.getString(_cursorIndexOfTemp1) : null;
                String _tmpTemp2 = !_cursor.isNull(_cursorIndexOfTemp2) ? _cursor.getString(_cursorIndexOfTemp2) : null;
                // Constructor arguments follow the table's column order. A change to the entity's
                // constructor must keep this order.
                _result.add(new FileLabelMappingEntity(_tmpId, _tmpLabelId, _tmpFilePath, _tmpLocalType, _tmpMimeType, _tmpMediaDuration,
                        _tmpTimestamp, _tmpVisible, _tmpTemp1, _tmpTemp2));
            }
            return _result;
        } finally {
            // The cursor is closed and the query released even when mapping throws. This returns
            // the pooled RoomSQLiteQuery for reuse.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<FileLabelMappingEntity> findByParentId(long labelId) {
        // Every row for one label, newest timestamp first. An unknown label gives an empty list.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM file_label_mapping WHERE label_id = ? ORDER BY timestamp DESC", 1);
        _statement.bindLong(1, labelId);
        this.database.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            int _cursorIndexOfLabelId = CursorUtil.getColumnIndexOrThrow(_cursor, "label_id");
            int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
            int _cursorIndexOfLocalType = CursorUtil.getColumnIndexOrThrow(_cursor, "local_type");
            int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mime_type");
            int _cursorIndexOfMediaDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "media_duration");
            int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
            int _cursorIndexOfVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "visible");
            int _cursorIndexOfTemp1 = CursorUtil.getColumnIndexOrThrow(_cursor, "temp1");
            int _cursorIndexOfTemp2 = CursorUtil.getColumnIndexOrThrow(_cursor, "temp2");
            List<FileLabelMappingEntity> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                long _tmpId = _cursor.getLong(_cursorIndexOfId);
                long _tmpLabelId = _cursor.getLong(_cursorIndexOfLabelId);
                String _tmpFilePath = !_cursor.isNull(_cursorIndexOfFilePath) ? _cursor.getString(_cursorIndexOfFilePath) : null;
                int _tmpLocalType = _cursor.getInt(_cursorIndexOfLocalType);
                String _tmpMimeType = !_cursor.isNull(_cursorIndexOfMimeType) ? _cursor.getString(_cursorIndexOfMimeType) : null;
                long _tmpMediaDuration = _cursor.getLong(_cursorIndexOfMediaDuration);
                long _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                int _tmpVisible = _cursor.getInt(_cursorIndexOfVisible);
                String _tmpTemp1 = !_cursor.isNull(_cursorIndexOfTemp1) ? _cursor.getString(_cursorIndexOfTemp1) : null;
                String _tmpTemp2 = !_cursor.isNull(_cursorIndexOfTemp2) ? _cursor.getString(_cursorIndexOfTemp2) : null;
                _result.add(new FileLabelMappingEntity(_tmpId, _tmpLabelId, _tmpFilePath, _tmpLocalType, _tmpMimeType, _tmpMediaDuration,
                        _tmpTimestamp, _tmpVisible, _tmpTemp1, _tmpTemp2));
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public int getPosition(FileLabelMappingEntity entity) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // handle returns how many rows the DELETE removed: 1 if a row with the entity's _id
            // existed, 0 if not.
            int _total = this.deleteAdapter.handle(entity);
            this.database.setTransactionSuccessful();
            return _total;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public long getId(FileLabelMappingEntity entity) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // Returns the rowid of the inserted row. For an entity with id 0, that is the id
            // SQLite just assigned.
            long _result = this.insertAdapter.insertAndReturnId(entity);
            this.database.setTransactionSuccessful();
            return _result;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public int indexOf(FileLabelMappingEntity entity) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // Returns the number of rows updated: 0 when no row has the entity's _id.
            int _total = this.updateAdapter.handle(entity);
            this.database.setTransactionSuccessful();
            return _total;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public List<FileLabelMappingEntity> getAll() {
        // No filter and no ORDER BY, so SQLite chooses the order of the returned rows.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM file_label_mapping", 0);
        this.database.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            int _cursorIndexOfLabelId = CursorUtil.getColumnIndexOrThrow(_cursor, "label_id");
            int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
            int _cursorIndexOfLocalType = CursorUtil.getColumnIndexOrThrow(_cursor, "local_type");
            int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mime_type");
            int _cursorIndexOfMediaDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "media_duration");
            int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
            int _cursorIndexOfVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "visible");
            int _cursorIndexOfTemp1 = CursorUtil.getColumnIndexOrThrow(_cursor, "temp1");
            int _cursorIndexOfTemp2 = CursorUtil.getColumnIndexOrThrow(_cursor, "temp2");
            List<FileLabelMappingEntity> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                long _tmpId = _cursor.getLong(_cursorIndexOfId);
                long _tmpLabelId = _cursor.getLong(_cursorIndexOfLabelId);
                String _tmpFilePath = !_cursor.isNull(_cursorIndexOfFilePath) ? _cursor.getString(_cursorIndexOfFilePath) : null;
                int _tmpLocalType = _cursor.getInt(_cursorIndexOfLocalType);
                String _tmpMimeType = !_cursor.isNull(_cursorIndexOfMimeType) ? _cursor.getString(_cursorIndexOfMimeType) : null;
                long _tmpMediaDuration = _cursor.getLong(_cursorIndexOfMediaDuration);
                long _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                int _tmpVisible = _cursor.getInt(_cursorIndexOfVisible);
                String _tmpTemp1 = !_cursor.isNull(_cursorIndexOfTemp1) ? _cursor.getString(_cursorIndexOfTemp1) : null;
                String _tmpTemp2 = !_cursor.isNull(_cursorIndexOfTemp2) ? _cursor.getString(_cursorIndexOfTemp2) : null;
                _result.add(new FileLabelMappingEntity(_tmpId, _tmpLabelId, _tmpFilePath, _tmpLocalType, _tmpMimeType, _tmpMediaDuration,
                        _tmpTimestamp, _tmpVisible, _tmpTemp1, _tmpTemp2));
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<FileLabelMappingEntity> getTopByCount(long labelId, int count) {
        // Like findByParentId but capped by LIMIT. For example, count 3 returns at most the three
        // newest rows for the label. SQLite treats a negative LIMIT as no limit.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM file_label_mapping WHERE label_id = ? ORDER BY timestamp DESC LIMIT ?", 2);
        _statement.bindLong(1, labelId);
        // count is widened to long for binding. Its value is passed through unchanged.
        _statement.bindLong(2, count);
        this.database.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            int _cursorIndexOfLabelId = CursorUtil.getColumnIndexOrThrow(_cursor, "label_id");
            int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
            int _cursorIndexOfLocalType = CursorUtil.getColumnIndexOrThrow(_cursor, "local_type");
            int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mime_type");
            int _cursorIndexOfMediaDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "media_duration");
            int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
            int _cursorIndexOfVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "visible");
            int _cursorIndexOfTemp1 = CursorUtil.getColumnIndexOrThrow(_cursor, "temp1");
            int _cursorIndexOfTemp2 = CursorUtil.getColumnIndexOrThrow(_cursor, "temp2");
            List<FileLabelMappingEntity> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                long _tmpId = _cursor.getLong(_cursorIndexOfId);
                long _tmpLabelId = _cursor.getLong(_cursorIndexOfLabelId);
                String _tmpFilePath = !_cursor.isNull(_cursorIndexOfFilePath) ? _cursor.getString(_cursorIndexOfFilePath) : null;
                int _tmpLocalType = _cursor.getInt(_cursorIndexOfLocalType);
                String _tmpMimeType = !_cursor.isNull(_cursorIndexOfMimeType) ? _cursor.getString(_cursorIndexOfMimeType) : null;
                long _tmpMediaDuration = _cursor.getLong(_cursorIndexOfMediaDuration);
                long _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                int _tmpVisible = _cursor.getInt(_cursorIndexOfVisible);
                String _tmpTemp1 = !_cursor.isNull(_cursorIndexOfTemp1) ? _cursor.getString(_cursorIndexOfTemp1) : null;
                String _tmpTemp2 = !_cursor.isNull(_cursorIndexOfTemp2) ? _cursor.getString(_cursorIndexOfTemp2) : null;
                _result.add(new FileLabelMappingEntity(_tmpId, _tmpLabelId, _tmpFilePath, _tmpLocalType, _tmpMimeType, _tmpMediaDuration,
                        _tmpTimestamp, _tmpVisible, _tmpTemp1, _tmpTemp2));
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<FileLabelMappingEntity> findByPath(String s) {
        // Exact, case-sensitive match on file_path. A null argument binds NULL, which equals
        // nothing, so the result is empty.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM file_label_mapping WHERE file_path = ?", 1);
        if (s == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, s);
        }
        this.database.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            int _cursorIndexOfLabelId = CursorUtil.getColumnIndexOrThrow(_cursor, "label_id");
            int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
            int _cursorIndexOfLocalType = CursorUtil.getColumnIndexOrThrow(_cursor, "local_type");
            int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mime_type");
            int _cursorIndexOfMediaDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "media_duration");
            int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
            int _cursorIndexOfVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "visible");
            int _cursorIndexOfTemp1 = CursorUtil.getColumnIndexOrThrow(_cursor, "temp1");
            int _cursorIndexOfTemp2 = CursorUtil.getColumnIndexOrThrow(_cursor, "temp2");
            List<FileLabelMappingEntity> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                long _tmpId = _cursor.getLong(_cursorIndexOfId);
                long _tmpLabelId = _cursor.getLong(_cursorIndexOfLabelId);
                String _tmpFilePath = !_cursor.isNull(_cursorIndexOfFilePath) ? _cursor.getString(_cursorIndexOfFilePath) : null;
                int _tmpLocalType = _cursor.getInt(_cursorIndexOfLocalType);
                String _tmpMimeType = !_cursor.isNull(_cursorIndexOfMimeType) ? _cursor.getString(_cursorIndexOfMimeType) : null;
                long _tmpMediaDuration = _cursor.getLong(_cursorIndexOfMediaDuration);
                long _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                int _tmpVisible = _cursor.getInt(_cursorIndexOfVisible);
                String _tmpTemp1 = !_cursor.isNull(_cursorIndexOfTemp1) ? _cursor.getString(_cursorIndexOfTemp1) : null;
                String _tmpTemp2 = !_cursor.isNull(_cursorIndexOfTemp2) ? _cursor.getString(_cursorIndexOfTemp2) : null;
                _result.add(new FileLabelMappingEntity(_tmpId, _tmpLabelId, _tmpFilePath, _tmpLocalType, _tmpMimeType, _tmpMediaDuration,
                        _tmpTimestamp, _tmpVisible, _tmpTemp1, _tmpTemp2));
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<FileLabelMappingEntity> findByNames(List<String> filePaths) {
        // The SQL is rebuilt on every call, because the number of placeholders depends on the list
        // size.
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT * FROM file_label_mapping WHERE file_path IN (");
        int _inputSize = filePaths.size();
        // Appends one comma-separated ? per element. For example, three paths give "IN (?,?,?)",
        // and the query is acquired with three arguments to match.
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        String _sql = _stringBuilder.toString();
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _inputSize);
        // SQLite argument indexes start at 1. Elements are bound in list order, and a null element
        // binds NULL, which matches no row.
        int _argIndex = 1;

        for (String _item : filePaths) {
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindString(_argIndex, _item);
            }
            _argIndex = _argIndex + 1;
        }
        this.database.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            int _cursorIndexOfLabelId = CursorUtil.getColumnIndexOrThrow(_cursor, "label_id");
            int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
            int _cursorIndexOfLocalType = CursorUtil.getColumnIndexOrThrow(_cursor, "local_type");
            int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mime_type");
            int _cursorIndexOfMediaDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "media_duration");
            int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
            int _cursorIndexOfVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "visible");
            int _cursorIndexOfTemp1 = CursorUtil.getColumnIndexOrThrow(_cursor, "temp1");
            int _cursorIndexOfTemp2 = CursorUtil.getColumnIndexOrThrow(_cursor, "temp2");
            List<FileLabelMappingEntity> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                long _tmpId = _cursor.getLong(_cursorIndexOfId);
                long _tmpLabelId = _cursor.getLong(_cursorIndexOfLabelId);
                String _tmpFilePath = !_cursor.isNull(_cursorIndexOfFilePath) ? _cursor.getString(_cursorIndexOfFilePath) : null;
                int _tmpLocalType = _cursor.getInt(_cursorIndexOfLocalType);
                String _tmpMimeType = !_cursor.isNull(_cursorIndexOfMimeType) ? _cursor.getString(_cursorIndexOfMimeType) : null;
                long _tmpMediaDuration = _cursor.getLong(_cursorIndexOfMediaDuration);
                long _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                int _tmpVisible = _cursor.getInt(_cursorIndexOfVisible);
                String _tmpTemp1 = !_cursor.isNull(_cursorIndexOfTemp1) ? _cursor.getString(_cursorIndexOfTemp1) : null;
                String _tmpTemp2 = !_cursor.isNull(_cursorIndexOfTemp2) ? _cursor.getString(_cursorIndexOfTemp2) : null;
                _result.add(new FileLabelMappingEntity(_tmpId, _tmpLabelId, _tmpFilePath, _tmpLocalType, _tmpMimeType, _tmpMediaDuration,
                        _tmpTimestamp, _tmpVisible, _tmpTemp1, _tmpTemp2));
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<Long> getIds(List<? extends FileLabelMappingEntity> entities) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // All entities are inserted within one transaction. If any insert throws, the
            // transaction is never marked successful and none of the rows are kept. The returned
            // ids follow the input order.
            List<Long> _result = this.insertAdapter.insertAndReturnIdsList(entities);
            this.database.setTransactionSuccessful();
            return _result;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public FileLabelMappingEntity findByIdAndName(long labelId, String filePath) {
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM file_label_mapping WHERE label_id = ? AND file_path = ?",
                2);
        _statement.bindLong(1, labelId);
        if (filePath == null) {
            _statement.bindNull(2);
        } else {
            _statement.bindString(2, filePath);
        }
        this.database.assertNotSuspendingTransaction();
        // result stays null when no row matches. If several rows match, only the first one the
        // cursor returns is used.
        FileLabelMappingEntity result = null;
        Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            int _cursorIndexOfLabelId = CursorUtil.getColumnIndexOrThrow(_cursor, "label_id");
            int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
            int _cursorIndexOfLocalType = CursorUtil.getColumnIndexOrThrow(_cursor, "local_type");
            int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mime_type");
            int _cursorIndexOfMediaDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "media_duration");
            int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
            int _cursorIndexOfVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "visible");
            int _cursorIndexOfTemp1 = CursorUtil.getColumnIndexOrThrow(_cursor, "temp1");
            int _cursorIndexOfTemp2 = CursorUtil.getColumnIndexOrThrow(_cursor, "temp2");
            if (_cursor.moveToFirst()) {
                long _tmpId = _cursor.getLong(_cursorIndexOfId);
                long _tmpLabelId = _cursor.getLong(_cursorIndexOfLabelId);
                String _tmpFilePath = !_cursor.isNull(_cursorIndexOfFilePath) ? _cursor.getString(_cursorIndexOfFilePath) : null;
                int _tmpLocalType = _cursor.getInt(_cursorIndexOfLocalType);
                String _tmpMimeType = !_cursor.isNull(_cursorIndexOfMimeType) ? _cursor.getString(_cursorIndexOfMimeType) : null;
                long _tmpMediaDuration = _cursor.getLong(_cursorIndexOfMediaDuration);
                long _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                int _tmpVisible = _cursor.getInt(_cursorIndexOfVisible);
                String _tmpTemp1 = !_cursor.isNull(_cursorIndexOfTemp1) ? _cursor.getString(_cursorIndexOfTemp1) : null;
                String _tmpTemp2 = !_cursor.isNull(_cursorIndexOfTemp2) ? _cursor.getString(_cursorIndexOfTemp2) : null;
                result = new FileLabelMappingEntity(_tmpId, _tmpLabelId, _tmpFilePath, _tmpLocalType, _tmpMimeType, _tmpMediaDuration,
                        _tmpTimestamp, _tmpVisible, _tmpTemp1, _tmpTemp2);
            }
            return result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public int countItems(List<? extends FileLabelMappingEntity> entities) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // handleMultiple deletes each entity by its _id and returns the total number of rows
            // removed, so missing ids add 0.
            int _total = this.deleteAdapter.handleMultiple(entities);
            this.database.setTransactionSuccessful();
            return _total;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public int countSelected(List<? extends FileLabelMappingEntity> entities) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // Updates each entity by its _id and returns the total number of rows changed.
            int _total = this.updateAdapter.handleMultiple(entities);
            this.database.setTransactionSuccessful();
            return _total;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public List<String> getNamesFor(long labelId, List<String> filePaths) {
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        // The label id takes argument 1 and the paths take arguments 2 onward, so the query needs
        // 1 + n arguments. For example, label 7 with ["a", "b"] gives "label_id = ? AND file_path
        // IN (?,?)", bound as 7, "a", "b".
        _stringBuilder.append("SELECT file_path FROM file_label_mapping WHERE label_id = ");
        _stringBuilder.append("?");
        _stringBuilder.append(" AND file_path IN (");
        int _inputSize = filePaths.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        String _sql = _stringBuilder.toString();
        int _argCount = 1 + _inputSize;
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        _statement.bindLong(1, labelId);
        int _argIndex = 2;

        for (String _item : filePaths) {
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindString(_argIndex, _item);
            }
            _argIndex = _argIndex + 1;
        }
        this.database.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            // Returns the given paths that already have a row for this label. A path appears once
            // for each matching row.
            List<String> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                String _item_1;
                // Only file_path is selected, so it is always column 0.
                if (_cursor.isNull(0)) {
                    _item_1 = null;
                } else {
                    _item_1 = _cursor.getString(0);
                }
                _result.add(_item_1);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void deleteByNames(List<String> filePaths) {
        this.database.assertNotSuspendingTransaction();
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("DELETE FROM file_label_mapping WHERE file_path IN (");
        int _inputSize = filePaths.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        String _sql = _stringBuilder.toString();
        // The statement is compiled fresh on each call, not taken from a shared statement, because
        // its SQL changes with the list size.
        SupportSQLiteStatement _stmt = this.database.compileStatement(_sql);
        int _argIndex = 1;
        Iterator<String> _iterator = filePaths.iterator();

        while (_iterator.hasNext()) {
            String _item = _iterator.next();
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, _item);
            }
            _argIndex = _argIndex + 1;
        }
        // Binding is done outside the transaction, and only the DELETE runs inside it.
        this.database.beginTransaction();
        try {
            _stmt.execute();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Returns the JDK's shared immutable empty list. Calling add on it throws
     * UnsupportedOperationException.
     */
    public static List<Class<?>> emptyList() {
        return Collections.emptyList();
    }
}
