/*
 * Reads and writes rows of the third_app_file_data table as ThirdAppFileDataEntity objects for the
 * FileRecordRepository interface, using Room's adapter and statement classes. The constructor
 * builds three entity adapters (insert, delete, update) and three shared DELETE statements once,
 * and the write methods reuse them. Each write runs in its own transaction that commits only if
 * the statement returns without throwing. Each read builds a pooled RoomSQLiteQuery, runs it
 * through DBUtil.query, and copies each row into a new entity in the same sixteen-column order the
 * adapters bind. The read then closes the cursor and releases the query in a finally block. Every
 * instance method checks that it is not inside a suspending transaction before it runs any SQL.
 */
package app.data.repo;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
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

import app.db.entity.ThirdAppFileDataEntity;

/**
 * Holds no mutable state of its own beyond the prepared helpers below, so one instance can serve
 * many calls. Thread-safety and statement reuse are left to Room's adapters and
 * SharedSQLiteStatement.
 */
public final class ThirdAppFileDao implements FileRecordRepository {
  /**
   * The database every adapter and statement was created against. It also supplies the transaction
   * calls that wrap every write, so all helpers must come from this same instance.
   */
  public final RoomDatabase database;

  /**
   * Used by insert, getId and getIds. All of them go through INSERT OR REPLACE, so none of
   * them fail on an existing id.
   */
  public final EntityInsertionAdapter<ThirdAppFileDataEntity> insertAdapter;

  /**
   * Used by countItems and getPosition. Rows are matched on _id alone.
   */
  public final EntityDeletionOrUpdateAdapter<ThirdAppFileDataEntity> deleteAdapter;

  /**
   * Used by update, indexOf and countSelected. Every column is rewritten, not just the
   * changed ones.
   */
  public final EntityDeletionOrUpdateAdapter<ThirdAppFileDataEntity> updateAdapter;

  /**
   * Deletes rows matching name, package and source_name together. Used only by countByPath, which
   * binds three strings into it.
   */
  public final SharedSQLiteStatement deleteByNamePackageSourceStatement;

  /**
   * Deletes the row whose _id equals one bound integer. Used only by countByType.
   */
  public final SharedSQLiteStatement deleteByIdStatement;

  /**
   * Deletes every row in the table with no parameters. Used only by count.
   */
  public final SharedSQLiteStatement deleteAllStatement;

  /**
   * Builds all six helpers eagerly but compiles no SQL yet; Room prepares each statement the first
   * time it is used. The database must already be constructed, because each helper keeps a
   * reference to it.
   */
  public ThirdAppFileDao(RoomDatabase database) {
    this.database = database;
    // Binds all sixteen columns of an entity into the INSERT OR REPLACE. The placeholder positions
    // here must stay in step with the column list in createQuery, because binding is by position
    // and not by name.
    this.insertAdapter = new EntityInsertionAdapter<ThirdAppFileDataEntity>(database) {
      @Override
      public String createQuery() {
        // SQLite's REPLACE conflict rule deletes any existing row that would break a UNIQUE or
        // PRIMARY KEY constraint and then inserts the new one. A replaced row therefore comes back
        // as a fresh row with all sixteen columns taken from the entity.
        return "INSERT OR REPLACE INTO `third_app_file_data` (`_id`,`name`,`size`,`uid`,`package`,`pkg_version`,`source_type`,`source_name`,`source_activity`,`preview_activity`,`file_time`,`detect_time`,`meta_data`,`index_checksum`,`identification`,`parse_version`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, ThirdAppFileDataEntity entity) {
        // Nullable wrapper getters are bound as SQL NULL rather than unboxed. Calling bindLong on
        // a null Integer or Long would throw a NullPointerException before the statement ran.
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, entity.getId());
        }
        if (entity.getFileName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getFileName());
        }
        if (entity.getFileSize() == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, entity.getFileSize());
        }
        if (entity.getUid() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getUid());
        }
        if (entity.getDetectedPackage() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getDetectedPackage());
        }
        if (entity.getDetectedPackageVersion() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getDetectedPackageVersion());
        }
        // source_type is bound with no null branch. The read methods also load it straight into an
        // int, so the column is treated as always present.
        statement.bindLong(7, entity.getSourceType());
        if (entity.getSourceName() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getSourceName());
        }
        if (entity.getSourceActivity() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getSourceActivity());
        }
        if (entity.getPreviewActivity() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getPreviewActivity());
        }
        if (entity.getFileSendTime() == null) {
          statement.bindNull(11);
        } else {
          statement.bindLong(11, entity.getFileSendTime());
        }
        // detect_time is bound directly, like source_type. Every read method orders by this column
        // except getAll, so its value decides result order.
        statement.bindLong(12, entity.getDetectTime());
        if (entity.getMetaData() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getMetaData());
        }
        // index_checksum is bound directly as a long. The read side loads it into a primitive long
        // with no null check.
        statement.bindLong(14, entity.getIndexCheckSum());
        if (entity.getIdentification() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getIdentification());
        }
        // parse_version is bound directly. queryByName compares it with a caller-supplied number,
        // so its value decides whether a row is returned there.
        statement.bindLong(16, entity.getParseVersion());
      }
    };
    // Deletes by _id alone, so two entities with equal ids but different other fields delete the
    // same row.
    this.deleteAdapter = new EntityDeletionOrUpdateAdapter<ThirdAppFileDataEntity>(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM `third_app_file_data` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, ThirdAppFileDataEntity entity) {
        // When the id is null the statement becomes "_id = NULL". Under SQL comparison rules that
        // matches no row, so deleting an entity that was never given an id removes nothing and
        // counts 0.
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, entity.getId());
        }
      }
    };
    // Writes every column of the entity back over the row with the same _id. Room's handle returns
    // the number of rows changed, which is 0 when no row has that id.
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<ThirdAppFileDataEntity>(database) {
      @Override
      public String createQuery() {
        // OR REPLACE means that if the new values clash with a UNIQUE or PRIMARY KEY constraint on
        // another row, SQLite deletes that other row so the update can go through.
        return "UPDATE OR REPLACE `third_app_file_data` SET `_id` = ?,`name` = ?,`size` = ?,`uid` = ?,`package` = ?,`pkg_version` = ?,`source_type` = ?,`source_name` = ?,`source_activity` = ?,`preview_activity` = ?,`file_time` = ?,`detect_time` = ?,`meta_data` = ?,`index_checksum` = ?,`identification` = ?,`parse_version` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, ThirdAppFileDataEntity entity) {
        // Positions 1 and 17 both come from getId, so the SET writes the same _id the WHERE
        // matches. An update through this adapter never moves a row to a different id.
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, entity.getId());
        }
        if (entity.getFileName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getFileName());
        }
        if (entity.getFileSize() == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, entity.getFileSize());
        }
        if (entity.getUid() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getUid());
        }
        if (entity.getDetectedPackage() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getDetectedPackage());
        }
        if (entity.getDetectedPackageVersion() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getDetectedPackageVersion());
        }
        statement.bindLong(7, entity.getSourceType());
        if (entity.getSourceName() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getSourceName());
        }
        if (entity.getSourceActivity() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getSourceActivity());
        }
        if (entity.getPreviewActivity() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getPreviewActivity());
        }
        if (entity.getFileSendTime() == null) {
          statement.bindNull(11);
        } else {
          statement.bindLong(11, entity.getFileSendTime());
        }
        statement.bindLong(12, entity.getDetectTime());
        if (entity.getMetaData() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getMetaData());
        }
        statement.bindLong(14, entity.getIndexCheckSum());
        if (entity.getIdentification() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getIdentification());
        }
        statement.bindLong(16, entity.getParseVersion());
        // The 17th placeholder is the WHERE clause's _id. If the entity's id is null, "_id = NULL"
        // matches no row and the update changes nothing, returning 0.
        if (entity.getId() == null) {
          statement.bindNull(17);
        } else {
          statement.bindLong(17, entity.getId());
        }
      }
    };
    // The three columns are compared with "=". A null bound into any of them matches nothing, so
    // such a call deletes no rows.
    this.deleteByNamePackageSourceStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM third_app_file_data  WHERE name = ? AND package = ? AND source_name = ?";
      }
    };
    // Shares its SQL shape with the delete adapter but takes a raw integer instead of an entity.
    this.deleteByIdStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM third_app_file_data  WHERE _id = ?";
      }
    };
    // Has no WHERE clause, so executeUpdateDelete reports how many rows the table held before it
    // was emptied.
    this.deleteAllStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM third_app_file_data";
      }
    };
  }

  /**
   * Returns the row id SQLite reports for the new row. SupportSQLiteStatement.executeInsert gives
   * -1 when the insert does not succeed.
   */
  @Override
  public long insert(final ThirdAppFileDataEntity entity) {
    // Room throws here when called from inside a coroutine-based transaction, where blocking calls
    // like this one are not allowed.
    database.assertNotSuspendingTransaction();
    // The insert and the success mark sit inside try so that any exception skips
    // setTransactionSuccessful. endTransaction in finally then rolls the insert back instead of
    // committing it.
    database.beginTransaction();
    try {
      final long _result = insertAdapter.insertAndReturnId(entity);
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Runs exactly the same INSERT OR REPLACE as insert and returns the same row id, so calling both
   * with one entity writes the row twice.
   */
  @Override
  public long getId(final ThirdAppFileDataEntity entity) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      final long _result = insertAdapter.insertAndReturnId(entity);
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Deletes the row of each entity in the list by its _id and returns the total rows removed. For
   * example, three entities where one id is absent return 2. An empty list returns 0 without
   * touching any row.
   */
  @Override
  public int countItems(final List<? extends ThirdAppFileDataEntity> entityList) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // handleMultiple runs the one prepared DELETE once per entity and adds up the affected
      // counts. All deletes share this transaction, so a failure partway rolls back the earlier
      // ones too.
      final int _total = deleteAdapter.handleMultiple(entityList);
      database.setTransactionSuccessful();
      return _total;
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Inserts each item with INSERT OR REPLACE and returns one row id per item in list order.
   * Because all inserts share one transaction, either every row is written or none is.
   */
  @Override
  public List<Long> getIds(final List<? extends ThirdAppFileDataEntity> items) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      final List<Long> _result = insertAdapter.insertAndReturnIdsList(items);
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Rewrites the row whose _id matches the entity and returns how many rows changed, normally 0 or
   * 1. The WHERE compares one _id value, so two rows could match only if _id held duplicates.
   */
  @Override
  public int indexOf(final ThirdAppFileDataEntity entity) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      final int _total = updateAdapter.handle(entity);
      database.setTransactionSuccessful();
      return _total;
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Same UPDATE OR REPLACE as indexOf, run through the same adapter. The result is 0 when no row
   * carries the entity's id.
   */
  @Override
  public int update(final ThirdAppFileDataEntity item) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      final int _total = updateAdapter.handle(item);
      database.setTransactionSuccessful();
      return _total;
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Applies the update adapter to each entity and returns the summed change count. For example, a
   * list of four where only two ids exist returns 2.
   */
  @Override
  public int countSelected(final List<? extends ThirdAppFileDataEntity> entityList) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      final int _total = updateAdapter.handleMultiple(entityList);
      database.setTransactionSuccessful();
      return _total;
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Deletes the single row whose _id matches the entity and returns 1 if it existed, otherwise 0.
   */
  @Override
  public int getPosition(final ThirdAppFileDataEntity entity) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      final int _total = deleteAdapter.handle(entity);
      database.setTransactionSuccessful();
      return _total;
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Deletes the rows whose name, package and source_name equal path, packageName and source, in
   * that order. It returns how many rows were removed.
   */
  @Override
  public int countByPath(final String path, final String packageName, final String source) {
    database.assertNotSuspendingTransaction();
    // acquire hands out the shared compiled statement, or a new one if another caller holds it.
    // Every acquire is paired with the release in finally so the shared copy becomes available
    // again.
    final SupportSQLiteStatement _stmt = deleteByNamePackageSourceStatement.acquire();
    // Null arguments are bound as SQL NULL. Since "name = NULL" is never true, a call with any
    // null argument deletes nothing and returns 0.
    if (path == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, path);
    }
    if (packageName == null) {
      _stmt.bindNull(2);
    } else {
      _stmt.bindString(2, packageName);
    }
    if (source == null) {
      _stmt.bindNull(3);
    } else {
      _stmt.bindString(3, source);
    }
    // Binding happens before the transaction begins because it touches no data. Only
    // executeUpdateDelete needs the transaction.
    database.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
      // The statement is released after endTransaction, so it goes back to the pool only once the
      // delete has been committed or rolled back.
      deleteByNamePackageSourceStatement.release(_stmt);
    }
  }

  /**
   * Deletes the row whose _id equals id and returns 1 if one was removed, 0 if none had that id.
   */
  @Override
  public int countByType(final int id) {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = deleteByIdStatement.acquire();
    // The int is widened to long for binding. A negative id is bound as is and simply matches no
    // row unless one was stored with it.
    _stmt.bindLong(1, id);
    database.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
      deleteByIdStatement.release(_stmt);
    }
  }

  /**
   * Empties the whole table and returns how many rows were deleted. It returns 0 on a table that
   * was already empty.
   */
  @Override
  public int count() {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
    database.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
      deleteAllStatement.release(_stmt);
    }
  }

  /**
   * Returns every row, newest file_time first. SQLite sorts NULL below all values, so with DESC
   * rows whose file_time is null come last. For example, times 5, null and 9 come back as 9, 5,
   * null.
   */
  @Override
  public List<ThirdAppFileDataEntity> getAll() {
    final String _sql = "SELECT * FROM third_app_file_data ORDER BY file_time DESC";
    // The 0 is the number of bind arguments. RoomSQLiteQuery.acquire takes a pooled query object
    // sized for that count, which release returns to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    // The false flag asks DBUtil not to copy the cursor into memory first, so rows are read live
    // and the cursor must stay open until the loop ends.
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // Column positions are looked up once by name rather than assumed from SELECT *. A missing
      // column makes getColumnIndexOrThrow throw before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfDetectedPackage = CursorUtil.getColumnIndexOrThrow(_cursor, "package");
      final int _cursorIndexOfDetectedPackageVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "pkg_version");
      final int _cursorIndexOfSourceType = CursorUtil.getColumnIndexOrThrow(_cursor, "source_type");
      final int _cursorIndexOfSourceName = CursorUtil.getColumnIndexOrThrow(_cursor, "source_name");
      final int _cursorIndexOfSourceActivity = CursorUtil.getColumnIndexOrThrow(_cursor, "source_activity");
      final int _cursorIndexOfPreviewActivity = CursorUtil.getColumnIndexOrThrow(_cursor, "preview_activity");
      final int _cursorIndexOfFileSendTime = CursorUtil.getColumnIndexOrThrow(_cursor, "file_time");
      final int _cursorIndexOfDetectTime = CursorUtil.getColumnIndexOrThrow(_cursor, "detect_time");
      final int _cursorIndexOfMetaData = CursorUtil.getColumnIndexOrThrow(_cursor, "meta_data");
      final int _cursorIndexOfIndexCheckSum = CursorUtil.getColumnIndexOrThrow(_cursor, "index_checksum");
      final int _cursorIndexOfIdentification = CursorUtil.getColumnIndexOrThrow(_cursor, "identification");
      final int _cursorIndexOfParseVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "parse_version");
      // getCount sizes the list up front. An empty table gives an empty, non-null list.
      final List<ThirdAppFileDataEntity> _result = new ArrayList<ThirdAppFileDataEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ThirdAppFileDataEntity _item;
        final Integer _tmpRecordId;
        // Nullable columns are tested with isNull first. Reading with getInt or getLong alone
        // cannot tell a stored NULL from a stored zero.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpRecordId = null;
        } else {
          _tmpRecordId = _cursor.getInt(_cursorIndexOfId);
        }
        final String _tmpFileName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpFileName = null;
        } else {
          _tmpFileName = _cursor.getString(_cursorIndexOfName);
        }
        final Long _tmpFileSize;
        if (_cursor.isNull(_cursorIndexOfSize)) {
          _tmpFileSize = null;
        } else {
          _tmpFileSize = _cursor.getLong(_cursorIndexOfSize);
        }
        final String _tmpUid;
        if (_cursor.isNull(_cursorIndexOfUid)) {
          _tmpUid = null;
        } else {
          _tmpUid = _cursor.getString(_cursorIndexOfUid);
        }
        final String _tmpDetectedPackage;
        if (_cursor.isNull(_cursorIndexOfDetectedPackage)) {
          _tmpDetectedPackage = null;
        } else {
          _tmpDetectedPackage = _cursor.getString(_cursorIndexOfDetectedPackage);
        }
        final String _tmpDetectedPackageVersion;
        if (_cursor.isNull(_cursorIndexOfDetectedPackageVersion)) {
          _tmpDetectedPackageVersion = null;
        } else {
          _tmpDetectedPackageVersion = _cursor.getString(_cursorIndexOfDetectedPackageVersion);
        }
        // source_type goes into a primitive int with no isNull test, matching the insert side,
        // which never binds NULL for it.
        final int _tmpSourceType;
        _tmpSourceType = _cursor.getInt(_cursorIndexOfSourceType);
        final String _tmpSourceName;
        if (_cursor.isNull(_cursorIndexOfSourceName)) {
          _tmpSourceName = null;
        } else {
          _tmpSourceName = _cursor.getString(_cursorIndexOfSourceName);
        }
        final String _tmpSourceActivity;
        if (_cursor.isNull(_cursorIndexOfSourceActivity)) {
          _tmpSourceActivity = null;
        } else {
          _tmpSourceActivity = _cursor.getString(_cursorIndexOfSourceActivity);
        }
        final String _tmpPreviewActivity;
        if (_cursor.isNull(_cursorIndexOfPreviewActivity)) {
          _tmpPreviewActivity = null;
        } else {
          _tmpPreviewActivity = _cursor.getString(_cursorIndexOfPreviewActivity);
        }
        final Long _tmpFileSendTime;
        if (_cursor.isNull(_cursorIndexOfFileSendTime)) {
          _tmpFileSendTime = null;
        } else {
          _tmpFileSendTime = _cursor.getLong(_cursorIndexOfFileSendTime);
        }
        // detect_time and index_checksum are read as primitive longs with no null branch,
        // mirroring how the adapters always bind them.
        final long _tmpDetectTime;
        _tmpDetectTime = _cursor.getLong(_cursorIndexOfDetectTime);
        final String _tmpMetaData;
        if (_cursor.isNull(_cursorIndexOfMetaData)) {
          _tmpMetaData = null;
        } else {
          _tmpMetaData = _cursor.getString(_cursorIndexOfMetaData);
        }
        final long _tmpIndexCheckSum;
        _tmpIndexCheckSum = _cursor.getLong(_cursorIndexOfIndexCheckSum);
        final String _tmpIdentification;
        if (_cursor.isNull(_cursorIndexOfIdentification)) {
          _tmpIdentification = null;
        } else {
          _tmpIdentification = _cursor.getString(_cursorIndexOfIdentification);
        }
        final int _tmpParseVersion;
        _tmpParseVersion = _cursor.getInt(_cursorIndexOfParseVersion);
        // Arguments follow the adapters' column order, starting with _id and ending with
        // parse_version. A change to the entity constructor's parameter order must be matched here
        // and in each other read method.
        _item = new ThirdAppFileDataEntity(_tmpRecordId,_tmpFileName,_tmpFileSize,_tmpUid,_tmpDetectedPackage,_tmpDetectedPackageVersion,_tmpSourceType,_tmpSourceName,_tmpSourceActivity,_tmpPreviewActivity,_tmpFileSendTime,_tmpDetectTime,_tmpMetaData,_tmpIndexCheckSum,_tmpIdentification,_tmpParseVersion);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs even when a read throws. Closing the cursor before releasing the query makes sure
      // nothing still reads through the query when it goes back to the pool.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns rows with no identification, newest detect_time first. Rows with identification null
   * and rows with identification an empty string are both included.
   */
  @Override
  public List<ThirdAppFileDataEntity> getRecent() {
    // "is null" catches NULL, which "= ''" alone would miss. A row with identification "" and one
    // with NULL are both returned, while "x" is not.
    final String _sql = "SELECT * FROM third_app_file_data WHERE identification is null or identification = '' ORDER BY detect_time DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfDetectedPackage = CursorUtil.getColumnIndexOrThrow(_cursor, "package");
      final int _cursorIndexOfDetectedPackageVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "pkg_version");
      final int _cursorIndexOfSourceType = CursorUtil.getColumnIndexOrThrow(_cursor, "source_type");
      final int _cursorIndexOfSourceName = CursorUtil.getColumnIndexOrThrow(_cursor, "source_name");
      final int _cursorIndexOfSourceActivity = CursorUtil.getColumnIndexOrThrow(_cursor, "source_activity");
      final int _cursorIndexOfPreviewActivity = CursorUtil.getColumnIndexOrThrow(_cursor, "preview_activity");
      final int _cursorIndexOfFileSendTime = CursorUtil.getColumnIndexOrThrow(_cursor, "file_time");
      final int _cursorIndexOfDetectTime = CursorUtil.getColumnIndexOrThrow(_cursor, "detect_time");
      final int _cursorIndexOfMetaData = CursorUtil.getColumnIndexOrThrow(_cursor, "meta_data");
      final int _cursorIndexOfIndexCheckSum = CursorUtil.getColumnIndexOrThrow(_cursor, "index_checksum");
      final int _cursorIndexOfIdentification = CursorUtil.getColumnIndexOrThrow(_cursor, "identification");
      final int _cursorIndexOfParseVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "parse_version");
      // An empty match returns an empty list, never null, the same as in getAll.
      final List<ThirdAppFileDataEntity> _result = new ArrayList<ThirdAppFileDataEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ThirdAppFileDataEntity _item;
        final Integer _tmpRecordId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpRecordId = null;
        } else {
          _tmpRecordId = _cursor.getInt(_cursorIndexOfId);
        }
        final String _tmpFileName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpFileName = null;
        } else {
          _tmpFileName = _cursor.getString(_cursorIndexOfName);
        }
        final Long _tmpFileSize;
        if (_cursor.isNull(_cursorIndexOfSize)) {
          _tmpFileSize = null;
        } else {
          _tmpFileSize = _cursor.getLong(_cursorIndexOfSize);
        }
        final String _tmpUid;
        if (_cursor.isNull(_cursorIndexOfUid)) {
          _tmpUid = null;
        } else {
          _tmpUid = _cursor.getString(_cursorIndexOfUid);
        }
        final String _tmpDetectedPackage;
        if (_cursor.isNull(_cursorIndexOfDetectedPackage)) {
          _tmpDetectedPackage = null;
        } else {
          _tmpDetectedPackage = _cursor.getString(_cursorIndexOfDetectedPackage);
        }
        final String _tmpDetectedPackageVersion;
        if (_cursor.isNull(_cursorIndexOfDetectedPackageVersion)) {
          _tmpDetectedPackageVersion = null;
        } else {
          _tmpDetectedPackageVersion = _cursor.getString(_cursorIndexOfDetectedPackageVersion);
        }
        final int _tmpSourceType;
        _tmpSourceType = _cursor.getInt(_cursorIndexOfSourceType);
        final String _tmpSourceName;
        if (_cursor.isNull(_cursorIndexOfSourceName)) {
          _tmpSourceName = null;
        } else {
          _tmpSourceName = _cursor.getString(_cursorIndexOfSourceName);
        }
        final String _tmpSourceActivity;
        if (_cursor.isNull(_cursorIndexOfSourceActivity)) {
          _tmpSourceActivity = null;
        } else {
          _tmpSourceActivity = _cursor.getString(_cursorIndexOfSourceActivity);
        }
        final String _tmpPreviewActivity;
        if (_cursor.isNull(_cursorIndexOfPreviewActivity)) {
          _tmpPreviewActivity = null;
        } else {
          _tmpPreviewActivity = _cursor.getString(_cursorIndexOfPreviewActivity);
        }
        final Long _tmpFileSendTime;
        if (_cursor.isNull(_cursorIndexOfFileSendTime)) {
          _tmpFileSendTime = null;
        } else {
          _tmpFileSendTime = _cursor.getLong(_cursorIndexOfFileSendTime);
        }
        // Sorting is by detect_time here, not file_time as in getAll, so the same rows can come
        // back in a different order between the two methods.
        final long _tmpDetectTime;
        _tmpDetectTime = _cursor.getLong(_cursorIndexOfDetectTime);
        final String _tmpMetaData;
        if (_cursor.isNull(_cursorIndexOfMetaData)) {
          _tmpMetaData = null;
        } else {
          _tmpMetaData = _cursor.getString(_cursorIndexOfMetaData);
        }
        final long _tmpIndexCheckSum;
        _tmpIndexCheckSum = _cursor.getLong(_cursorIndexOfIndexCheckSum);
        final String _tmpIdentification;
        if (_cursor.isNull(_cursorIndexOfIdentification)) {
          _tmpIdentification = null;
        } else {
          _tmpIdentification = _cursor.getString(_cursorIndexOfIdentification);
        }
        final int _tmpParseVersion;
        _tmpParseVersion = _cursor.getInt(_cursorIndexOfParseVersion);
        _item = new ThirdAppFileDataEntity(_tmpRecordId,_tmpFileName,_tmpFileSize,_tmpUid,_tmpDetectedPackage,_tmpDetectedPackageVersion,_tmpSourceType,_tmpSourceName,_tmpSourceActivity,_tmpPreviewActivity,_tmpFileSendTime,_tmpDetectTime,_tmpMetaData,_tmpIndexCheckSum,_tmpIdentification,_tmpParseVersion);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns rows whose identification is a non-empty string, newest detect_time first.
   */
  @Override
  public List<ThirdAppFileDataEntity> getFavorites() {
    // This filter is the exact opposite of getRecent's, so every row appears in exactly one of the
    // two lists. Identification "" is excluded here, NULL is excluded by "is not null", and "x" is
    // kept.
    final String _sql = "SELECT * FROM third_app_file_data WHERE identification is not null AND identification != '' ORDER BY detect_time DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfDetectedPackage = CursorUtil.getColumnIndexOrThrow(_cursor, "package");
      final int _cursorIndexOfDetectedPackageVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "pkg_version");
      final int _cursorIndexOfSourceType = CursorUtil.getColumnIndexOrThrow(_cursor, "source_type");
      final int _cursorIndexOfSourceName = CursorUtil.getColumnIndexOrThrow(_cursor, "source_name");
      final int _cursorIndexOfSourceActivity = CursorUtil.getColumnIndexOrThrow(_cursor, "source_activity");
      final int _cursorIndexOfPreviewActivity = CursorUtil.getColumnIndexOrThrow(_cursor, "preview_activity");
      final int _cursorIndexOfFileSendTime = CursorUtil.getColumnIndexOrThrow(_cursor, "file_time");
      final int _cursorIndexOfDetectTime = CursorUtil.getColumnIndexOrThrow(_cursor, "detect_time");
      final int _cursorIndexOfMetaData = CursorUtil.getColumnIndexOrThrow(_cursor, "meta_data");
      final int _cursorIndexOfIndexCheckSum = CursorUtil.getColumnIndexOrThrow(_cursor, "index_checksum");
      final int _cursorIndexOfIdentification = CursorUtil.getColumnIndexOrThrow(_cursor, "identification");
      final int _cursorIndexOfParseVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "parse_version");
      // Any row that passes the filter is copied field by field the same way as in getAll,
      // including a null identification check that this query's WHERE makes unreachable.
      final List<ThirdAppFileDataEntity> _result = new ArrayList<ThirdAppFileDataEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ThirdAppFileDataEntity _item;
        final Integer _tmpRecordId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpRecordId = null;
        } else {
          _tmpRecordId = _cursor.getInt(_cursorIndexOfId);
        }
        final String _tmpFileName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpFileName = null;
        } else {
          _tmpFileName = _cursor.getString(_cursorIndexOfName);
        }
        final Long _tmpFileSize;
        if (_cursor.isNull(_cursorIndexOfSize)) {
          _tmpFileSize = null;
        } else {
          _tmpFileSize = _cursor.getLong(_cursorIndexOfSize);
        }
        final String _tmpUid;
        if (_cursor.isNull(_cursorIndexOfUid)) {
          _tmpUid = null;
        } else {
          _tmpUid = _cursor.getString(_cursorIndexOfUid);
        }
        final String _tmpDetectedPackage;
        if (_cursor.isNull(_cursorIndexOfDetectedPackage)) {
          _tmpDetectedPackage = null;
        } else {
          _tmpDetectedPackage = _cursor.getString(_cursorIndexOfDetectedPackage);
        }
        final String _tmpDetectedPackageVersion;
        if (_cursor.isNull(_cursorIndexOfDetectedPackageVersion)) {
          _tmpDetectedPackageVersion = null;
        } else {
          _tmpDetectedPackageVersion = _cursor.getString(_cursorIndexOfDetectedPackageVersion);
        }
        final int _tmpSourceType;
        _tmpSourceType = _cursor.getInt(_cursorIndexOfSourceType);
        final String _tmpSourceName;
        if (_cursor.isNull(_cursorIndexOfSourceName)) {
          _tmpSourceName = null;
        } else {
          _tmpSourceName = _cursor.getString(_cursorIndexOfSourceName);
        }
        final String _tmpSourceActivity;
        if (_cursor.isNull(_cursorIndexOfSourceActivity)) {
          _tmpSourceActivity = null;
        } else {
          _tmpSourceActivity = _cursor.getString(_cursorIndexOfSourceActivity);
        }
        final String _tmpPreviewActivity;
        if (_cursor.isNull(_cursorIndexOfPreviewActivity)) {
          _tmpPreviewActivity = null;
        } else {
          _tmpPreviewActivity = _cursor.getString(_cursorIndexOfPreviewActivity);
        }
        final Long _tmpFileSendTime;
        if (_cursor.isNull(_cursorIndexOfFileSendTime)) {
          _tmpFileSendTime = null;
        } else {
          _tmpFileSendTime = _cursor.getLong(_cursorIndexOfFileSendTime);
        }
        final long _tmpDetectTime;
        _tmpDetectTime = _cursor.getLong(_cursorIndexOfDetectTime);
        final String _tmpMetaData;
        if (_cursor.isNull(_cursorIndexOfMetaData)) {
          _tmpMetaData = null;
        } else {
          _tmpMetaData = _cursor.getString(_cursorIndexOfMetaData);
        }
        final long _tmpIndexCheckSum;
        _tmpIndexCheckSum = _cursor.getLong(_cursorIndexOfIndexCheckSum);
        final String _tmpIdentification;
        if (_cursor.isNull(_cursorIndexOfIdentification)) {
          _tmpIdentification = null;
        } else {
          _tmpIdentification = _cursor.getString(_cursorIndexOfIdentification);
        }
        final int _tmpParseVersion;
        _tmpParseVersion = _cursor.getInt(_cursorIndexOfParseVersion);
        _item = new ThirdAppFileDataEntity(_tmpRecordId,_tmpFileName,_tmpFileSize,_tmpUid,_tmpDetectedPackage,_tmpDetectedPackageVersion,_tmpSourceType,_tmpSourceName,_tmpSourceActivity,_tmpPreviewActivity,_tmpFileSendTime,_tmpDetectTime,_tmpMetaData,_tmpIndexCheckSum,_tmpIdentification,_tmpParseVersion);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns rows whose source_activity equals the given value and whose parse_version is below the
   * given number, newest detect_time first.
   */
  @Override
  public List<ThirdAppFileDataEntity> queryByName(final String sourceActivity, final int parseVersion) {
    // parse_version < ? is strict. With parseVersion 3, rows at versions 0, 1 and 2 are returned
    // and rows at 3 or above are not. A null sourceActivity matches no row.
    final String _sql = "SELECT * FROM third_app_file_data WHERE source_activity = ? AND parse_version < ? ORDER BY detect_time DESC";
    // Two bind slots, for source_activity and parse_version, in that order.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    if (sourceActivity == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, sourceActivity);
    }
    // The int is bound as a long. SQLite compares it numerically against parse_version.
    _statement.bindLong(2, parseVersion);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfDetectedPackage = CursorUtil.getColumnIndexOrThrow(_cursor, "package");
      final int _cursorIndexOfDetectedPackageVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "pkg_version");
      final int _cursorIndexOfSourceType = CursorUtil.getColumnIndexOrThrow(_cursor, "source_type");
      final int _cursorIndexOfSourceName = CursorUtil.getColumnIndexOrThrow(_cursor, "source_name");
      final int _cursorIndexOfSourceActivity = CursorUtil.getColumnIndexOrThrow(_cursor, "source_activity");
      final int _cursorIndexOfPreviewActivity = CursorUtil.getColumnIndexOrThrow(_cursor, "preview_activity");
      final int _cursorIndexOfFileSendTime = CursorUtil.getColumnIndexOrThrow(_cursor, "file_time");
      final int _cursorIndexOfDetectTime = CursorUtil.getColumnIndexOrThrow(_cursor, "detect_time");
      final int _cursorIndexOfMetaData = CursorUtil.getColumnIndexOrThrow(_cursor, "meta_data");
      final int _cursorIndexOfIndexCheckSum = CursorUtil.getColumnIndexOrThrow(_cursor, "index_checksum");
      final int _cursorIndexOfIdentification = CursorUtil.getColumnIndexOrThrow(_cursor, "identification");
      final int _cursorIndexOfParseVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "parse_version");
      // The list holds only rows passing both conditions, so it can be empty even when the table
      // is not.
      final List<ThirdAppFileDataEntity> _result = new ArrayList<ThirdAppFileDataEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ThirdAppFileDataEntity _item;
        final Integer _tmpRecordId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpRecordId = null;
        } else {
          _tmpRecordId = _cursor.getInt(_cursorIndexOfId);
        }
        final String _tmpFileName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpFileName = null;
        } else {
          _tmpFileName = _cursor.getString(_cursorIndexOfName);
        }
        final Long _tmpFileSize;
        if (_cursor.isNull(_cursorIndexOfSize)) {
          _tmpFileSize = null;
        } else {
          _tmpFileSize = _cursor.getLong(_cursorIndexOfSize);
        }
        final String _tmpUid;
        if (_cursor.isNull(_cursorIndexOfUid)) {
          _tmpUid = null;
        } else {
          _tmpUid = _cursor.getString(_cursorIndexOfUid);
        }
        final String _tmpDetectedPackage;
        if (_cursor.isNull(_cursorIndexOfDetectedPackage)) {
          _tmpDetectedPackage = null;
        } else {
          _tmpDetectedPackage = _cursor.getString(_cursorIndexOfDetectedPackage);
        }
        final String _tmpDetectedPackageVersion;
        if (_cursor.isNull(_cursorIndexOfDetectedPackageVersion)) {
          _tmpDetectedPackageVersion = null;
        } else {
          _tmpDetectedPackageVersion = _cursor.getString(_cursorIndexOfDetectedPackageVersion);
        }
        final int _tmpSourceType;
        _tmpSourceType = _cursor.getInt(_cursorIndexOfSourceType);
        final String _tmpSourceName;
        if (_cursor.isNull(_cursorIndexOfSourceName)) {
          _tmpSourceName = null;
        } else {
          _tmpSourceName = _cursor.getString(_cursorIndexOfSourceName);
        }
        final String _tmpSourceActivity;
        if (_cursor.isNull(_cursorIndexOfSourceActivity)) {
          _tmpSourceActivity = null;
        } else {
          _tmpSourceActivity = _cursor.getString(_cursorIndexOfSourceActivity);
        }
        final String _tmpPreviewActivity;
        if (_cursor.isNull(_cursorIndexOfPreviewActivity)) {
          _tmpPreviewActivity = null;
        } else {
          _tmpPreviewActivity = _cursor.getString(_cursorIndexOfPreviewActivity);
        }
        final Long _tmpFileSendTime;
        if (_cursor.isNull(_cursorIndexOfFileSendTime)) {
          _tmpFileSendTime = null;
        } else {
          _tmpFileSendTime = _cursor.getLong(_cursorIndexOfFileSendTime);
        }
        final long _tmpDetectTime;
        _tmpDetectTime = _cursor.getLong(_cursorIndexOfDetectTime);
        final String _tmpMetaData;
        if (_cursor.isNull(_cursorIndexOfMetaData)) {
          _tmpMetaData = null;
        } else {
          _tmpMetaData = _cursor.getString(_cursorIndexOfMetaData);
        }
        final long _tmpIndexCheckSum;
        _tmpIndexCheckSum = _cursor.getLong(_cursorIndexOfIndexCheckSum);
        final String _tmpIdentification;
        if (_cursor.isNull(_cursorIndexOfIdentification)) {
          _tmpIdentification = null;
        } else {
          _tmpIdentification = _cursor.getString(_cursorIndexOfIdentification);
        }
        final int _tmpParseVersion;
        _tmpParseVersion = _cursor.getInt(_cursorIndexOfParseVersion);
        _item = new ThirdAppFileDataEntity(_tmpRecordId,_tmpFileName,_tmpFileSize,_tmpUid,_tmpDetectedPackage,_tmpDetectedPackageVersion,_tmpSourceType,_tmpSourceName,_tmpSourceActivity,_tmpPreviewActivity,_tmpFileSendTime,_tmpDetectTime,_tmpMetaData,_tmpIndexCheckSum,_tmpIdentification,_tmpParseVersion);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the newest matching row or null. The first argument is compared with name, the second
   * with package and the third with source_name.
   */
  @Override
  public ThirdAppFileDataEntity findByPath(final String filePath, final String sourceActivity,
      final String packageName) {
    // Unlike the DELETE used by countByPath, this SELECT can see several rows with the same three
    // values, so ORDER BY detect_time DESC makes the newest one come first.
    final String _sql = "SELECT * FROM third_app_file_data WHERE name = ? AND package = ? AND source_name = ? ORDER BY detect_time DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    if (filePath == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, filePath);
    }
    // sourceActivity is bound into slot 2, which the SQL compares with package. packageName goes
    // into slot 3, compared with source_name. Callers must pass values in that slot order.
    if (sourceActivity == null) {
      _statement.bindNull(2);
    } else {
      _statement.bindString(2, sourceActivity);
    }
    if (packageName == null) {
      _statement.bindNull(3);
    } else {
      _statement.bindString(3, packageName);
    }
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfDetectedPackage = CursorUtil.getColumnIndexOrThrow(_cursor, "package");
      final int _cursorIndexOfDetectedPackageVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "pkg_version");
      final int _cursorIndexOfSourceType = CursorUtil.getColumnIndexOrThrow(_cursor, "source_type");
      final int _cursorIndexOfSourceName = CursorUtil.getColumnIndexOrThrow(_cursor, "source_name");
      final int _cursorIndexOfSourceActivity = CursorUtil.getColumnIndexOrThrow(_cursor, "source_activity");
      final int _cursorIndexOfPreviewActivity = CursorUtil.getColumnIndexOrThrow(_cursor, "preview_activity");
      final int _cursorIndexOfFileSendTime = CursorUtil.getColumnIndexOrThrow(_cursor, "file_time");
      final int _cursorIndexOfDetectTime = CursorUtil.getColumnIndexOrThrow(_cursor, "detect_time");
      final int _cursorIndexOfMetaData = CursorUtil.getColumnIndexOrThrow(_cursor, "meta_data");
      final int _cursorIndexOfIndexCheckSum = CursorUtil.getColumnIndexOrThrow(_cursor, "index_checksum");
      final int _cursorIndexOfIdentification = CursorUtil.getColumnIndexOrThrow(_cursor, "identification");
      final int _cursorIndexOfParseVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "parse_version");
      final ThirdAppFileDataEntity _result;
      // Only the first row is read. With rows detected at 10 and 20, the row at 20 is returned and
      // the other is ignored.
      if (_cursor.moveToFirst()) {
        final Integer _tmpRecordId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpRecordId = null;
        } else {
          _tmpRecordId = _cursor.getInt(_cursorIndexOfId);
        }
        final String _tmpFileName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpFileName = null;
        } else {
          _tmpFileName = _cursor.getString(_cursorIndexOfName);
        }
        final Long _tmpFileSize;
        if (_cursor.isNull(_cursorIndexOfSize)) {
          _tmpFileSize = null;
        } else {
          _tmpFileSize = _cursor.getLong(_cursorIndexOfSize);
        }
        final String _tmpUid;
        if (_cursor.isNull(_cursorIndexOfUid)) {
          _tmpUid = null;
        } else {
          _tmpUid = _cursor.getString(_cursorIndexOfUid);
        }
        final String _tmpDetectedPackage;
        if (_cursor.isNull(_cursorIndexOfDetectedPackage)) {
          _tmpDetectedPackage = null;
        } else {
          _tmpDetectedPackage = _cursor.getString(_cursorIndexOfDetectedPackage);
        }
        final String _tmpDetectedPackageVersion;
        if (_cursor.isNull(_cursorIndexOfDetectedPackageVersion)) {
          _tmpDetectedPackageVersion = null;
        } else {
          _tmpDetectedPackageVersion = _cursor.getString(_cursorIndexOfDetectedPackageVersion);
        }
        final int _tmpSourceType;
        _tmpSourceType = _cursor.getInt(_cursorIndexOfSourceType);
        final String _tmpSourceName;
        if (_cursor.isNull(_cursorIndexOfSourceName)) {
          _tmpSourceName = null;
        } else {
          _tmpSourceName = _cursor.getString(_cursorIndexOfSourceName);
        }
        final String _tmpSourceActivity;
        if (_cursor.isNull(_cursorIndexOfSourceActivity)) {
          _tmpSourceActivity = null;
        } else {
          _tmpSourceActivity = _cursor.getString(_cursorIndexOfSourceActivity);
        }
        final String _tmpPreviewActivity;
        if (_cursor.isNull(_cursorIndexOfPreviewActivity)) {
          _tmpPreviewActivity = null;
        } else {
          _tmpPreviewActivity = _cursor.getString(_cursorIndexOfPreviewActivity);
        }
        final Long _tmpFileSendTime;
        if (_cursor.isNull(_cursorIndexOfFileSendTime)) {
          _tmpFileSendTime = null;
        } else {
          _tmpFileSendTime = _cursor.getLong(_cursorIndexOfFileSendTime);
        }
        final long _tmpDetectTime;
        _tmpDetectTime = _cursor.getLong(_cursorIndexOfDetectTime);
        final String _tmpMetaData;
        if (_cursor.isNull(_cursorIndexOfMetaData)) {
          _tmpMetaData = null;
        } else {
          _tmpMetaData = _cursor.getString(_cursorIndexOfMetaData);
        }
        final long _tmpIndexCheckSum;
        _tmpIndexCheckSum = _cursor.getLong(_cursorIndexOfIndexCheckSum);
        final String _tmpIdentification;
        if (_cursor.isNull(_cursorIndexOfIdentification)) {
          _tmpIdentification = null;
        } else {
          _tmpIdentification = _cursor.getString(_cursorIndexOfIdentification);
        }
        final int _tmpParseVersion;
        _tmpParseVersion = _cursor.getInt(_cursorIndexOfParseVersion);
        _result = new ThirdAppFileDataEntity(_tmpRecordId,_tmpFileName,_tmpFileSize,_tmpUid,_tmpDetectedPackage,_tmpDetectedPackageVersion,_tmpSourceType,_tmpSourceName,_tmpSourceActivity,_tmpPreviewActivity,_tmpFileSendTime,_tmpDetectTime,_tmpMetaData,_tmpIndexCheckSum,_tmpIdentification,_tmpParseVersion);
      } else {
        // No matching row, or any null argument, yields null rather than an exception, so callers
        // must check the result.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the row with the given _id, or null if none has it.
   */
  @Override
  public ThirdAppFileDataEntity findById(final int id) {
    // The ORDER BY affects the result only if more than one row shares the _id. In that case, as
    // in findByPath, the newest detect_time wins.
    final String _sql = "SELECT * FROM third_app_file_data WHERE _id = ? ORDER BY detect_time DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // The int id is widened to long, the same way countByType binds it.
    _statement.bindLong(1, id);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfDetectedPackage = CursorUtil.getColumnIndexOrThrow(_cursor, "package");
      final int _cursorIndexOfDetectedPackageVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "pkg_version");
      final int _cursorIndexOfSourceType = CursorUtil.getColumnIndexOrThrow(_cursor, "source_type");
      final int _cursorIndexOfSourceName = CursorUtil.getColumnIndexOrThrow(_cursor, "source_name");
      final int _cursorIndexOfSourceActivity = CursorUtil.getColumnIndexOrThrow(_cursor, "source_activity");
      final int _cursorIndexOfPreviewActivity = CursorUtil.getColumnIndexOrThrow(_cursor, "preview_activity");
      final int _cursorIndexOfFileSendTime = CursorUtil.getColumnIndexOrThrow(_cursor, "file_time");
      final int _cursorIndexOfDetectTime = CursorUtil.getColumnIndexOrThrow(_cursor, "detect_time");
      final int _cursorIndexOfMetaData = CursorUtil.getColumnIndexOrThrow(_cursor, "meta_data");
      final int _cursorIndexOfIndexCheckSum = CursorUtil.getColumnIndexOrThrow(_cursor, "index_checksum");
      final int _cursorIndexOfIdentification = CursorUtil.getColumnIndexOrThrow(_cursor, "identification");
      final int _cursorIndexOfParseVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "parse_version");
      final ThirdAppFileDataEntity _result;
      // An empty cursor skips all reads and leaves the result null. The cursor and query are still
      // closed and released in finally.
      if (_cursor.moveToFirst()) {
        final Integer _tmpRecordId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpRecordId = null;
        } else {
          _tmpRecordId = _cursor.getInt(_cursorIndexOfId);
        }
        final String _tmpFileName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpFileName = null;
        } else {
          _tmpFileName = _cursor.getString(_cursorIndexOfName);
        }
        final Long _tmpFileSize;
        if (_cursor.isNull(_cursorIndexOfSize)) {
          _tmpFileSize = null;
        } else {
          _tmpFileSize = _cursor.getLong(_cursorIndexOfSize);
        }
        final String _tmpUid;
        if (_cursor.isNull(_cursorIndexOfUid)) {
          _tmpUid = null;
        } else {
          _tmpUid = _cursor.getString(_cursorIndexOfUid);
        }
        final String _tmpDetectedPackage;
        if (_cursor.isNull(_cursorIndexOfDetectedPackage)) {
          _tmpDetectedPackage = null;
        } else {
          _tmpDetectedPackage = _cursor.getString(_cursorIndexOfDetectedPackage);
        }
        final String _tmpDetectedPackageVersion;
        if (_cursor.isNull(_cursorIndexOfDetectedPackageVersion)) {
          _tmpDetectedPackageVersion = null;
        } else {
          _tmpDetectedPackageVersion = _cursor.getString(_cursorIndexOfDetectedPackageVersion);
        }
        final int _tmpSourceType;
        _tmpSourceType = _cursor.getInt(_cursorIndexOfSourceType);
        final String _tmpSourceName;
        if (_cursor.isNull(_cursorIndexOfSourceName)) {
          _tmpSourceName = null;
        } else {
          _tmpSourceName = _cursor.getString(_cursorIndexOfSourceName);
        }
        final String _tmpSourceActivity;
        if (_cursor.isNull(_cursorIndexOfSourceActivity)) {
          _tmpSourceActivity = null;
        } else {
          _tmpSourceActivity = _cursor.getString(_cursorIndexOfSourceActivity);
        }
        final String _tmpPreviewActivity;
        if (_cursor.isNull(_cursorIndexOfPreviewActivity)) {
          _tmpPreviewActivity = null;
        } else {
          _tmpPreviewActivity = _cursor.getString(_cursorIndexOfPreviewActivity);
        }
        final Long _tmpFileSendTime;
        if (_cursor.isNull(_cursorIndexOfFileSendTime)) {
          _tmpFileSendTime = null;
        } else {
          _tmpFileSendTime = _cursor.getLong(_cursorIndexOfFileSendTime);
        }
        final long _tmpDetectTime;
        _tmpDetectTime = _cursor.getLong(_cursorIndexOfDetectTime);
        final String _tmpMetaData;
        if (_cursor.isNull(_cursorIndexOfMetaData)) {
          _tmpMetaData = null;
        } else {
          _tmpMetaData = _cursor.getString(_cursorIndexOfMetaData);
        }
        final long _tmpIndexCheckSum;
        _tmpIndexCheckSum = _cursor.getLong(_cursorIndexOfIndexCheckSum);
        final String _tmpIdentification;
        if (_cursor.isNull(_cursorIndexOfIdentification)) {
          _tmpIdentification = null;
        } else {
          _tmpIdentification = _cursor.getString(_cursorIndexOfIdentification);
        }
        final int _tmpParseVersion;
        _tmpParseVersion = _cursor.getInt(_cursorIndexOfParseVersion);
        // Built the same way as each list entry in the other read methods, so a single-row result
        // carries the same field values getAll would return for it.
        _result = new ThirdAppFileDataEntity(_tmpRecordId,_tmpFileName,_tmpFileSize,_tmpUid,_tmpDetectedPackage,_tmpDetectedPackageVersion,_tmpSourceType,_tmpSourceName,_tmpSourceActivity,_tmpPreviewActivity,_tmpFileSendTime,_tmpDetectTime,_tmpMetaData,_tmpIndexCheckSum,_tmpIdentification,_tmpParseVersion);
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
   * Returns Collections.emptyList(), which is immutable, so any attempt to add to the returned
   * list throws UnsupportedOperationException.
   */
  public static List<Class<?>> __emptyList() {
    return Collections.emptyList();
  }
}
