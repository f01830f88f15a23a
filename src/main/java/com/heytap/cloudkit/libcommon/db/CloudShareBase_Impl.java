/*
 * Implements the Room database for four tables (CalraDexFile, CloudKeyValue, CloudSliceFile and
 * CloudTransferRecordEntity) on top of the abstract CloudShareBase. createOpenHelper builds a
 * SQLite open helper whose callback creates these tables at schema version 2, drops them on
 * destructive migration, and checks an existing file's columns against the expected layout. Open,
 * create and destructive-migration events are forwarded to any callbacks registered on the
 * database. The invalidation tracker watches the same four tables. Each DAO getter builds its
 * implementation at most once, passing this database object, and clearAllTables empties every
 * table inside one transaction.
 */
package com.heytap.cloudkit.libcommon.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.calradex.db.CalraDexFileDaoImpl3;
import app.calradex.db.CalraDexFileRoomDao;
import app.calradex.db.CloudSliceDao;
import app.calradex.db.CloudSliceFileDaoImpl;
import app.calradex.db.TransferRecordDao;
import app.calradex.db.TransferRecordDaoImplC;
import app.cloud.CloudKeyValueDao;
import app.cloud.CloudKeyValueDaoImpl4;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The class is final and is reached through the abstract getters of CloudShareBase, so callers
 * only ever see the DAO interfaces.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CloudShareBase_Impl extends CloudShareBase {
  // Each of the four volatile fields caches one DAO and stays null until its getter first runs.
  // Because the fields are volatile, a thread that reads a non-null value outside the lock also
  // sees that object fully constructed.
  public volatile CalraDexFileRoomDao _calraDexFileRoomDao;

  public volatile CloudKeyValueDao _cloudKeyValueDao;

  public volatile CloudSliceDao _cloudSliceDao;

  public volatile TransferRecordDao _transferRecordDao;

  // Opening the helper does not open the file. The file is opened on the first getWritableDatabase
  // or getReadableDatabase call, and that call runs the delegate methods below.
  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 2 is compared with the file's stored version. When they differ, RoomOpenHelper runs
    // the migrations from the configuration. If destructive fallback is allowed and no migration
    // path exists, it calls dropAllTables and then createAllTables instead.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // `_id` is the only key and uses AUTOINCREMENT. Every TEXT column is nullable and defaults
        // to ''. The INTEGER columns type, file_size, status, error_code and sub_error_code are
        // NOT NULL with no default, so every insert must supply them. If one is missing, SQLite
        // rejects the row.
        db.execSQL("CREATE TABLE IF NOT EXISTS `CalraDexFile` (`record_id` TEXT DEFAULT '', `module` TEXT DEFAULT '', `zone` TEXT DEFAULT '', `type` INTEGER NOT NULL, `file_uri` TEXT DEFAULT '', `md5` TEXT DEFAULT '', `cloud_id` TEXT DEFAULT '', `file_path` TEXT DEFAULT '', `share_info` TEXT DEFAULT '', `cache_uri` TEXT DEFAULT '', `thumb_info` TEXT DEFAULT '', `priority` INTEGER NOT NULL DEFAULT 0, `extra` TEXT DEFAULT '', `server_extra` TEXT DEFAULT '', `check_payload` TEXT DEFAULT '', `limit_type` INTEGER NOT NULL DEFAULT 0, `_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `file_size` INTEGER NOT NULL, `status` INTEGER NOT NULL, `slice_rule_id` TEXT DEFAULT '', `space_id` TEXT DEFAULT '', `io_url` TEXT DEFAULT '', `complete_url` TEXT DEFAULT '', `error_code` INTEGER NOT NULL, `sub_error_code` INTEGER NOT NULL, `error_msg` TEXT DEFAULT '', `update_time` INTEGER NOT NULL DEFAULT 0, `ignore_space_logic` INTEGER NOT NULL DEFAULT 0, `server_md5` TEXT DEFAULT '', `sub_download_type` INTEGER NOT NULL DEFAULT 0, `download_support_range` INTEGER NOT NULL DEFAULT 0, `user_route` TEXT DEFAULT '')");
        // A row is identified by cloudkey alone, so each key can appear only once. A second insert
        // with the same key conflicts, and the DAO decides how that conflict is resolved.
        db.execSQL("CREATE TABLE IF NOT EXISTS `CloudKeyValue` (`cloudkey` TEXT NOT NULL DEFAULT '', `cloudvalue` TEXT DEFAULT '', PRIMARY KEY(`cloudkey`))");
        // The composite key (file_task_id, number) allows one row per slice number within a task.
        // For example, task 7 can hold slices 0, 1 and 2, but a second row for (7, 1) conflicts.
        db.execSQL("CREATE TABLE IF NOT EXISTS `CloudSliceFile` (`file_task_id` INTEGER NOT NULL, `size` INTEGER NOT NULL, `number` INTEGER NOT NULL, `chunk_size` INTEGER NOT NULL, `status` INTEGER NOT NULL DEFAULT 0, `error_code` INTEGER NOT NULL DEFAULT 0, `error_msg` TEXT DEFAULT '', PRIMARY KEY(`file_task_id`, `number`))");
        // `_key` is the only key and has no default. file_size is the only column here that
        // declares a default.
        db.execSQL("CREATE TABLE IF NOT EXISTS `CloudTransferRecordEntity` (`_key` TEXT NOT NULL, `transfer_type` INTEGER NOT NULL, `file_size` INTEGER NOT NULL DEFAULT 0, `data` INTEGER NOT NULL, `success_count` INTEGER NOT NULL, `fail_count` INTEGER NOT NULL, PRIMARY KEY(`_key`))");
        // The single row with id 42 holds the identity hash. INSERT OR REPLACE keeps it at one row
        // even when tables are recreated. The string must equal the first hash passed to
        // RoomOpenHelper below. On later opens the helper compares the two and fails the open if
        // they differ.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '7999c3ed1c4cc084f34886c910feeff8')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        // Only the four entity tables are dropped. room_master_table survives and is overwritten
        // by the next createAllTables. All rows in these tables are lost.
        db.execSQL("DROP TABLE IF EXISTS `CalraDexFile`");
        db.execSQL("DROP TABLE IF EXISTS `CloudKeyValue`");
        db.execSQL("DROP TABLE IF EXISTS `CloudSliceFile`");
        db.execSQL("DROP TABLE IF EXISTS `CloudTransferRecordEntity`");
        // mCallbacks is null when no callbacks were added to the builder, so every loop that
        // notifies callbacks checks it first.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase db) {
        // This runs after createAllTables has built the tables in a new file, so callbacks can
        // already insert seed rows here.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // mDatabase is set before the tracker is started and before any callback runs. Without
        // that order, a callback that queries through this database would find it not yet open.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
        // Runs before any migration step. It removes FTS sync triggers through DBUtil so that
        // migrations can alter tables freely.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // RoomOpenHelper calls this after migrations have run. A false result makes the helper fail
      // the open with the returned message, so a migration that leaves a column with the wrong
      // type, nullability or default stops the database from opening.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        // This map must mirror the CREATE statement for CalraDexFile exactly: type, NOT NULL flag,
        // primary-key position and default text. For example, `priority` is INTEGER NOT NULL
        // DEFAULT 0, so its entry is ("INTEGER", true, 0, "0"). `type` declares no default, so its
        // default is null. `_id` is the only key column, so its position is 1 and every other
        // column has 0. Any difference fails validation.
        final HashMap<String, TableInfo.Column> _columnsCalraDexFile = new HashMap<String, TableInfo.Column>(32);
        _columnsCalraDexFile.put("record_id", new TableInfo.Column("record_id", "TEXT", false, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsCalraDexFile.put("module", new TableInfo.Column("module", "TEXT", false, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsCalraDexFile.put("zone", new TableInfo.Column("zone", "TEXT", false, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsCalraDexFile.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalraDexFile.put("file_uri", new TableInfo.Column("file_uri", "TEXT", false, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsCalraDexFile.put("md5", new TableInfo.Column("md5", "TEXT", false, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsCalraDexFile.put("cloud_id", new TableInfo.Column("cloud_id", "TEXT", false, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsCalraDexFile.put("file_path", new TableInfo.Column("file_path", "TEXT", false, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsCalraDexFile.put("share_info", new TableInfo.Column("share_info", "TEXT", false, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsCalraDexFile.put("cache_uri", new TableInfo.Column("cache_uri", "TEXT", false, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsCalraDexFile.put("thumb_info", new TableInfo.Column("thumb_info", "TEXT", false, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsCalraDexFile.put("priority", new TableInfo.Column("priority", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsCalraDexFile.put("extra", new TableInfo.Column("extra", "TEXT", false, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsCalraDexFile.put("server_extra", new TableInfo.Column("server_extra", "TEXT", false, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsCalraDexFile.put("check_payload", new TableInfo.Column("check_payload", "TEXT", false, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsCalraDexFile.put("limit_type", new TableInfo.Column("limit_type", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsCalraDexFile.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalraDexFile.put("file_size", new TableInfo.Column("file_size", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalraDexFile.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalraDexFile.put("slice_rule_id", new TableInfo.Column("slice_rule_id", "TEXT", false, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsCalraDexFile.put("space_id", new TableInfo.Column("space_id", "TEXT", false, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsCalraDexFile.put("io_url", new TableInfo.Column("io_url", "TEXT", false, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsCalraDexFile.put("complete_url", new TableInfo.Column("complete_url", "TEXT", false, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsCalraDexFile.put("error_code", new TableInfo.Column("error_code", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalraDexFile.put("sub_error_code", new TableInfo.Column("sub_error_code", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalraDexFile.put("error_msg", new TableInfo.Column("error_msg", "TEXT", false, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsCalraDexFile.put("update_time", new TableInfo.Column("update_time", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsCalraDexFile.put("ignore_space_logic", new TableInfo.Column("ignore_space_logic", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsCalraDexFile.put("server_md5", new TableInfo.Column("server_md5", "TEXT", false, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsCalraDexFile.put("sub_download_type", new TableInfo.Column("sub_download_type", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsCalraDexFile.put("download_support_range", new TableInfo.Column("download_support_range", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsCalraDexFile.put("user_route", new TableInfo.Column("user_route", "TEXT", false, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        // No foreign keys or indices are expected for this table. An index created on the file by
        // hand would make the equals check below fail.
        final HashSet<TableInfo.ForeignKey> _foreignKeysCalraDexFile = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCalraDexFile = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCalraDexFile = new TableInfo("CalraDexFile", _columnsCalraDexFile, _foreignKeysCalraDexFile, _indicesCalraDexFile);
        // TableInfo.read describes the live table as SQLite reports it. If the table is missing,
        // the description has no columns, so the comparison fails rather than passing silently.
        final TableInfo _existingCalraDexFile = TableInfo.read(db, "CalraDexFile");
        if (! _infoCalraDexFile.equals(_existingCalraDexFile)) {
          // Validation stops at the first table that differs. The message names the entity class
          // and prints both the expected and the found layout for diagnosis.
          return new RoomOpenHelper.ValidationResult(false, "CalraDexFile(com.heytap.cloudkit.libsync.service.CalraDexFile).\n"
                  + " Expected:\n" + _infoCalraDexFile + "\n"
                  + " Found:\n" + _existingCalraDexFile);
        }
        final HashMap<String, TableInfo.Column> _columnsCloudKeyValue = new HashMap<String, TableInfo.Column>(2);
        // cloudkey is NOT NULL, is key position 1 and defaults to ''. A key column given a default
        // must match that default text exactly, quotes included.
        _columnsCloudKeyValue.put("cloudkey", new TableInfo.Column("cloudkey", "TEXT", true, 1, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsCloudKeyValue.put("cloudvalue", new TableInfo.Column("cloudvalue", "TEXT", false, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCloudKeyValue = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCloudKeyValue = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCloudKeyValue = new TableInfo("CloudKeyValue", _columnsCloudKeyValue, _foreignKeysCloudKeyValue, _indicesCloudKeyValue);
        final TableInfo _existingCloudKeyValue = TableInfo.read(db, "CloudKeyValue");
        if (! _infoCloudKeyValue.equals(_existingCloudKeyValue)) {
          return new RoomOpenHelper.ValidationResult(false, "CloudKeyValue(com.heytap.cloudkit.libcommon.db.kv.CloudKeyValue).\n"
                  + " Expected:\n" + _infoCloudKeyValue + "\n"
                  + " Found:\n" + _existingCloudKeyValue);
        }
        final HashMap<String, TableInfo.Column> _columnsCloudSliceFile = new HashMap<String, TableInfo.Column>(7);
        // Key positions follow the order of the PRIMARY KEY clause: file_task_id is 1 and number
        // is 2. Declaring the key as (number, file_task_id) would swap these positions and fail
        // validation.
        _columnsCloudSliceFile.put("file_task_id", new TableInfo.Column("file_task_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCloudSliceFile.put("size", new TableInfo.Column("size", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCloudSliceFile.put("number", new TableInfo.Column("number", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCloudSliceFile.put("chunk_size", new TableInfo.Column("chunk_size", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCloudSliceFile.put("status", new TableInfo.Column("status", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsCloudSliceFile.put("error_code", new TableInfo.Column("error_code", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsCloudSliceFile.put("error_msg", new TableInfo.Column("error_msg", "TEXT", false, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCloudSliceFile = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCloudSliceFile = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCloudSliceFile = new TableInfo("CloudSliceFile", _columnsCloudSliceFile, _foreignKeysCloudSliceFile, _indicesCloudSliceFile);
        final TableInfo _existingCloudSliceFile = TableInfo.read(db, "CloudSliceFile");
        if (! _infoCloudSliceFile.equals(_existingCloudSliceFile)) {
          return new RoomOpenHelper.ValidationResult(false, "CloudSliceFile(com.heytap.cloudkit.libcommon.db.io.CloudSliceFile).\n"
                  + " Expected:\n" + _infoCloudSliceFile + "\n"
                  + " Found:\n" + _existingCloudSliceFile);
        }
        final HashMap<String, TableInfo.Column> _columnsCloudTransferRecordEntity = new HashMap<String, TableInfo.Column>(6);
        // `_key` has no default (null here), unlike the TEXT columns of the other tables. Adding
        // DEFAULT '' to its CREATE statement would make this entry mismatch.
        _columnsCloudTransferRecordEntity.put("_key", new TableInfo.Column("_key", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCloudTransferRecordEntity.put("transfer_type", new TableInfo.Column("transfer_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCloudTransferRecordEntity.put("file_size", new TableInfo.Column("file_size", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsCloudTransferRecordEntity.put("data", new TableInfo.Column("data", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCloudTransferRecordEntity.put("success_count", new TableInfo.Column("success_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCloudTransferRecordEntity.put("fail_count", new TableInfo.Column("fail_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCloudTransferRecordEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCloudTransferRecordEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCloudTransferRecordEntity = new TableInfo("CloudTransferRecordEntity", _columnsCloudTransferRecordEntity, _foreignKeysCloudTransferRecordEntity, _indicesCloudTransferRecordEntity);
        final TableInfo _existingCloudTransferRecordEntity = TableInfo.read(db, "CloudTransferRecordEntity");
        if (! _infoCloudTransferRecordEntity.equals(_existingCloudTransferRecordEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "CloudTransferRecordEntity(com.heytap.cloudkit.libcommon.db.io.CloudTransferRecordEntity).\n"
                  + " Expected:\n" + _infoCloudTransferRecordEntity + "\n"
                  + " Found:\n" + _existingCloudTransferRecordEntity);
        }
        // Reaching this line means all four tables matched, checked in order.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "7999c3ed1c4cc084f34886c910feeff8", "d11ccfb34d6647af47cafebd68c9c579");
    // The file name comes from the configuration. A null name gives an in-memory database that
    // disappears when it is closed.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because this schema has no FTS shadow tables and no views. The table
    // names passed next must match the created tables exactly, or observers of a misspelled name
    // are never notified.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "CalraDexFile","CloudKeyValue","CloudSliceFile","CloudTransferRecordEntity");
  }

  @Override
  public void clearAllTables() {
    // This throws on the main thread unless main-thread queries were allowed on the builder.
    super.assertNotMainThread();
    // Getting the writable database may open the file for the first time, which runs the create,
    // migrate or open callbacks above.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All four DELETEs share one transaction. If any DELETE throws, setTransactionSuccessful is
      // skipped and endTransaction rolls back every deletion. The DELETEs do not reset the
      // AUTOINCREMENT counter, so if CalraDexFile last issued `_id` 50, the next row gets 51.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `CalraDexFile`");
      _db.execSQL("DELETE FROM `CloudKeyValue`");
      _db.execSQL("DELETE FROM `CloudSliceFile`");
      _db.execSQL("DELETE FROM `CloudTransferRecordEntity`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // This runs even when the deletes fail. It moves the write-ahead log into the main file so
      // that VACUUM can shrink it. The cursor is closed at once because only the side effect is
      // needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so the step is skipped when the caller holds
      // an outer transaction.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Each DAO interface maps to the converter classes its implementation declares. Room checks
    // these lists against the converters supplied to the builder.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(CloudKeyValueDao.class, CloudKeyValueDaoImpl4.getRequiredConverters());
    _typeConvertersMap.put(CalraDexFileRoomDao.class, CalraDexFileDaoImpl3.getRequiredConverters());
    _typeConvertersMap.put(CloudSliceDao.class, CloudSliceFileDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(TransferRecordDao.class, TransferRecordDaoImplC.getRequiredConverters());
    return _typeConvertersMap;
  }

  // Uses double-checked locking. The unlocked read is the fast path once the DAO exists. The
  // second check inside the lock matters when two threads both see null: thread A creates the DAO,
  // and thread B then finds it set and returns A's instance, so only one object is ever built.
  @Override
  public CalraDexFileRoomDao getIoFileDao() {
    if (_calraDexFileRoomDao != null) {
      return _calraDexFileRoomDao;
    } else {
      synchronized(this) {
        if(_calraDexFileRoomDao == null) {
          _calraDexFileRoomDao = new CalraDexFileDaoImpl3(this);
        }
        return _calraDexFileRoomDao;
      }
    }
  }

  // Same lazy pattern for the key-value DAO. All four getters lock on this same object, so
  // creating one DAO briefly blocks the first call to any other getter.
  @Override
  public CloudKeyValueDao getKeyValueDao() {
    if (_cloudKeyValueDao != null) {
      return _cloudKeyValueDao;
    } else {
      synchronized(this) {
        if(_cloudKeyValueDao == null) {
          _cloudKeyValueDao = new CloudKeyValueDaoImpl4(this);
        }
        return _cloudKeyValueDao;
      }
    }
  }

  // Same lazy pattern, building a CloudSliceFileDaoImpl bound to this database on first use.
  @Override
  public CloudSliceDao getSliceFileDao() {
    if (_cloudSliceDao != null) {
      return _cloudSliceDao;
    } else {
      synchronized(this) {
        if(_cloudSliceDao == null) {
          _cloudSliceDao = new CloudSliceFileDaoImpl(this);
        }
        return _cloudSliceDao;
      }
    }
  }

  // Same lazy pattern, building a TransferRecordDaoImplC on first use. Later calls return the
  // cached instance without locking.
  @Override
  public TransferRecordDao getTransferRecordDao() {
    if (_transferRecordDao != null) {
      return _transferRecordDao;
    } else {
      synchronized(this) {
        if(_transferRecordDao == null) {
          _transferRecordDao = new TransferRecordDaoImplC(this);
        }
        return _transferRecordDao;
      }
    }
  }
}
