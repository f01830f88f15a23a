/*
 * Provides the Room data-access code for the `file_label_mapping_recycle` table. The constructor
 * builds three statement adapters once: insert-or-replace, delete by `_id`, and update-or-replace
 * by `_id`. The single-entity and list write methods each run one of these adapters inside their
 * own transaction. The read methods select rows by `file_path`, by a list of file paths, or by
 * `delete_file_path`, and turn each cursor row into a `FileLabelMappingRecycleEntity`. Every
 * public call checks that it is not running inside a suspending transaction before it touches the
 * database.
 */
package app.filelabel;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import app.db.entity.FileLabelMappingRecycleEntity;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class FileLabelMappingDaoImpl2 implements FileLabelPathDao {
    /**
     * Shared by all three adapters and every query, so all reads and writes go through the same
     * Room database and its transaction state.
     */
    public final RoomDatabase database;
    /**
     * Statement that deletes by primary key; used by getPosition for one entity and by countItems
     * for a list.
     */
    public final EntityDeletionOrUpdateAdapter deleteAdapter;
    /**
     * Insert statement; used by getId for one entity and by getIds for a list.
     */
    public final EntityInsertionAdapter insertAdapter;
    /**
     * Update statement keyed on `_id`; used by indexOf for one entity and by countSelected for a
     * list.
     */
    public final EntityDeletionOrUpdateAdapter updateAdapter;

    public FileLabelMappingDaoImpl2(RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new EntityInsertionAdapter<FileLabelMappingRecycleEntity>(database) {
            @Override
            public String createQuery() {
                // `nullif(?, 0)` turns an id of 0 into NULL, so SQLite assigns a fresh rowid. For
                // example, an entity with id 0 becomes a new row. An entity with id 7 replaces any
                // row that conflicts with it, such as existing row 7.
                return "INSERT OR REPLACE INTO `file_label_mapping_recycle` (`_id`,`label_id`,`file_path`,`local_type`,`mime_type`,`media_duration`,`timestamp`,`delete_file_path`,`visible`,`temp1`,`temp2`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, FileLabelMappingRecycleEntity entity) {
                // Bind positions 1 to 11 must follow the column order in the INSERT text. The five
                // string fields can be null, so each goes through bindNull instead of bindString.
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
                if (entity.getDeleteFilePath() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, entity.getDeleteFilePath());
                }
                statement.bindLong(9, entity.getVisible());
                if (entity.getTemp1() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, entity.getTemp1());
                }
                if (entity.getTemp2() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, entity.getTemp2());
                }
            }
        };
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter<FileLabelMappingRecycleEntity>(database) {
            @Override
            public String createQuery() {
                // Only the entity's id is matched, so its other fields have no effect on which row
                // is removed.
                return "DELETE FROM `file_label_mapping_recycle` WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, FileLabelMappingRecycleEntity entity) {
                statement.bindLong(1, entity.getId());
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<FileLabelMappingRecycleEntity>(database) {
            @Override
            public String createQuery() {
                // `_id` appears both in SET and in WHERE with the same bound value, so the row
                // keeps its key. OR REPLACE removes any other row that the new values would clash
                // with on a unique constraint.
                return "UPDATE OR REPLACE `file_label_mapping_recycle` SET `_id` = ?,`label_id` = ?,`file_path` = ?,`local_type` = ?,`mime_type` = ?,`media_duration` = ?,`timestamp` = ?,`delete_file_path` = ?,`visible` = ?,`temp1` = ?,`temp2` = ? WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, FileLabelMappingRecycleEntity entity) {
                // Positions 1 to 11 mirror the insert binding; position 12 fills the WHERE clause
                // with the same id.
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
                if (entity.getDeleteFilePath() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, entity.getDeleteFilePath());
                }
                statement.bindLong(9, entity.getVisible());
                if (entity.getTemp1() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, entity.getTemp1());
                }
                if (entity.getTemp2() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, entity.getTemp2());
                }
                // WHERE `_id` = ?
                statement.bindLong(12, entity.getId());
            }
        };
    }

    /**
     * No type converters are needed because every column maps to a long, an int or a String.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    /**
     * Inserts one entity and returns the new rowid. If the insert throws, setTransactionSuccessful
     * is skipped, and endTransaction in finally rolls the change back.
     */
    @Override
    public long getId(final FileLabelMappingRecycleEntity entity) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            long id = this.insertAdapter.insertAndReturnId(entity);
            this.database.setTransactionSuccessful();
            return id;
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Deletes the row whose `_id` equals the entity's id and returns how many rows were removed,
     * which is 0 when nothing matched.
     */
    @Override
    public int getPosition(final FileLabelMappingRecycleEntity entity) {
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
     * Writes every field of the entity over the row with the same `_id` and returns the number of
     * rows changed, which is 0 if no such row exists.
     */
    @Override
    public int indexOf(final FileLabelMappingRecycleEntity entity) {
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
     * Exact equality match on `file_path`. A null argument binds SQL NULL, and `file_path = NULL`
     * is never true, so null yields an empty list.
     */
    @Override
    public List<FileLabelMappingRecycleEntity> findByPath(String filePath) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM file_label_mapping_recycle WHERE file_path = ?", 1);
        if (filePath == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, filePath);
        }
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            // Columns are looked up by name instead of assuming the order of `SELECT *`, so the
            // row mapping below does not depend on the table's column order.
            int columnIndex = CursorUtil.getColumnIndex(cursor, "_id");
            int columnIndex2 = CursorUtil.getColumnIndex(cursor, "label_id");
            int columnIndex3 = CursorUtil.getColumnIndex(cursor, "file_path");
            int columnIndex4 = CursorUtil.getColumnIndex(cursor, "local_type");
            int columnIndex5 = CursorUtil.getColumnIndex(cursor, "mime_type");
            int columnIndex6 = CursorUtil.getColumnIndex(cursor, "media_duration");
            int columnIndex7 = CursorUtil.getColumnIndex(cursor, "timestamp");
            int columnIndex8 = CursorUtil.getColumnIndex(cursor, "delete_file_path");
            int columnIndex9 = CursorUtil.getColumnIndex(cursor, "visible");
            int columnIndex10 = CursorUtil.getColumnIndex(cursor, "temp1");
            int columnIndex11 = CursorUtil.getColumnIndex(cursor, "temp2");
            // Sized from the row count so the list does not need to grow while rows are added.
            ArrayList list = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                // The arguments must match the entity constructor order: id, label id, path, local
                // type, mime type, duration, timestamp, delete path, visible, temp1, temp2. Only
                // the string columns are tested with isNull so they come back as null.
                list.add(new FileLabelMappingRecycleEntity(cursor.getLong(columnIndex), cursor.getLong(columnIndex2), cursor.isNull(columnIndex3) ? null : cursor.getString(columnIndex3), cursor.getInt(columnIndex4), cursor.isNull(columnIndex5) ? null : cursor.getString(columnIndex5), cursor.getLong(columnIndex6), cursor.getLong(columnIndex7), cursor.isNull(columnIndex8) ? null : cursor.getString(columnIndex8), cursor.getInt(columnIndex9), cursor.isNull(columnIndex10) ? null : cursor.getString(columnIndex10), cursor.isNull(columnIndex11) ? null : cursor.getString(columnIndex11)));
            }
            return list;
        } finally {
            // Closing the cursor and releasing the query in finally happens even if mapping
            // throws. After release the query object goes back to Room's shared pool and must not
            // be used again.
            cursor.close();
            query.release();
        }
    }

    /**
     * Builds an IN clause with one placeholder per path. For example, three paths produce
     * `file_path IN (?,?,?)` with three bind arguments. An empty list produces `IN ()`.
     */
    @Override
    public List<FileLabelMappingRecycleEntity> findByPaths(List<String> filePaths) {
        StringBuilder builder = StringUtil.newStringBuilder();
        builder.append("SELECT * FROM file_label_mapping_recycle WHERE file_path IN (");
        int size = filePaths.size();
        StringUtil.appendPlaceholders(builder, size);
        builder.append(")");
        // The argument count passed here must equal the number of placeholders appended above.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(builder.toString(), size);
        // SQLite parameters are 1-based, so the first path goes to index 1 and the last to index
        // size.
        int index = 1;
        for (String filePath : filePaths) {
            if (filePath == null) {
                query.bindNull(index);
            } else {
                query.bindString(index, filePath);
            }
            index++;
        }
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            int columnIndex = CursorUtil.getColumnIndex(cursor, "_id");
            int columnIndex2 = CursorUtil.getColumnIndex(cursor, "label_id");
            int columnIndex3 = CursorUtil.getColumnIndex(cursor, "file_path");
            int columnIndex4 = CursorUtil.getColumnIndex(cursor, "local_type");
            int columnIndex5 = CursorUtil.getColumnIndex(cursor, "mime_type");
            int columnIndex6 = CursorUtil.getColumnIndex(cursor, "media_duration");
            int columnIndex7 = CursorUtil.getColumnIndex(cursor, "timestamp");
            int columnIndex8 = CursorUtil.getColumnIndex(cursor, "delete_file_path");
            int columnIndex9 = CursorUtil.getColumnIndex(cursor, "visible");
            int columnIndex10 = CursorUtil.getColumnIndex(cursor, "temp1");
            int columnIndex11 = CursorUtil.getColumnIndex(cursor, "temp2");
            ArrayList list = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                list.add(new FileLabelMappingRecycleEntity(cursor.getLong(columnIndex), cursor.getLong(columnIndex2), cursor.isNull(columnIndex3) ? null : cursor.getString(columnIndex3), cursor.getInt(columnIndex4), cursor.isNull(columnIndex5) ? null : cursor.getString(columnIndex5), cursor.getLong(columnIndex6), cursor.getLong(columnIndex7), cursor.isNull(columnIndex8) ? null : cursor.getString(columnIndex8), cursor.getInt(columnIndex9), cursor.isNull(columnIndex10) ? null : cursor.getString(columnIndex10), cursor.isNull(columnIndex11) ? null : cursor.getString(columnIndex11)));
            }
            return list;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /**
     * Inserts all entities in one transaction, so either all are committed or none are. The
     * returned rowids come back in the same order as the input list.
     */
    @Override
    public List<Long> getIds(final List<? extends FileLabelMappingRecycleEntity> entities) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            List<Long> ids = this.insertAdapter.insertAndReturnIdsList(entities);
            this.database.setTransactionSuccessful();
            return ids;
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Deletes each entity by `_id` in one transaction and returns the total number of rows removed
     * across the list.
     */
    @Override
    public int countItems(final List<? extends FileLabelMappingRecycleEntity> entities) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            int count = this.deleteAdapter.handleMultiple(entities);
            this.database.setTransactionSuccessful();
            return count;
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Runs the keyed update for each entity in one transaction and returns the sum of rows
     * changed.
     */
    @Override
    public int countSelected(final List<? extends FileLabelMappingRecycleEntity> entities) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            int count = this.updateAdapter.handleMultiple(entities);
            this.database.setTransactionSuccessful();
            return count;
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Despite taking a path, this is an exact equality test on `delete_file_path` with no wildcard
     * matching. A null argument yields an empty list, just as findByPath does.
     */
    @Override
    public List<FileLabelMappingRecycleEntity> findByPathPattern(String deleteFilePath) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM file_label_mapping_recycle WHERE delete_file_path = ?", 1);
        if (deleteFilePath == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, deleteFilePath);
        }
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            int columnIndex = CursorUtil.getColumnIndex(cursor, "_id");
            int columnIndex2 = CursorUtil.getColumnIndex(cursor, "label_id");
            int columnIndex3 = CursorUtil.getColumnIndex(cursor, "file_path");
            int columnIndex4 = CursorUtil.getColumnIndex(cursor, "local_type");
            int columnIndex5 = CursorUtil.getColumnIndex(cursor, "mime_type");
            int columnIndex6 = CursorUtil.getColumnIndex(cursor, "media_duration");
            int columnIndex7 = CursorUtil.getColumnIndex(cursor, "timestamp");
            int columnIndex8 = CursorUtil.getColumnIndex(cursor, "delete_file_path");
            int columnIndex9 = CursorUtil.getColumnIndex(cursor, "visible");
            int columnIndex10 = CursorUtil.getColumnIndex(cursor, "temp1");
            int columnIndex11 = CursorUtil.getColumnIndex(cursor, "temp2");
            ArrayList list = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                list.add(new FileLabelMappingRecycleEntity(cursor.getLong(columnIndex), cursor.getLong(columnIndex2), cursor.isNull(columnIndex3) ? null : cursor.getString(columnIndex3), cursor.getInt(columnIndex4), cursor.isNull(columnIndex5) ? null : cursor.getString(columnIndex5), cursor.getLong(columnIndex6), cursor.getLong(columnIndex7), cursor.isNull(columnIndex8) ? null : cursor.getString(columnIndex8), cursor.getInt(columnIndex9), cursor.isNull(columnIndex10) ? null : cursor.getString(columnIndex10), cursor.isNull(columnIndex11) ? null : cursor.getString(columnIndex11)));
            }
            return list;
        } finally {
            cursor.close();
            query.release();
        }
    }
}
