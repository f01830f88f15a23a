/*
 * Implements ShortcutFolderDao on a Room database with fixed SQL over the shortcut_folder table
 * and its eight columns. Writes take one of two paths. Entity adapters insert, delete or update
 * whole entities, and two shared statements handle delete-by-id and the modify-time update. Each
 * write runs in its own transaction, which commits only if setTransactionSuccessful is reached
 * before endTransaction. Reads acquire a RoomSQLiteQuery and run it through DBUtil.query. They map
 * cursor rows to ShortcutFolderEntity by column name, then close the cursor and release the query
 * in finally. The constructor builds the adapters and statements once, and every call on the
 * instance shares them.
 */
package app.shortcut;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import com.oplus.filemanager.room.model.ShortcutFolderEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Only the constructor assigns the fields, and every helper it builds is tied to the same
 * RoomDatabase. All write methods therefore share one set of SQL helpers for each instance.
 */
public final class ShortcutFolderDaoImpl implements ShortcutFolderDao {
    /**
     * Every method uses this database for the suspending-transaction check, for beginning and
     * ending transactions and for running queries.
     */
    public final RoomDatabase database;

    /**
     * Writes one or many entities with INSERT OR REPLACE. A row that clashes with an existing key
     * replaces that row instead of failing.
     */
    public final EntityInsertionAdapter insertAdapter;

    /**
     * Deletes by entity and matches only on _id, so the entity's other fields have no effect.
     */
    public final EntityDeletionOrUpdateAdapter deleteAdapter;

    /**
     * Rewrites all eight columns of the row whose _id equals the entity's id. If no such row
     * exists, nothing changes and the affected count is 0.
     */
    public final EntityDeletionOrUpdateAdapter updateAdapter;

    /**
     * A shared statement that is acquired and released for each call; deleteById binds a fresh id
     * every time.
     */
    public final SharedSQLiteStatement deleteStatement;

    /**
     * A shared statement used by updateModifyTime; parameter 1 is the new time and parameter 2 is
     * the row id.
     */
    public final SharedSQLiteStatement updateModifyTimeStatement;

    /**
     * Builds all five SQL helpers against the given database. Each helper supplies its SQL through
     * createQuery and is reused by every later call.
     */
    public ShortcutFolderDaoImpl(final RoomDatabase database) {
        this.database = database;
        insertAdapter = new EntityInsertionAdapter<ShortcutFolderEntity>(database) {
            @Override
            public String createQuery() {
                // nullif(?, 0) binds NULL in place of an id of 0, which leaves the key for the
                // database to fill. Any other id is written as given. With OR REPLACE, an existing
                // row holding that id is overwritten. For example, id 7 replaces row 7 if it
                // exists.
                return "INSERT OR REPLACE INTO `shortcut_folder` (`_id`,`name`,`path`,`open_count`,`open_time`,`modify_time`,`temp1`,`temp2`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement,
                             final ShortcutFolderEntity entity) {
                // Positions 1 to 8 follow the column list in createQuery. Reordering one side
                // without the other would store values in the wrong columns.
                statement.bindLong(1, entity.getId());
                // Nullable strings are bound as SQL NULL because bindString rejects a null value.
                // The same branch repeats for path, temp1 and temp2.
                if (entity.getName() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getName());
                }
                if (entity.getPath() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getPath());
                }
                // The count and the two times are primitives, so they are bound directly with no
                // null branch.
                statement.bindLong(4, entity.getOpenCount());
                statement.bindLong(5, entity.getOpenTime());
                statement.bindLong(6, entity.getModifyTime());
                if (entity.getTemp1() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, entity.getTemp1());
                }
                if (entity.getTemp2() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, entity.getTemp2());
                }
            }
        };
        deleteAdapter = new EntityDeletionOrUpdateAdapter<ShortcutFolderEntity>(database) {
            @Override
            public String createQuery() {
                // Example: an entity with id 12 deletes the row whose _id is 12, whatever name or
                // path it carries.
                return "DELETE FROM `shortcut_folder` WHERE `_id` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement,
                             final ShortcutFolderEntity entity) {
                statement.bindLong(1, entity.getId());
            }
        };
        updateAdapter = new EntityDeletionOrUpdateAdapter<ShortcutFolderEntity>(database) {
            @Override
            public String createQuery() {
                // Because of OR REPLACE, if the new values break a uniqueness constraint held by
                // another row, SQLite deletes that other row and applies the update.
                return "UPDATE OR REPLACE `shortcut_folder` SET `_id` = ?,`name` = ?,`path` = ?,`open_count` = ?,`open_time` = ?,`modify_time` = ?,`temp1` = ?,`temp2` = ? WHERE `_id` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement,
                             final ShortcutFolderEntity entity) {
                // Setting _id to the entity's own id keeps the key unchanged. Positions 1 to 8 set
                // the columns in the order the SQL lists them.
                statement.bindLong(1, entity.getId());
                if (entity.getName() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getName());
                }
                if (entity.getPath() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getPath());
                }
                statement.bindLong(4, entity.getOpenCount());
                statement.bindLong(5, entity.getOpenTime());
                statement.bindLong(6, entity.getModifyTime());
                if (entity.getTemp1() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, entity.getTemp1());
                }
                if (entity.getTemp2() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, entity.getTemp2());
                }
                // Position 9 feeds the WHERE clause with the same id as position 1. The update
                // therefore targets the row that already holds that id and never moves it to
                // another key.
                statement.bindLong(9, entity.getId());
            }
        };
        deleteStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Has the same effect as deleteAdapter but is keyed by a bare id, so the caller
                // needs no entity.
                return "DELETE FROM shortcut_folder WHERE _id = ?";
            }
        };
        updateModifyTimeStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Changes only modify_time, the column getAll sorts by. This reorders a folder in
                // that list without touching its other columns.
                return "UPDATE shortcut_folder SET modify_time =? where _id=?";
            }
        };
    }

    /**
     * Inserts one entity in its own transaction and returns the row id from insertAndReturnId. If
     * the insert throws, setTransactionSuccessful is skipped and endTransaction rolls the write
     * back.
     */
    @Override
    public long getId(final ShortcutFolderEntity folder) {
        // Throws if this blocking call is made while a suspending Room transaction is open. The
        // check runs before a transaction is begun here.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            final long _result = this.insertAdapter.insertAndReturnId(folder);
            // Must run before the endTransaction in finally. Without it, the transaction ends as a
            // rollback and the row is discarded even though an id was returned.
            this.database.setTransactionSuccessful();
            return _result;
        } finally {
            // Runs on success and on failure, so the transaction opened above is always closed.
            this.database.endTransaction();
        }
    }

    /**
     * Inserts every entity in one transaction, so all rows are written or none are. The returned
     * ids follow the order of the input list.
     */
    @Override
    public List<Long> getIds(final List<? extends ShortcutFolderEntity> folders) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            final List<Long> _result = this.insertAdapter.insertAndReturnIdsList(folders);
            this.database.setTransactionSuccessful();
            return _result;
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Deletes the row holding the entity's _id and returns how many rows were removed, 0 if no row
     * had that id.
     */
    @Override
    public int getPosition(final ShortcutFolderEntity folder) {
        int _total = 0;
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            _total += this.deleteAdapter.handle(folder);
            this.database.setTransactionSuccessful();
            return _total;
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Deletes each listed entity by _id in one transaction and returns the summed row count. A
     * repeated id counts once, because its second delete finds no row. Example: ids 3, 3 and 9
     * with rows 3 and 9 present give 2.
     */
    @Override
    public int countItems(final List<? extends ShortcutFolderEntity> folders) {
        int _total = 0;
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            _total += this.deleteAdapter.handleMultiple(folders);
            this.database.setTransactionSuccessful();
            return _total;
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Updates every listed entity in one transaction and returns the total rows changed. An entity
     * whose id has no row adds 0. A failure on any entity rolls back the updates to all of them.
     */
    @Override
    public int countSelected(final List<? extends ShortcutFolderEntity> folders) {
        int _total = 0;
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            _total += this.updateAdapter.handleMultiple(folders);
            this.database.setTransactionSuccessful();
            return _total;
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Overwrites the row matching the entity's id with all of the entity's fields. Returns the
     * number of rows changed, or 0 when no row has that id.
     */
    @Override
    public int indexOf(final ShortcutFolderEntity folder) {
        int _total = 0;
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            _total += this.updateAdapter.handle(folder);
            this.database.setTransactionSuccessful();
            return _total;
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Sets modify_time to now on the row with folderId. A missing id changes nothing and is not
     * reported, because the row count is discarded.
     */
    @Override
    public void updateModifyTime(final long folderId, final long now) {
        this.database.assertNotSuspendingTransaction();
        // acquire hands out the shared statement, which must be given back with release. That
        // happens in finally, after the transaction ends.
        final SupportSQLiteStatement _stmt = this.updateModifyTimeStatement.acquire();
        // The binding order follows the SQL rather than the parameter order: position 1 is
        // modify_time and position 2 is _id. Example: updateModifyTime(4, 1000) sets modify_time
        // to 1000 on row 4.
        _stmt.bindLong(1, now);
        _stmt.bindLong(2, folderId);
        // Arguments are bound before the transaction opens; only the execution runs inside it.
        this.database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            // Release comes after endTransaction, so the statement is returned even when the
            // update throws.
            this.updateModifyTimeStatement.release(_stmt);
        }
    }

    /**
     * Deletes by a bare id and returns the count from executeUpdateDelete, which is 0 when no row
     * has that id.
     */
    @Override
    public int deleteById(final long id) {
        this.database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = this.deleteStatement.acquire();
        int _result = 0;
        _stmt.bindLong(1, id);
        this.database.beginTransaction();
        try {
            _result = _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return _result;
        } finally {
            this.database.endTransaction();
            this.deleteStatement.release(_stmt);
        }
    }

    /**
     * Maps the first matching row to an entity, or returns null when no row has the id. Any
     * further rows in the cursor are ignored.
     */
    @Override
    public ShortcutFolderEntity getById(final long id) {
        final String _sql = "SELECT * FROM shortcut_folder WHERE _id = ?";
        // Takes a pooled query sized for one argument; the release in finally returns it to the
        // pool.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        this.database.assertNotSuspendingTransaction();
        // Passing false tells DBUtil.query not to copy the cursor, and null supplies no
        // cancellation signal. The returned cursor must be closed, which finally does.
        final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            // Columns are found by name rather than by position, so the column order of SELECT *
            // does not matter. A missing column throws before any row is read.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
            final int _cursorIndexOfOpenCount = CursorUtil.getColumnIndexOrThrow(_cursor, "open_count");
            final int _cursorIndexOfOpenTime = CursorUtil.getColumnIndexOrThrow(_cursor, "open_time");
            final int _cursorIndexOfModifyTime = CursorUtil.getColumnIndexOrThrow(_cursor, "modify_time");
            final int _cursorIndexOfTemp1 = CursorUtil.getColumnIndexOrThrow(_cursor, "temp1");
            final int _cursorIndexOfTemp2 = CursorUtil.getColumnIndexOrThrow(_cursor, "temp2");
            final ShortcutFolderEntity _result;
            // moveToFirst returns false on an empty result, and that leads to the null return
            // below.
            if (_cursor.moveToFirst()) {
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                final String _tmpName;
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _tmpName = null;
                } else {
                    _tmpName = _cursor.getString(_cursorIndexOfName);
                }
                final String _tmpPath;
                if (_cursor.isNull(_cursorIndexOfPath)) {
                    _tmpPath = null;
                } else {
                    _tmpPath = _cursor.getString(_cursorIndexOfPath);
                }
                // Only id, name and path go through the constructor; the other five columns are
                // copied in afterwards with setters.
                _result = new ShortcutFolderEntity(_tmpId, _tmpName, _tmpPath);
                final int _tmpOpenCount;
                // The count is read with getInt and the two times with getLong, with no isNull
                // check. A NULL in these columns therefore reads as 0 on Android cursors.
                _tmpOpenCount = _cursor.getInt(_cursorIndexOfOpenCount);
                _result.setOpenCount(_tmpOpenCount);
                final long _tmpOpenTime;
                _tmpOpenTime = _cursor.getLong(_cursorIndexOfOpenTime);
                _result.setOpenTime(_tmpOpenTime);
                final long _tmpModifyTime;
                _tmpModifyTime = _cursor.getLong(_cursorIndexOfModifyTime);
                _result.setModifyTime(_tmpModifyTime);
                final String _tmpTemp1;
                if (_cursor.isNull(_cursorIndexOfTemp1)) {
                    _tmpTemp1 = null;
                } else {
                    _tmpTemp1 = _cursor.getString(_cursorIndexOfTemp1);
                }
                _result.setTemp1(_tmpTemp1);
                final String _tmpTemp2;
                if (_cursor.isNull(_cursorIndexOfTemp2)) {
                    _tmpTemp2 = null;
                } else {
                    _tmpTemp2 = _cursor.getString(_cursorIndexOfTemp2);
                }
                _result.setTemp2(_tmpTemp2);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // Closing the cursor and releasing the query on every path frees them even when a
            // column lookup throws.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Finds a folder by exact name and returns the first row, or null if none matches. A null name
     * binds NULL, and name = NULL is never true in SQL, so that call always returns null.
     */
    @Override
    public ShortcutFolderEntity getByName(final String name) {
        final String _sql = "SELECT * FROM shortcut_folder WHERE name = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (name == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, name);
        }
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
            final int _cursorIndexOfOpenCount = CursorUtil.getColumnIndexOrThrow(_cursor, "open_count");
            final int _cursorIndexOfOpenTime = CursorUtil.getColumnIndexOrThrow(_cursor, "open_time");
            final int _cursorIndexOfModifyTime = CursorUtil.getColumnIndexOrThrow(_cursor, "modify_time");
            final int _cursorIndexOfTemp1 = CursorUtil.getColumnIndexOrThrow(_cursor, "temp1");
            final int _cursorIndexOfTemp2 = CursorUtil.getColumnIndexOrThrow(_cursor, "temp2");
            final ShortcutFolderEntity _result;
            if (_cursor.moveToFirst()) {
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                final String _tmpName;
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _tmpName = null;
                } else {
                    _tmpName = _cursor.getString(_cursorIndexOfName);
                }
                final String _tmpPath;
                if (_cursor.isNull(_cursorIndexOfPath)) {
                    _tmpPath = null;
                } else {
                    _tmpPath = _cursor.getString(_cursorIndexOfPath);
                }
                _result = new ShortcutFolderEntity(_tmpId, _tmpName, _tmpPath);
                final int _tmpOpenCount;
                _tmpOpenCount = _cursor.getInt(_cursorIndexOfOpenCount);
                _result.setOpenCount(_tmpOpenCount);
                final long _tmpOpenTime;
                _tmpOpenTime = _cursor.getLong(_cursorIndexOfOpenTime);
                _result.setOpenTime(_tmpOpenTime);
                final long _tmpModifyTime;
                _tmpModifyTime = _cursor.getLong(_cursorIndexOfModifyTime);
                _result.setModifyTime(_tmpModifyTime);
                final String _tmpTemp1;
                if (_cursor.isNull(_cursorIndexOfTemp1)) {
                    _tmpTemp1 = null;
                } else {
                    _tmpTemp1 = _cursor.getString(_cursorIndexOfTemp1);
                }
                _result.setTemp1(_tmpTemp1);
                final String _tmpTemp2;
                if (_cursor.isNull(_cursorIndexOfTemp2)) {
                    _tmpTemp2 = null;
                } else {
                    _tmpTemp2 = _cursor.getString(_cursorIndexOfTemp2);
                }
                _result.setTemp2(_tmpTemp2);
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
     * Finds a folder by exact path. If several rows share the path, only the first cursor row is
     * returned, and a null path finds nothing.
     */
    @Override
    public ShortcutFolderEntity getByPath(final String path) {
        final String _sql = "SELECT * FROM shortcut_folder WHERE path = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (path == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, path);
        }
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
            final int _cursorIndexOfOpenCount = CursorUtil.getColumnIndexOrThrow(_cursor, "open_count");
            final int _cursorIndexOfOpenTime = CursorUtil.getColumnIndexOrThrow(_cursor, "open_time");
            final int _cursorIndexOfModifyTime = CursorUtil.getColumnIndexOrThrow(_cursor, "modify_time");
            final int _cursorIndexOfTemp1 = CursorUtil.getColumnIndexOrThrow(_cursor, "temp1");
            final int _cursorIndexOfTemp2 = CursorUtil.getColumnIndexOrThrow(_cursor, "temp2");
            final ShortcutFolderEntity _result;
            if (_cursor.moveToFirst()) {
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                final String _tmpName;
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _tmpName = null;
                } else {
                    _tmpName = _cursor.getString(_cursorIndexOfName);
                }
                final String _tmpPath;
                if (_cursor.isNull(_cursorIndexOfPath)) {
                    _tmpPath = null;
                } else {
                    _tmpPath = _cursor.getString(_cursorIndexOfPath);
                }
                _result = new ShortcutFolderEntity(_tmpId, _tmpName, _tmpPath);
                final int _tmpOpenCount;
                _tmpOpenCount = _cursor.getInt(_cursorIndexOfOpenCount);
                _result.setOpenCount(_tmpOpenCount);
                final long _tmpOpenTime;
                _tmpOpenTime = _cursor.getLong(_cursorIndexOfOpenTime);
                _result.setOpenTime(_tmpOpenTime);
                final long _tmpModifyTime;
                _tmpModifyTime = _cursor.getLong(_cursorIndexOfModifyTime);
                _result.setModifyTime(_tmpModifyTime);
                final String _tmpTemp1;
                if (_cursor.isNull(_cursorIndexOfTemp1)) {
                    _tmpTemp1 = null;
                } else {
                    _tmpTemp1 = _cursor.getString(_cursorIndexOfTemp1);
                }
                _result.setTemp1(_tmpTemp1);
                final String _tmpTemp2;
                if (_cursor.isNull(_cursorIndexOfTemp2)) {
                    _tmpTemp2 = null;
                } else {
                    _tmpTemp2 = _cursor.getString(_cursorIndexOfTemp2);
                }
                _result.setTemp2(_tmpTemp2);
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
     * Builds an IN list with one placeholder per path, so the SQL text depends on the list size.
     * Example: three paths give IN (?,?,?), with arguments 1 to 3 bound in list order.
     */
    @Override
    public List<ShortcutFolderEntity> getByPaths(final List<String> paths) {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT * FROM shortcut_folder WHERE path IN (");
        // paths must not be null, because size() is called before anything else.
        final int _inputSize = paths.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _inputSize);
        int _argIndex = 1;
        for (String _item : paths) {
            // A null element binds NULL, which IN never matches, so it adds no rows.
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindString(_argIndex, _item);
            }
            // The index advances for every element, null or not, which keeps the arguments aligned
            // with the placeholders.
            _argIndex++;
        }
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
            final int _cursorIndexOfOpenCount = CursorUtil.getColumnIndexOrThrow(_cursor, "open_count");
            final int _cursorIndexOfOpenTime = CursorUtil.getColumnIndexOrThrow(_cursor, "open_time");
            final int _cursorIndexOfModifyTime = CursorUtil.getColumnIndexOrThrow(_cursor, "modify_time");
            final int _cursorIndexOfTemp1 = CursorUtil.getColumnIndexOrThrow(_cursor, "temp1");
            final int _cursorIndexOfTemp2 = CursorUtil.getColumnIndexOrThrow(_cursor, "temp2");
            // Presized to the cursor's row count. The result follows SQLite's row order, not the
            // order of paths, and a path stored on several rows returns each of them.
            final List<ShortcutFolderEntity> _result = new ArrayList<ShortcutFolderEntity>(_cursor.getCount());
            // The cursor starts before the first row, so this loop visits each row exactly once.
            while (_cursor.moveToNext()) {
                final ShortcutFolderEntity _item_1;
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                final String _tmpName;
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _tmpName = null;
                } else {
                    _tmpName = _cursor.getString(_cursorIndexOfName);
                }
                final String _tmpPath;
                if (_cursor.isNull(_cursorIndexOfPath)) {
                    _tmpPath = null;
                } else {
                    _tmpPath = _cursor.getString(_cursorIndexOfPath);
                }
                _item_1 = new ShortcutFolderEntity(_tmpId, _tmpName, _tmpPath);
                final int _tmpOpenCount;
                _tmpOpenCount = _cursor.getInt(_cursorIndexOfOpenCount);
                _item_1.setOpenCount(_tmpOpenCount);
                final long _tmpOpenTime;
                _tmpOpenTime = _cursor.getLong(_cursorIndexOfOpenTime);
                _item_1.setOpenTime(_tmpOpenTime);
                final long _tmpModifyTime;
                _tmpModifyTime = _cursor.getLong(_cursorIndexOfModifyTime);
                _item_1.setModifyTime(_tmpModifyTime);
                final String _tmpTemp1;
                if (_cursor.isNull(_cursorIndexOfTemp1)) {
                    _tmpTemp1 = null;
                } else {
                    _tmpTemp1 = _cursor.getString(_cursorIndexOfTemp1);
                }
                _item_1.setTemp1(_tmpTemp1);
                final String _tmpTemp2;
                if (_cursor.isNull(_cursorIndexOfTemp2)) {
                    _tmpTemp2 = null;
                } else {
                    _tmpTemp2 = _cursor.getString(_cursorIndexOfTemp2);
                }
                _item_1.setTemp2(_tmpTemp2);
                _result.add(_item_1);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns every row with the newest modify_time first. When the table has no rows, the result
     * is an empty list, not null.
     */
    @Override
    public List<ShortcutFolderEntity> getAll() {
        final String _sql = "SELECT * FROM shortcut_folder ORDER BY modify_time DESC";
        // Acquired with zero arguments because the SQL has no placeholders.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
            final int _cursorIndexOfOpenCount = CursorUtil.getColumnIndexOrThrow(_cursor, "open_count");
            final int _cursorIndexOfOpenTime = CursorUtil.getColumnIndexOrThrow(_cursor, "open_time");
            final int _cursorIndexOfModifyTime = CursorUtil.getColumnIndexOrThrow(_cursor, "modify_time");
            final int _cursorIndexOfTemp1 = CursorUtil.getColumnIndexOrThrow(_cursor, "temp1");
            final int _cursorIndexOfTemp2 = CursorUtil.getColumnIndexOrThrow(_cursor, "temp2");
            final List<ShortcutFolderEntity> _result = new ArrayList<ShortcutFolderEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final ShortcutFolderEntity _item;
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                final String _tmpName;
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _tmpName = null;
                } else {
                    _tmpName = _cursor.getString(_cursorIndexOfName);
                }
                final String _tmpPath;
                if (_cursor.isNull(_cursorIndexOfPath)) {
                    _tmpPath = null;
                } else {
                    _tmpPath = _cursor.getString(_cursorIndexOfPath);
                }
                _item = new ShortcutFolderEntity(_tmpId, _tmpName, _tmpPath);
                final int _tmpOpenCount;
                _tmpOpenCount = _cursor.getInt(_cursorIndexOfOpenCount);
                _item.setOpenCount(_tmpOpenCount);
                final long _tmpOpenTime;
                _tmpOpenTime = _cursor.getLong(_cursorIndexOfOpenTime);
                _item.setOpenTime(_tmpOpenTime);
                final long _tmpModifyTime;
                _tmpModifyTime = _cursor.getLong(_cursorIndexOfModifyTime);
                _item.setModifyTime(_tmpModifyTime);
                final String _tmpTemp1;
                if (_cursor.isNull(_cursorIndexOfTemp1)) {
                    _tmpTemp1 = null;
                } else {
                    _tmpTemp1 = _cursor.getString(_cursorIndexOfTemp1);
                }
                _item.setTemp1(_tmpTemp1);
                final String _tmpTemp2;
                if (_cursor.isNull(_cursorIndexOfTemp2)) {
                    _tmpTemp2 = null;
                } else {
                    _tmpTemp2 = _cursor.getString(_cursorIndexOfTemp2);
                }
                _item.setTemp2(_tmpTemp2);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Matches substrings by wrapping the keyword in % on both sides. 'doc' matches 'Docs' and 'my
     * doc', since SQLite LIKE ignores ASCII case by default. A null keyword makes the pattern NULL
     * and returns an empty list. An empty keyword gives '%%', which returns every row with a
     * non-null name.
     */
    @Override
    public List<ShortcutFolderEntity> searchByName(final String keyword) {
        final String _sql = "SELECT * FROM shortcut_folder WHERE name LIKE '%' || ? || '%'";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (keyword == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, keyword);
        }
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
            final int _cursorIndexOfOpenCount = CursorUtil.getColumnIndexOrThrow(_cursor, "open_count");
            final int _cursorIndexOfOpenTime = CursorUtil.getColumnIndexOrThrow(_cursor, "open_time");
            final int _cursorIndexOfModifyTime = CursorUtil.getColumnIndexOrThrow(_cursor, "modify_time");
            final int _cursorIndexOfTemp1 = CursorUtil.getColumnIndexOrThrow(_cursor, "temp1");
            final int _cursorIndexOfTemp2 = CursorUtil.getColumnIndexOrThrow(_cursor, "temp2");
            final List<ShortcutFolderEntity> _result = new ArrayList<ShortcutFolderEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final ShortcutFolderEntity _item;
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                final String _tmpName;
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _tmpName = null;
                } else {
                    _tmpName = _cursor.getString(_cursorIndexOfName);
                }
                final String _tmpPath;
                if (_cursor.isNull(_cursorIndexOfPath)) {
                    _tmpPath = null;
                } else {
                    _tmpPath = _cursor.getString(_cursorIndexOfPath);
                }
                _item = new ShortcutFolderEntity(_tmpId, _tmpName, _tmpPath);
                final int _tmpOpenCount;
                _tmpOpenCount = _cursor.getInt(_cursorIndexOfOpenCount);
                _item.setOpenCount(_tmpOpenCount);
                final long _tmpOpenTime;
                _tmpOpenTime = _cursor.getLong(_cursorIndexOfOpenTime);
                _item.setOpenTime(_tmpOpenTime);
                final long _tmpModifyTime;
                _tmpModifyTime = _cursor.getLong(_cursorIndexOfModifyTime);
                _item.setModifyTime(_tmpModifyTime);
                final String _tmpTemp1;
                if (_cursor.isNull(_cursorIndexOfTemp1)) {
                    _tmpTemp1 = null;
                } else {
                    _tmpTemp1 = _cursor.getString(_cursorIndexOfTemp1);
                }
                _item.setTemp1(_tmpTemp1);
                final String _tmpTemp2;
                if (_cursor.isNull(_cursorIndexOfTemp2)) {
                    _tmpTemp2 = null;
                } else {
                    _tmpTemp2 = _cursor.getString(_cursorIndexOfTemp2);
                }
                _item.setTemp2(_tmpTemp2);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns the folder at path and every folder beneath it. Example: /a/b matches /a/b and
     * /a/b/c but not /a/bc, because the pattern requires a slash right after the prefix.
     */
    @Override
    public List<ShortcutFolderEntity> getByPathPrefix(final String path) {
        final String _sql = "SELECT * FROM shortcut_folder WHERE path LIKE ? || '/%' OR path = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        // A null path makes both conditions NULL, so the result is an empty list.
        if (path == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, path);
        }
        // The same path is bound a second time because the SQL has two placeholders: one for the
        // LIKE pattern and one for the exact match.
        _argIndex = 2;
        if (path == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, path);
        }
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
            final int _cursorIndexOfOpenCount = CursorUtil.getColumnIndexOrThrow(_cursor, "open_count");
            final int _cursorIndexOfOpenTime = CursorUtil.getColumnIndexOrThrow(_cursor, "open_time");
            final int _cursorIndexOfModifyTime = CursorUtil.getColumnIndexOrThrow(_cursor, "modify_time");
            final int _cursorIndexOfTemp1 = CursorUtil.getColumnIndexOrThrow(_cursor, "temp1");
            final int _cursorIndexOfTemp2 = CursorUtil.getColumnIndexOrThrow(_cursor, "temp2");
            final List<ShortcutFolderEntity> _result = new ArrayList<ShortcutFolderEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final ShortcutFolderEntity _item;
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                final String _tmpName;
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _tmpName = null;
                } else {
                    _tmpName = _cursor.getString(_cursorIndexOfName);
                }
                final String _tmpPath;
                if (_cursor.isNull(_cursorIndexOfPath)) {
                    _tmpPath = null;
                } else {
                    _tmpPath = _cursor.getString(_cursorIndexOfPath);
                }
                _item = new ShortcutFolderEntity(_tmpId, _tmpName, _tmpPath);
                final int _tmpOpenCount;
                _tmpOpenCount = _cursor.getInt(_cursorIndexOfOpenCount);
                _item.setOpenCount(_tmpOpenCount);
                final long _tmpOpenTime;
                _tmpOpenTime = _cursor.getLong(_cursorIndexOfOpenTime);
                _item.setOpenTime(_tmpOpenTime);
                final long _tmpModifyTime;
                _tmpModifyTime = _cursor.getLong(_cursorIndexOfModifyTime);
                _item.setModifyTime(_tmpModifyTime);
                final String _tmpTemp1;
                if (_cursor.isNull(_cursorIndexOfTemp1)) {
                    _tmpTemp1 = null;
                } else {
                    _tmpTemp1 = _cursor.getString(_cursorIndexOfTemp1);
                }
                _item.setTemp1(_tmpTemp1);
                final String _tmpTemp2;
                if (_cursor.isNull(_cursorIndexOfTemp2)) {
                    _tmpTemp2 = null;
                } else {
                    _tmpTemp2 = _cursor.getString(_cursorIndexOfTemp2);
                }
                _item.setTemp2(_tmpTemp2);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns the shared immutable empty list from Collections, so callers cannot add to it.
     */
    public static List<Class<?>> empty() {
        return Collections.emptyList();
    }
}
