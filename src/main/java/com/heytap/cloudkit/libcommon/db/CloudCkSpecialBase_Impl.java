/*
 * Backs a Room database of four tables with the SQLite helper that creates, validates and opens
 * it, an invalidation tracker over the same tables, a bulk-clear routine and lazily built DAO
 * accessors. createOpenHelper wraps a RoomOpenHelper delegate whose callbacks run as the file is
 * opened: createAllTables on a new file, onValidateSchema to compare the live schema with the
 * expected one, and onOpen to publish the handle and start invalidation tracking. The identity
 * hash that createAllTables writes is the same first hash passed to RoomOpenHelper, so the two
 * must change together. The DAO getters share this database object as their lock, and
 * clearAllTables empties every table in one transaction before checkpointing and vacuuming.
 */
package com.heytap.cloudkit.libcommon.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.cloud.CloudKeyValueDao;
import app.cloud.CloudKeyValueDaoImpl;
import app.calradex.db.CalraDexFileDao;
import app.calradex.db.CalraDexFileRoomDao;
import app.calradex.db.CloudSliceDao;
import app.calradex.db.CloudSliceDaoImpl;
import app.calradex.db.TransferRecordDao;
import app.calradex.db.TransferRecordDaoImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room database over four tables: CalraDexFile, CloudKeyValue, CloudSliceFile and
 * CloudTransferRecordEntity. Each DAO is created lazily and shared.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CloudCkSpecialBase_Impl extends CloudCkSpecialBase {
  // Volatile so the unlocked first read in getKeyValueDao sees a fully constructed DAO published
  // by another thread; null until the first call.
  public volatile CloudKeyValueDao keyValueDao;

  // Declared as the interface type but filled with a CalraDexFileDao by getIoFileDao; null until
  // first requested.
  public volatile CalraDexFileRoomDao ioFileDao;

  // Filled once by getSliceFileDao; volatile for the same unlocked fast-path read as the other DAO
  // fields.
  public volatile CloudSliceDao sliceFileDao;

  // Filled once by getTransferRecordDao and never reset by any code here.
  public volatile TransferRecordDao transferRecordDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate carries schema version 2, which RoomOpenHelper compares with the version stored
    // in the file to decide whether migrations must run before validation.
    final RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(final SupportSQLiteDatabase db) {
        // _id is the only autoincrement key; most TEXT columns default to '' and may hold NULL,
        // while type, file_size, status, error_code and sub_error_code are NOT NULL with no
        // default, so any insert must supply them.
        db.execSQL("CREATE TABLE IF NOT EXISTS `CalraDexFile` (`record_id` TEXT DEFAULT '', `module` TEXT DEFAULT '', `zone` TEXT DEFAULT '', `type` INTEGER NOT NULL, `file_uri` TEXT DEFAULT '', `md5` TEXT DEFAULT '', `cloud_id` TEXT DEFAULT '', `file_path` TEXT DEFAULT '', `share_info` TEXT DEFAULT '', `cache_uri` TEXT DEFAULT '', `thumb_info` TEXT DEFAULT '', `priority` INTEGER NOT NULL DEFAULT 0, `extra` TEXT DEFAULT '', `server_extra` TEXT DEFAULT '', `check_payload` TEXT DEFAULT '', `limit_type` INTEGER NOT NULL DEFAULT 0, `_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `file_size` INTEGER NOT NULL, `status` INTEGER NOT NULL, `slice_rule_id` TEXT DEFAULT '', `space_id` TEXT DEFAULT '', `io_url` TEXT DEFAULT '', `complete_url` TEXT DEFAULT '', `error_code` INTEGER NOT NULL, `sub_error_code` INTEGER NOT NULL, `error_msg` TEXT DEFAULT '', `update_time` INTEGER NOT NULL DEFAULT 0, `ignore_space_logic` INTEGER NOT NULL DEFAULT 0, `server_md5` TEXT DEFAULT '', `sub_download_type` INTEGER NOT NULL DEFAULT 0, `download_support_range` INTEGER NOT NULL DEFAULT 0, `user_route` TEXT DEFAULT '')");
        // cloudkey is the NOT NULL primary key, so each key holds exactly one value row and a
        // second insert of the same key conflicts.
        db.execSQL("CREATE TABLE IF NOT EXISTS `CloudKeyValue` (`cloudkey` TEXT NOT NULL DEFAULT '', `cloudvalue` TEXT DEFAULT '', PRIMARY KEY(`cloudkey`))");
        // The composite key keeps one row per slice number within a task; inserting the same
        // (file_task_id, number) pair again conflicts.
        db.execSQL("CREATE TABLE IF NOT EXISTS `CloudSliceFile` (`file_task_id` INTEGER NOT NULL, `size` INTEGER NOT NULL, `number` INTEGER NOT NULL, `chunk_size` INTEGER NOT NULL, `status` INTEGER NOT NULL DEFAULT 0, `error_code` INTEGER NOT NULL DEFAULT 0, `error_msg` TEXT DEFAULT '', PRIMARY KEY(`file_task_id`, `number`))");
        // One row per _key; data, success_count and fail_count have no default and must be given
        // on insert.
        db.execSQL("CREATE TABLE IF NOT EXISTS `CloudTransferRecordEntity` (`_key` TEXT NOT NULL, `transfer_type` INTEGER NOT NULL, `file_size` INTEGER NOT NULL DEFAULT 0, `data` INTEGER NOT NULL, `success_count` INTEGER NOT NULL, `fail_count` INTEGER NOT NULL, PRIMARY KEY(`_key`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The identity hash is stored under the fixed id 42, and INSERT OR REPLACE keeps a single
        // row if this runs again; RoomOpenHelper compares it with its own hash on every open and
        // reports a mismatch if they differ.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '7999c3ed1c4cc084f34886c910feeff8')");
      }

      @Override
      public void dropAllTables(final SupportSQLiteDatabase db) {
        // Drops the same four tables createAllTables makes; room_master_table is left in place.
        db.execSQL("DROP TABLE IF EXISTS `CalraDexFile`");
        db.execSQL("DROP TABLE IF EXISTS `CloudKeyValue`");
        db.execSQL("DROP TABLE IF EXISTS `CloudSliceFile`");
        db.execSQL("DROP TABLE IF EXISTS `CloudTransferRecordEntity`");
        // Callbacks hear of the destructive migration only after the drops; mCallbacks is null
        // when none were registered, hence the guard.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(final SupportSQLiteDatabase db) {
        // By the time this runs the tables already exist, so callbacks here can seed data into
        // them.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(final SupportSQLiteDatabase db) {
        // The handle is stored before tracker setup and user callbacks, since both may query
        // through this database.
        mDatabase = db;
        // Prepares invalidation tracking on this connection so writes to the four tracked tables
        // can reach observers.
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(final SupportSQLiteDatabase db) {
        // Runs before any migration step so FTS sync triggers do not fire while tables are being
        // altered.
        DBUtil.dropFtsSyncTriggers(db);
      }

      // Nothing needs restoring after migration.
      @Override
      public void onPostMigrate(final SupportSQLiteDatabase db) {
      }

      // Each table is rebuilt as an expected TableInfo and compared with the live table; the first
      // mismatch returns a failure, so tables after it go unchecked in that pass.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(final SupportSQLiteDatabase db) {
        // The capacity of 32 equals the 32 columns of CalraDexFile, so the map is sized for all
        // entries before it is filled.
        final HashMap<String, TableInfo.Column> _columnsCalraDexFile = new HashMap<String, TableInfo.Column>(32);
        // Column arguments are name, SQL type, not-null flag, position in the primary key (0 when
        // outside it), default-value SQL and a last argument recording where the definition came
        // from.
        _columnsCalraDexFile.put("record_id", new TableInfo.Column("record_id", "TEXT", false, 0, "''", 1));
        _columnsCalraDexFile.put("module", new TableInfo.Column("module", "TEXT", false, 0, "''", 1));
        _columnsCalraDexFile.put("zone", new TableInfo.Column("zone", "TEXT", false, 0, "''", 1));
        // type has no default slot because the DDL declares it NOT NULL without DEFAULT; a default
        // added to one side but not the other fails validation.
        _columnsCalraDexFile.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, 1));
        _columnsCalraDexFile.put("file_uri", new TableInfo.Column("file_uri", "TEXT", false, 0, "''", 1));
        _columnsCalraDexFile.put("md5", new TableInfo.Column("md5", "TEXT", false, 0, "''", 1));
        _columnsCalraDexFile.put("cloud_id", new TableInfo.Column("cloud_id", "TEXT", false, 0, "''", 1));
        _columnsCalraDexFile.put("file_path", new TableInfo.Column("file_path", "TEXT", false, 0, "''", 1));
        _columnsCalraDexFile.put("share_info", new TableInfo.Column("share_info", "TEXT", false, 0, "''", 1));
        _columnsCalraDexFile.put("cache_uri", new TableInfo.Column("cache_uri", "TEXT", false, 0, "''", 1));
        _columnsCalraDexFile.put("thumb_info", new TableInfo.Column("thumb_info", "TEXT", false, 0, "''", 1));
        _columnsCalraDexFile.put("priority", new TableInfo.Column("priority", "INTEGER", true, 0, "0", 1));
        _columnsCalraDexFile.put("extra", new TableInfo.Column("extra", "TEXT", false, 0, "''", 1));
        _columnsCalraDexFile.put("server_extra", new TableInfo.Column("server_extra", "TEXT", false, 0, "''", 1));
        _columnsCalraDexFile.put("check_payload", new TableInfo.Column("check_payload", "TEXT", false, 0, "''", 1));
        _columnsCalraDexFile.put("limit_type", new TableInfo.Column("limit_type", "INTEGER", true, 0, "0", 1));
        // _id is the sole key column at position 1; AUTOINCREMENT itself is not part of what
        // TableInfo compares.
        _columnsCalraDexFile.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
        _columnsCalraDexFile.put("file_size", new TableInfo.Column("file_size", "INTEGER", true, 0, null, 1));
        _columnsCalraDexFile.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, 1));
        _columnsCalraDexFile.put("slice_rule_id", new TableInfo.Column("slice_rule_id", "TEXT", false, 0, "''", 1));
        _columnsCalraDexFile.put("space_id", new TableInfo.Column("space_id", "TEXT", false, 0, "''", 1));
        _columnsCalraDexFile.put("io_url", new TableInfo.Column("io_url", "TEXT", false, 0, "''", 1));
        _columnsCalraDexFile.put("complete_url", new TableInfo.Column("complete_url", "TEXT", false, 0, "''", 1));
        _columnsCalraDexFile.put("error_code", new TableInfo.Column("error_code", "INTEGER", true, 0, null, 1));
        _columnsCalraDexFile.put("sub_error_code", new TableInfo.Column("sub_error_code", "INTEGER", true, 0, null, 1));
        _columnsCalraDexFile.put("error_msg", new TableInfo.Column("error_msg", "TEXT", false, 0, "''", 1));
        _columnsCalraDexFile.put("update_time", new TableInfo.Column("update_time", "INTEGER", true, 0, "0", 1));
        _columnsCalraDexFile.put("ignore_space_logic", new TableInfo.Column("ignore_space_logic", "INTEGER", true, 0, "0", 1));
        _columnsCalraDexFile.put("server_md5", new TableInfo.Column("server_md5", "TEXT", false, 0, "''", 1));
        _columnsCalraDexFile.put("sub_download_type", new TableInfo.Column("sub_download_type", "INTEGER", true, 0, "0", 1));
        _columnsCalraDexFile.put("download_support_range", new TableInfo.Column("download_support_range", "INTEGER", true, 0, "0", 1));
        _columnsCalraDexFile.put("user_route", new TableInfo.Column("user_route", "TEXT", false, 0, "''", 1));
        // No foreign keys or indices are expected, so an index added to the live table makes the
        // comparison fail.
        final HashSet<TableInfo.ForeignKey> _foreignKeysCalraDexFile = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCalraDexFile = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCalraDexFile = new TableInfo("CalraDexFile", _columnsCalraDexFile, _foreignKeysCalraDexFile, _indicesCalraDexFile);
        final TableInfo _existingCalraDexFile = TableInfo.read(db, "CalraDexFile");
        if (!_infoCalraDexFile.equals(_existingCalraDexFile)) {
          // The message names the table and its entity class and prints both schemas;
          // RoomOpenHelper turns a false result into an exception while opening.
          return new RoomOpenHelper.ValidationResult(false, "CalraDexFile(com.heytap.cloudkit.libsync.service.CalraDexFile).\n"
                  + " Expected:\n" + _infoCalraDexFile + "\n"
                  + " Found:\n" + _existingCalraDexFile);
        }
        // Two entries: cloudkey is not null at key position 1, cloudvalue is nullable, and both
        // default to ''.
        final HashMap<String, TableInfo.Column> _columnsCloudKeyValue = new HashMap<String, TableInfo.Column>(2);
        _columnsCloudKeyValue.put("cloudkey", new TableInfo.Column("cloudkey", "TEXT", true, 1, "''", 1));
        _columnsCloudKeyValue.put("cloudvalue", new TableInfo.Column("cloudvalue", "TEXT", false, 0, "''", 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCloudKeyValue = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCloudKeyValue = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCloudKeyValue = new TableInfo("CloudKeyValue", _columnsCloudKeyValue, _foreignKeysCloudKeyValue, _indicesCloudKeyValue);
        final TableInfo _existingCloudKeyValue = TableInfo.read(db, "CloudKeyValue");
        if (!_infoCloudKeyValue.equals(_existingCloudKeyValue)) {
          return new RoomOpenHelper.ValidationResult(false, "CloudKeyValue(com.heytap.cloudkit.libcommon.db.kv.CloudKeyValue).\n"
                  + " Expected:\n" + _infoCloudKeyValue + "\n"
                  + " Found:\n" + _existingCloudKeyValue);
        }
        final HashMap<String, TableInfo.Column> _columnsCloudSliceFile = new HashMap<String, TableInfo.Column>(7);
        // file_task_id takes key position 1 and number takes position 2, matching the PRIMARY
        // KEY(file_task_id, number) order in the DDL.
        _columnsCloudSliceFile.put("file_task_id", new TableInfo.Column("file_task_id", "INTEGER", true, 1, null, 1));
        _columnsCloudSliceFile.put("size", new TableInfo.Column("size", "INTEGER", true, 0, null, 1));
        _columnsCloudSliceFile.put("number", new TableInfo.Column("number", "INTEGER", true, 2, null, 1));
        _columnsCloudSliceFile.put("chunk_size", new TableInfo.Column("chunk_size", "INTEGER", true, 0, null, 1));
        _columnsCloudSliceFile.put("status", new TableInfo.Column("status", "INTEGER", true, 0, "0", 1));
        _columnsCloudSliceFile.put("error_code", new TableInfo.Column("error_code", "INTEGER", true, 0, "0", 1));
        _columnsCloudSliceFile.put("error_msg", new TableInfo.Column("error_msg", "TEXT", false, 0, "''", 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCloudSliceFile = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCloudSliceFile = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCloudSliceFile = new TableInfo("CloudSliceFile", _columnsCloudSliceFile, _foreignKeysCloudSliceFile, _indicesCloudSliceFile);
        final TableInfo _existingCloudSliceFile = TableInfo.read(db, "CloudSliceFile");
        if (!_infoCloudSliceFile.equals(_existingCloudSliceFile)) {
          return new RoomOpenHelper.ValidationResult(false, "CloudSliceFile(com.heytap.cloudkit.libcommon.db.io.CloudSliceFile).\n"
                  + " Expected:\n" + _infoCloudSliceFile + "\n"
                  + " Found:\n" + _existingCloudSliceFile);
        }
        // Six columns with _key alone as the primary key.
        final HashMap<String, TableInfo.Column> _columnsCloudTransferRecordEntity = new HashMap<String, TableInfo.Column>(6);
        _columnsCloudTransferRecordEntity.put("_key", new TableInfo.Column("_key", "TEXT", true, 1, null, 1));
        _columnsCloudTransferRecordEntity.put("transfer_type", new TableInfo.Column("transfer_type", "INTEGER", true, 0, null, 1));
        // file_size is the only column in this table with a default, 0, matching its DDL.
        _columnsCloudTransferRecordEntity.put("file_size", new TableInfo.Column("file_size", "INTEGER", true, 0, "0", 1));
        _columnsCloudTransferRecordEntity.put("data", new TableInfo.Column("data", "INTEGER", true, 0, null, 1));
        _columnsCloudTransferRecordEntity.put("success_count", new TableInfo.Column("success_count", "INTEGER", true, 0, null, 1));
        _columnsCloudTransferRecordEntity.put("fail_count", new TableInfo.Column("fail_count", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCloudTransferRecordEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCloudTransferRecordEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCloudTransferRecordEntity = new TableInfo("CloudTransferRecordEntity", _columnsCloudTransferRecordEntity, _foreignKeysCloudTransferRecordEntity, _indicesCloudTransferRecordEntity);
        final TableInfo _existingCloudTransferRecordEntity = TableInfo.read(db, "CloudTransferRecordEntity");
        if (!_infoCloudTransferRecordEntity.equals(_existingCloudTransferRecordEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "CloudTransferRecordEntity(com.heytap.cloudkit.libcommon.db.io.CloudTransferRecordEntity).\n"
                  + " Expected:\n" + _infoCloudTransferRecordEntity + "\n"
                  + " Found:\n" + _existingCloudTransferRecordEntity);
        }
        // Reached only when all four tables match.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "7999c3ed1c4cc084f34886c910feeff8", "d11ccfb34d6647af47cafebd68c9c579");
    // The RoomOpenHelper becomes the callback of the SQLite helper, so its create, migrate,
    // validate and open steps run when the file is opened under configuration.name.
    final SupportSQLiteOpenHelper.Configuration sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(openHelper)
        .build();
    // The configured factory chooses the concrete helper; the file is not opened until a readable
    // or writable database is first requested.
    return configuration.sqliteOpenHelperFactory.create(sqliteConfig);
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // Both maps are empty: no FTS shadow tables and no views, so only the four named tables are
    // observed, and a table left off this list would not notify observers.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "CalraDexFile","CloudKeyValue","CloudSliceFile","CloudTransferRecordEntity");
  }

  @Override
  public void clearAllTables() {
    // Fails when called on the main thread unless main-thread queries were allowed, since the
    // deletes and VACUUM can block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All four deletes share one transaction; if any throws, setTransactionSuccessful is skipped
      // and endTransaction rolls every table back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `CalraDexFile`");
      _db.execSQL("DELETE FROM `CloudKeyValue`");
      _db.execSQL("DELETE FROM `CloudSliceFile`");
      _db.execSQL("DELETE FROM `CloudTransferRecordEntity`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The full WAL checkpoint runs even after a failed delete, copying committed pages into the
      // main database file before VACUUM rebuilds it.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped while an outer transaction is
      // still open on this connection.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Lists, per DAO, the converter classes it needs, so the framework can check the converters
    // supplied at build time against them.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Converters are keyed by DAO interface, not implementation. CalraDexFileRoomDao, for example,
    // is paired with CalraDexFileDao.
    _typeConvertersMap.put(CloudKeyValueDao.class, CloudKeyValueDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(CalraDexFileRoomDao.class, CalraDexFileDao.getRequiredConverters());
    _typeConvertersMap.put(CloudSliceDao.class, CloudSliceDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(TransferRecordDao.class, TransferRecordDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public CalraDexFileRoomDao getIoFileDao() {
    // Double-checked locking: once the field is set, callers return without locking; inside the
    // lock the field is checked again so two racing threads build only one DAO.
    if (ioFileDao != null) {
      return ioFileDao;
    } else {
      synchronized(this) {
        if(ioFileDao == null) {
          ioFileDao = new CalraDexFileDao(this);
        }
        return ioFileDao;
      }
    }
  }

  @Override
  public CloudKeyValueDao getKeyValueDao() {
    // Same pattern as getIoFileDao, locking on this database object, which all four getters share,
    // so creating one DAO briefly blocks the others.
    if (keyValueDao != null) {
      return keyValueDao;
    } else {
      synchronized(this) {
        if(keyValueDao == null) {
          keyValueDao = new CloudKeyValueDaoImpl(this);
        }
        return keyValueDao;
      }
    }
  }

  @Override
  public CloudSliceDao getSliceFileDao() {
    // The second null check inside the lock stops a thread that waited on the lock from replacing
    // a DAO another thread just built.
    if (sliceFileDao != null) {
      return sliceFileDao;
    } else {
      synchronized(this) {
        if(sliceFileDao == null) {
          sliceFileDao = new CloudSliceDaoImpl(this);
        }
        return sliceFileDao;
      }
    }
  }

  @Override
  public TransferRecordDao getTransferRecordDao() {
    // The last of the lazy getters; the DAO receives this database and is kept for its lifetime.
    if (transferRecordDao != null) {
      return transferRecordDao;
    } else {
      synchronized(this) {
        if(transferRecordDao == null) {
          transferRecordDao = new TransferRecordDaoImpl(this);
        }
        return transferRecordDao;
      }
    }
  }
}
