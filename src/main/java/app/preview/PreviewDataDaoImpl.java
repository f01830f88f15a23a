/*
 * Stores and reads rows of the preview_data table as PreviewDataEntity objects through Room. The
 * constructor builds three things: an insert adapter, a delete adapter and an update adapter keyed
 * on _id, plus four reusable single-parameter DELETE statements, all bound to the one RoomDatabase
 * held in __db. Every write method wraps its statement in a transaction that commits only when the
 * statement finishes without throwing. Each of the four find methods runs a one-argument SELECT,
 * maps the first row into a new entity, and returns null when nothing matches. The entity's file
 * MD5 value is written to and read back from the temp1 column.
 */
package app.preview;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

import app.db.entity.PreviewDataEntity;

/**
 * All fields are final and set once in the constructor, and no rows are cached here, so every find
 * call reads the database again.
 */
public final class PreviewDataDaoImpl implements PreviewDataDao {
  /**
   * The adapters and statements below are bound to this database, and every write method uses it
   * to begin, mark and end its transaction.
   */
  public final RoomDatabase __db;

  /**
   * Writes whole entities with INSERT OR REPLACE, so inserting an entity whose key collides with
   * an existing row replaces that row instead of failing.
   */
  public final EntityInsertionAdapter<PreviewDataEntity> __insertionAdapterOfPreviewDataEntity;

  /**
   * Deletes by _id alone; every other field of the passed entity is ignored when choosing the row.
   */
  public final EntityDeletionOrUpdateAdapter<PreviewDataEntity> __deletionAdapterOfPreviewDataEntity;

  /**
   * Rewrites all fourteen columns of the row whose _id matches the entity's id.
   */
  public final EntityDeletionOrUpdateAdapter<PreviewDataEntity> __updateAdapterOfPreviewDataEntity;

  /**
   * This and the three statements below are compiled on first use and handed out through acquire
   * and release, so one compiled statement is reused across calls.
   */
  public final SharedSQLiteStatement __preparedStmtOfDeleteById;

  public final SharedSQLiteStatement __preparedStmtOfDeleteBySavePath;

  public final SharedSQLiteStatement __preparedStmtOfDeleteByFilePath;

  public final SharedSQLiteStatement __preparedStmtOfDeleteConvertedBefore;

  public PreviewDataDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPreviewDataEntity = new EntityInsertionAdapter<PreviewDataEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so an entity that has never been saved is not written
        // with a literal 0 key. Any other id is written as given, and because of OR REPLACE an
        // existing row with that id is overwritten.
        return "INSERT OR REPLACE INTO `preview_data` (`_id`,`file_path`,`task_Id`,`status`,`error_code`,`upload_progress`,`convert_progress`,`convert_url`,`convert_map`,`converted_time`,`download_progress`,`save_path`,`temp1`,`temp2`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, PreviewDataEntity entity) {
        // Parameter positions follow the column order in the query above. Nullable object fields
        // are bound as NULL explicitly, while primitive fields such as status, error code and the
        // progress values are always bound as numbers.
        statement.bindLong(1, entity.getId());
        if (entity.getFilePath() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getFilePath());
        }
        if (entity.getTaskId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getTaskId());
        }
        statement.bindLong(4, entity.getStatus());
        statement.bindLong(5, entity.getErrorCode());
        statement.bindLong(6, entity.getUploadProgress());
        statement.bindLong(7, entity.getConvertProgress());
        if (entity.getConvertUrl() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getConvertUrl());
        }
        if (entity.getConvertMap() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getConvertMap());
        }
        // The converted time is a boxed Long, so an absent time is stored as NULL rather than 0.
        // deleteConvertedBefore treats NULL and 0 differently because of this.
        if (entity.getConvertedTime() == null) {
          statement.bindNull(10);
        } else {
          statement.bindLong(10, entity.getConvertedTime());
        }
        statement.bindLong(11, entity.getDownloadProgress());
        if (entity.getSavePath() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getSavePath());
        }
        // The fileMd5 field is stored in the temp1 column at position 13. The find methods read
        // temp1 back into the same constructor slot, so the two sides must stay paired.
        if (entity.getFileMd5() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getFileMd5());
        }
        if (entity.getTemp2() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getTemp2());
        }
      }
    };
    this.__deletionAdapterOfPreviewDataEntity = new EntityDeletionOrUpdateAdapter<PreviewDataEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `preview_data` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, PreviewDataEntity entity) {
        // Only the id is bound, matching the single placeholder in the DELETE.
        statement.bindLong(1, entity.getId());
      }
    };
    this.__updateAdapterOfPreviewDataEntity = new EntityDeletionOrUpdateAdapter<PreviewDataEntity>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means that if the new values clash with a unique constraint on some other
        // row, that other row is deleted so this update still goes through.
        return "UPDATE OR REPLACE `preview_data` SET `_id` = ?,`file_path` = ?,`task_Id` = ?,`status` = ?,`error_code` = ?,`upload_progress` = ?,`convert_progress` = ?,`convert_url` = ?,`convert_map` = ?,`converted_time` = ?,`download_progress` = ?,`save_path` = ?,`temp1` = ?,`temp2` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, PreviewDataEntity entity) {
        // Positions 1 to 14 mirror the insert binding exactly; any column added to one binder must
        // be added to the other and to the find mappings.
        statement.bindLong(1, entity.getId());
        if (entity.getFilePath() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getFilePath());
        }
        if (entity.getTaskId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getTaskId());
        }
        statement.bindLong(4, entity.getStatus());
        statement.bindLong(5, entity.getErrorCode());
        statement.bindLong(6, entity.getUploadProgress());
        statement.bindLong(7, entity.getConvertProgress());
        if (entity.getConvertUrl() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getConvertUrl());
        }
        if (entity.getConvertMap() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getConvertMap());
        }
        if (entity.getConvertedTime() == null) {
          statement.bindNull(10);
        } else {
          statement.bindLong(10, entity.getConvertedTime());
        }
        statement.bindLong(11, entity.getDownloadProgress());
        if (entity.getSavePath() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getSavePath());
        }
        if (entity.getFileMd5() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getFileMd5());
        }
        if (entity.getTemp2() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getTemp2());
        }
        // Position 15 is the WHERE key. Position 1 binds the same id, so this update never changes
        // a row's primary key; it only finds the row by it.
        statement.bindLong(15, entity.getId());
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Same effect as the deletion adapter, but it takes a bare id so callers need no entity
        // instance.
        return "DELETE FROM PREVIEW_DATA WHERE _id = ?";
      }
    };
    this.__preparedStmtOfDeleteBySavePath = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // When the bound argument is NULL, save_path = ? is never true in SQL, so nothing is
        // deleted, not even rows whose save_path is NULL.
        return "DELETE FROM PREVIEW_DATA WHERE save_path = ?";
      }
    };
    this.__preparedStmtOfDeleteByFilePath = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM PREVIEW_DATA WHERE file_path = ?";
      }
    };
    this.__preparedStmtOfDeleteConvertedBefore = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Example with argument 1000: a row with converted_time 999 and a save_path is deleted. A
        // row at exactly 1000 is kept, as is a row at 500 whose save_path is NULL. A row with NULL
        // converted_time is also kept, because NULL < 1000 is not true.
        return "DELETE FROM PREVIEW_DATA WHERE converted_time < ? and save_path IS NOT NULL";
      }
    };
  }

  // This DAO needs no type converters.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public long insertEntity(final PreviewDataEntity entity) {
    // Room's check that this blocking call is not made while a suspending transaction is open on
    // the same database.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the row id of the written row; with OR REPLACE this is also the result when an
      // existing row was replaced.
      final long _result = __insertionAdapterOfPreviewDataEntity.insertAndReturnId(entity);
      // Marks the transaction for commit. If the insert throws, this line is skipped and
      // endTransaction in the finally block rolls the insert back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Long> insertAll(final List<PreviewDataEntity> entities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All entities share one transaction, so a failure on any of them rolls back the whole list.
      // The returned ids are in the same order as the input entities.
      final List<Long> _result = __insertionAdapterOfPreviewDataEntity.insertAndReturnIdsList(entities);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteEntity(final PreviewDataEntity entity) {
    __db.assertNotSuspendingTransaction();
    // Starts at 0 so that the count returned is exactly what the adapter reports.
    int _total = 0;
    __db.beginTransaction();
    try {
      // handle returns the number of rows the DELETE removed: 1 if a row with that id existed, 0
      // if it did not.
      _total +=__deletionAdapterOfPreviewDataEntity.handle(entity);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteAll(final List<PreviewDataEntity> entities) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // handleMultiple runs the DELETE once per entity and adds up the row counts. For example, a
      // list of three entities where one id is absent from the table returns 2.
      _total +=__deletionAdapterOfPreviewDataEntity.handleMultiple(entities);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateEntity(final PreviewDataEntity entity) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // Matches by _id only. An entity whose id is not in the table changes nothing and returns 0;
      // it is not inserted.
      _total +=__updateAdapterOfPreviewDataEntity.handle(entity);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateAll(final List<PreviewDataEntity> entities) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // The result is the sum of rows changed across the list. If any single update throws, none
      // of the earlier updates in the list are kept.
      _total +=__updateAdapterOfPreviewDataEntity.handleMultiple(entities);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteById(final long id) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction and released in the finally block,
    // so it goes back for reuse even when execution throws. Binding before beginTransaction is
    // fine, because the values stay on the statement.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    _stmt.bindLong(1, id);
    __db.beginTransaction();
    try {
      // The affected-row count is discarded, so callers cannot tell whether a row with that id
      // existed.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released only after endTransaction, so the statement is not handed to another caller while
      // this transaction is still open.
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  @Override
  public void deleteBySavePath(final String savePath) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteBySavePath.acquire();
    // A null path is bound as NULL, which matches no row; see the query comment in the
    // constructor.
    if (savePath == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, savePath);
    }
    __db.beginTransaction();
    try {
      // Deletes every row that has this save_path, not just the first one, since the statement has
      // no LIMIT.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteBySavePath.release(_stmt);
    }
  }

  @Override
  public void deleteByFilePath(final String filePath) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByFilePath.acquire();
    // As with save_path, passing null deletes nothing, because file_path = NULL never matches.
    if (filePath == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, filePath);
    }
    __db.beginTransaction();
    try {
      // Every row with this exact file_path is removed, however many there are.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByFilePath.release(_stmt);
    }
  }

  @Override
  public void deleteConvertedBefore(final long value) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteConvertedBefore.acquire();
    // The value is compared directly with the stored converted_time, so it must use the same units
    // and origin as the times written through the adapters.
    _stmt.bindLong(1, value);
    __db.beginTransaction();
    try {
      // Only rows that have a save_path are eligible; rows without one stay however old their
      // converted_time is.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteConvertedBefore.release(_stmt);
    }
  }

  @Override
  public PreviewDataEntity findById(final long id) {
    final String _sql = "SELECT * FROM PREVIEW_DATA where _id = ?";
    // Takes a pooled query object sized for one argument. It must be released after use, which the
    // finally block below does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    // Runs the query without a cancellation signal. The cursor must be closed by this method,
    // which is why everything after this point sits in try/finally.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name on every call, so a renamed or missing column throws
      // here instead of silently reading the wrong position.
      final int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
      final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "task_Id");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfErrorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "error_code");
      final int _cursorIndexOfUploadProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_progress");
      final int _cursorIndexOfConvertProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "convert_progress");
      final int _cursorIndexOfConvertUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "convert_url");
      final int _cursorIndexOfConvertMap = CursorUtil.getColumnIndexOrThrow(_cursor, "convert_map");
      final int _cursorIndexOfConvertedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "converted_time");
      final int _cursorIndexOfDownloadProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "download_progress");
      final int _cursorIndexOfSavePath = CursorUtil.getColumnIndexOrThrow(_cursor, "save_path");
      final int _cursorIndexOfFileMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "temp1");
      final int _cursorIndexOfTemp2 = CursorUtil.getColumnIndexOrThrow(_cursor, "temp2");
      final PreviewDataEntity _result;
      // Only the first row is mapped. If no row has this id, null is returned rather than an empty
      // entity.
      if (_cursor.moveToFirst()) {
        final long _tmpRecordId;
        _tmpRecordId = _cursor.getLong(_cursorIndexOfRecordId);
        final String _tmpFilePath;
        if (_cursor.isNull(_cursorIndexOfFilePath)) {
          _tmpFilePath = null;
        } else {
          _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        }
        final String _tmpTaskId;
        if (_cursor.isNull(_cursorIndexOfTaskId)) {
          _tmpTaskId = null;
        } else {
          _tmpTaskId = _cursor.getString(_cursorIndexOfTaskId);
        }
        final int _tmpStatus;
        // Status, error code and the progress values are read as primitive ints, matching how the
        // adapters always bind them as numbers.
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        final int _tmpErrorCode;
        _tmpErrorCode = _cursor.getInt(_cursorIndexOfErrorCode);
        final int _tmpUploadProgress;
        _tmpUploadProgress = _cursor.getInt(_cursorIndexOfUploadProgress);
        final int _tmpConvertProgress;
        _tmpConvertProgress = _cursor.getInt(_cursorIndexOfConvertProgress);
        final String _tmpConvertUrl;
        if (_cursor.isNull(_cursorIndexOfConvertUrl)) {
          _tmpConvertUrl = null;
        } else {
          _tmpConvertUrl = _cursor.getString(_cursorIndexOfConvertUrl);
        }
        final String _tmpConvertMap;
        if (_cursor.isNull(_cursorIndexOfConvertMap)) {
          _tmpConvertMap = null;
        } else {
          _tmpConvertMap = _cursor.getString(_cursorIndexOfConvertMap);
        }
        // Kept boxed so that a NULL converted_time comes back as null rather than 0, mirroring the
        // null check in the binders.
        final Long _tmpConvertedTime;
        if (_cursor.isNull(_cursorIndexOfConvertedTime)) {
          _tmpConvertedTime = null;
        } else {
          _tmpConvertedTime = _cursor.getLong(_cursorIndexOfConvertedTime);
        }
        final int _tmpDownloadProgress;
        _tmpDownloadProgress = _cursor.getInt(_cursorIndexOfDownloadProgress);
        final String _tmpSavePath;
        if (_cursor.isNull(_cursorIndexOfSavePath)) {
          _tmpSavePath = null;
        } else {
          _tmpSavePath = _cursor.getString(_cursorIndexOfSavePath);
        }
        final String _tmpFileMd5;
        if (_cursor.isNull(_cursorIndexOfFileMd5)) {
          _tmpFileMd5 = null;
        } else {
          _tmpFileMd5 = _cursor.getString(_cursorIndexOfFileMd5);
        }
        final String _tmpTemp2;
        if (_cursor.isNull(_cursorIndexOfTemp2)) {
          _tmpTemp2 = null;
        } else {
          _tmpTemp2 = _cursor.getString(_cursorIndexOfTemp2);
        }
        // Arguments are passed in table column order, with the temp1 value going into the fileMd5
        // slot.
        _result = new PreviewDataEntity(_tmpRecordId,_tmpFilePath,_tmpTaskId,_tmpStatus,_tmpErrorCode,_tmpUploadProgress,_tmpConvertProgress,_tmpConvertUrl,_tmpConvertMap,_tmpConvertedTime,_tmpDownloadProgress,_tmpSavePath,_tmpFileMd5,_tmpTemp2);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the pooled query is released, and both happen even when
      // mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public PreviewDataEntity findByFilePath(final String filePath) {
    // If several rows share a file_path, only the first row the database returns is mapped. With
    // no ORDER BY, which of them comes first is not fixed by this query.
    final String _sql = "SELECT * FROM PREVIEW_DATA where file_path = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null filePath is bound as NULL, and since file_path = NULL never matches, the method then
    // always returns null.
    if (filePath == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, filePath);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
      final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "task_Id");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfErrorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "error_code");
      final int _cursorIndexOfUploadProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_progress");
      final int _cursorIndexOfConvertProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "convert_progress");
      final int _cursorIndexOfConvertUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "convert_url");
      final int _cursorIndexOfConvertMap = CursorUtil.getColumnIndexOrThrow(_cursor, "convert_map");
      final int _cursorIndexOfConvertedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "converted_time");
      final int _cursorIndexOfDownloadProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "download_progress");
      final int _cursorIndexOfSavePath = CursorUtil.getColumnIndexOrThrow(_cursor, "save_path");
      // temp1 is the column the adapters fill from getFileMd5, so its value is read back into the
      // fileMd5 constructor argument.
      final int _cursorIndexOfFileMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "temp1");
      final int _cursorIndexOfTemp2 = CursorUtil.getColumnIndexOrThrow(_cursor, "temp2");
      final PreviewDataEntity _result;
      // When nothing matches, the result is null; callers must check for null before using it.
      if (_cursor.moveToFirst()) {
        final long _tmpRecordId;
        _tmpRecordId = _cursor.getLong(_cursorIndexOfRecordId);
        final String _tmpFilePath;
        if (_cursor.isNull(_cursorIndexOfFilePath)) {
          _tmpFilePath = null;
        } else {
          _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        }
        final String _tmpTaskId;
        if (_cursor.isNull(_cursorIndexOfTaskId)) {
          _tmpTaskId = null;
        } else {
          _tmpTaskId = _cursor.getString(_cursorIndexOfTaskId);
        }
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        final int _tmpErrorCode;
        _tmpErrorCode = _cursor.getInt(_cursorIndexOfErrorCode);
        final int _tmpUploadProgress;
        _tmpUploadProgress = _cursor.getInt(_cursorIndexOfUploadProgress);
        final int _tmpConvertProgress;
        _tmpConvertProgress = _cursor.getInt(_cursorIndexOfConvertProgress);
        final String _tmpConvertUrl;
        if (_cursor.isNull(_cursorIndexOfConvertUrl)) {
          _tmpConvertUrl = null;
        } else {
          _tmpConvertUrl = _cursor.getString(_cursorIndexOfConvertUrl);
        }
        final String _tmpConvertMap;
        if (_cursor.isNull(_cursorIndexOfConvertMap)) {
          _tmpConvertMap = null;
        } else {
          _tmpConvertMap = _cursor.getString(_cursorIndexOfConvertMap);
        }
        final Long _tmpConvertedTime;
        if (_cursor.isNull(_cursorIndexOfConvertedTime)) {
          _tmpConvertedTime = null;
        } else {
          _tmpConvertedTime = _cursor.getLong(_cursorIndexOfConvertedTime);
        }
        final int _tmpDownloadProgress;
        _tmpDownloadProgress = _cursor.getInt(_cursorIndexOfDownloadProgress);
        final String _tmpSavePath;
        if (_cursor.isNull(_cursorIndexOfSavePath)) {
          _tmpSavePath = null;
        } else {
          _tmpSavePath = _cursor.getString(_cursorIndexOfSavePath);
        }
        final String _tmpFileMd5;
        if (_cursor.isNull(_cursorIndexOfFileMd5)) {
          _tmpFileMd5 = null;
        } else {
          _tmpFileMd5 = _cursor.getString(_cursorIndexOfFileMd5);
        }
        final String _tmpTemp2;
        if (_cursor.isNull(_cursorIndexOfTemp2)) {
          _tmpTemp2 = null;
        } else {
          _tmpTemp2 = _cursor.getString(_cursorIndexOfTemp2);
        }
        // Builds a fresh entity for each call, so changes to the returned object do not affect the
        // database until it is passed to updateEntity or insertEntity.
        _result = new PreviewDataEntity(_tmpRecordId,_tmpFilePath,_tmpTaskId,_tmpStatus,_tmpErrorCode,_tmpUploadProgress,_tmpConvertProgress,_tmpConvertUrl,_tmpConvertMap,_tmpConvertedTime,_tmpDownloadProgress,_tmpSavePath,_tmpFileMd5,_tmpTemp2);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public PreviewDataEntity findByConvertUrl(final String convertUrl) {
    // Looks a row up by its convert_url. When several rows share a URL, one of them is returned
    // and the rest are ignored.
    final String _sql = "SELECT * FROM PREVIEW_DATA where convert_url = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null convertUrl can never match, so the method returns null for it rather than finding
    // rows whose convert_url is NULL.
    if (convertUrl == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, convertUrl);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
      final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "task_Id");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfErrorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "error_code");
      final int _cursorIndexOfUploadProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_progress");
      final int _cursorIndexOfConvertProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "convert_progress");
      final int _cursorIndexOfConvertUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "convert_url");
      final int _cursorIndexOfConvertMap = CursorUtil.getColumnIndexOrThrow(_cursor, "convert_map");
      final int _cursorIndexOfConvertedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "converted_time");
      final int _cursorIndexOfDownloadProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "download_progress");
      final int _cursorIndexOfSavePath = CursorUtil.getColumnIndexOrThrow(_cursor, "save_path");
      final int _cursorIndexOfFileMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "temp1");
      final int _cursorIndexOfTemp2 = CursorUtil.getColumnIndexOrThrow(_cursor, "temp2");
      final PreviewDataEntity _result;
      // Same row mapping as findById. Any column change must be made in all four find methods and
      // in both binders.
      if (_cursor.moveToFirst()) {
        final long _tmpRecordId;
        _tmpRecordId = _cursor.getLong(_cursorIndexOfRecordId);
        final String _tmpFilePath;
        if (_cursor.isNull(_cursorIndexOfFilePath)) {
          _tmpFilePath = null;
        } else {
          _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        }
        final String _tmpTaskId;
        if (_cursor.isNull(_cursorIndexOfTaskId)) {
          _tmpTaskId = null;
        } else {
          _tmpTaskId = _cursor.getString(_cursorIndexOfTaskId);
        }
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        final int _tmpErrorCode;
        _tmpErrorCode = _cursor.getInt(_cursorIndexOfErrorCode);
        final int _tmpUploadProgress;
        _tmpUploadProgress = _cursor.getInt(_cursorIndexOfUploadProgress);
        final int _tmpConvertProgress;
        _tmpConvertProgress = _cursor.getInt(_cursorIndexOfConvertProgress);
        final String _tmpConvertUrl;
        if (_cursor.isNull(_cursorIndexOfConvertUrl)) {
          _tmpConvertUrl = null;
        } else {
          _tmpConvertUrl = _cursor.getString(_cursorIndexOfConvertUrl);
        }
        final String _tmpConvertMap;
        if (_cursor.isNull(_cursorIndexOfConvertMap)) {
          _tmpConvertMap = null;
        } else {
          _tmpConvertMap = _cursor.getString(_cursorIndexOfConvertMap);
        }
        final Long _tmpConvertedTime;
        if (_cursor.isNull(_cursorIndexOfConvertedTime)) {
          _tmpConvertedTime = null;
        } else {
          // converted_time is read with getLong only after the isNull check, so a stored NULL is
          // not turned into 0.
          _tmpConvertedTime = _cursor.getLong(_cursorIndexOfConvertedTime);
        }
        final int _tmpDownloadProgress;
        _tmpDownloadProgress = _cursor.getInt(_cursorIndexOfDownloadProgress);
        final String _tmpSavePath;
        if (_cursor.isNull(_cursorIndexOfSavePath)) {
          _tmpSavePath = null;
        } else {
          _tmpSavePath = _cursor.getString(_cursorIndexOfSavePath);
        }
        final String _tmpFileMd5;
        if (_cursor.isNull(_cursorIndexOfFileMd5)) {
          _tmpFileMd5 = null;
        } else {
          _tmpFileMd5 = _cursor.getString(_cursorIndexOfFileMd5);
        }
        final String _tmpTemp2;
        if (_cursor.isNull(_cursorIndexOfTemp2)) {
          _tmpTemp2 = null;
        } else {
          _tmpTemp2 = _cursor.getString(_cursorIndexOfTemp2);
        }
        _result = new PreviewDataEntity(_tmpRecordId,_tmpFilePath,_tmpTaskId,_tmpStatus,_tmpErrorCode,_tmpUploadProgress,_tmpConvertProgress,_tmpConvertUrl,_tmpConvertMap,_tmpConvertedTime,_tmpDownloadProgress,_tmpSavePath,_tmpFileMd5,_tmpTemp2);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public PreviewDataEntity findBySavePath(final String savePath) {
    // Looks a row up by save_path. This is the same column deleteBySavePath and
    // deleteConvertedBefore use to choose rows to remove.
    final String _sql = "SELECT * FROM PREVIEW_DATA where save_path = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Passing null returns null, because save_path = NULL matches no row, even one whose save_path
    // is NULL.
    if (savePath == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, savePath);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
      final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "task_Id");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfErrorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "error_code");
      final int _cursorIndexOfUploadProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_progress");
      final int _cursorIndexOfConvertProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "convert_progress");
      final int _cursorIndexOfConvertUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "convert_url");
      final int _cursorIndexOfConvertMap = CursorUtil.getColumnIndexOrThrow(_cursor, "convert_map");
      final int _cursorIndexOfConvertedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "converted_time");
      final int _cursorIndexOfDownloadProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "download_progress");
      final int _cursorIndexOfSavePath = CursorUtil.getColumnIndexOrThrow(_cursor, "save_path");
      final int _cursorIndexOfFileMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "temp1");
      final int _cursorIndexOfTemp2 = CursorUtil.getColumnIndexOrThrow(_cursor, "temp2");
      final PreviewDataEntity _result;
      // At most one entity is returned even when several rows share the same save_path.
      if (_cursor.moveToFirst()) {
        final long _tmpRecordId;
        _tmpRecordId = _cursor.getLong(_cursorIndexOfRecordId);
        final String _tmpFilePath;
        if (_cursor.isNull(_cursorIndexOfFilePath)) {
          _tmpFilePath = null;
        } else {
          _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        }
        final String _tmpTaskId;
        if (_cursor.isNull(_cursorIndexOfTaskId)) {
          _tmpTaskId = null;
        } else {
          _tmpTaskId = _cursor.getString(_cursorIndexOfTaskId);
        }
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        final int _tmpErrorCode;
        _tmpErrorCode = _cursor.getInt(_cursorIndexOfErrorCode);
        final int _tmpUploadProgress;
        _tmpUploadProgress = _cursor.getInt(_cursorIndexOfUploadProgress);
        final int _tmpConvertProgress;
        _tmpConvertProgress = _cursor.getInt(_cursorIndexOfConvertProgress);
        final String _tmpConvertUrl;
        if (_cursor.isNull(_cursorIndexOfConvertUrl)) {
          _tmpConvertUrl = null;
        } else {
          _tmpConvertUrl = _cursor.getString(_cursorIndexOfConvertUrl);
        }
        final String _tmpConvertMap;
        if (_cursor.isNull(_cursorIndexOfConvertMap)) {
          _tmpConvertMap = null;
        } else {
          _tmpConvertMap = _cursor.getString(_cursorIndexOfConvertMap);
        }
        final Long _tmpConvertedTime;
        if (_cursor.isNull(_cursorIndexOfConvertedTime)) {
          _tmpConvertedTime = null;
        } else {
          _tmpConvertedTime = _cursor.getLong(_cursorIndexOfConvertedTime);
        }
        final int _tmpDownloadProgress;
        _tmpDownloadProgress = _cursor.getInt(_cursorIndexOfDownloadProgress);
        final String _tmpSavePath;
        if (_cursor.isNull(_cursorIndexOfSavePath)) {
          _tmpSavePath = null;
        } else {
          _tmpSavePath = _cursor.getString(_cursorIndexOfSavePath);
        }
        final String _tmpFileMd5;
        if (_cursor.isNull(_cursorIndexOfFileMd5)) {
          _tmpFileMd5 = null;
        } else {
          _tmpFileMd5 = _cursor.getString(_cursorIndexOfFileMd5);
        }
        final String _tmpTemp2;
        if (_cursor.isNull(_cursorIndexOfTemp2)) {
          _tmpTemp2 = null;
        } else {
          _tmpTemp2 = _cursor.getString(_cursorIndexOfTemp2);
        }
        _result = new PreviewDataEntity(_tmpRecordId,_tmpFilePath,_tmpTaskId,_tmpStatus,_tmpErrorCode,_tmpUploadProgress,_tmpConvertProgress,_tmpConvertUrl,_tmpConvertMap,_tmpConvertedTime,_tmpDownloadProgress,_tmpSavePath,_tmpFileMd5,_tmpTemp2);
      } else {
        _result = null;
      }
      // The returned entity, or null, has no link to the cursor, which is closed in the finally
      // block before the caller sees it.
      return _result;
    } finally {
      // The cursor is closed and the pooled query returned on every exit path, including an
      // exception thrown by getColumnIndexOrThrow.
      _cursor.close();
      _statement.release();
    }
  }
}
