/*
 * Defines a Room database over four tables and hands out one DAO object for each of them. The open
 * helper built in createOpenHelper calls back into its delegate at each stage. On a fresh file it
 * runs createAllTables and then onCreate, on a destructive migration it runs dropAllTables, and
 * onValidateSchema compares each table in the file against the expected columns. onOpen records
 * the open connection and starts invalidation tracking. clearAllTables deletes the rows of all
 * four tables in one transaction and then compacts the file, while the DAO getters build each DAO
 * on first use under this instance's monitor.
 */
package com.heytap.cloudkit.libcommon.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.sqlite.db.SupportSQLiteDatabase;

import app.cloud.CloudKeyValueDao;
import app.cloud.CloudKeyValueDaoImpl2;
import app.calradex.db.CalraDexFileDaoImpl2;
import app.calradex.db.CalraDexFileRoomDao;
import app.calradex.db.CloudSliceDao;
import app.calradex.db.CloudSliceDaoImpl2;
import app.calradex.db.TransferRecordDao;
import app.calradex.db.TransferRecordDaoImplA;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

/**
 * Room database for the private tables CalraDexFile, CloudKeyValue, CloudSliceFile and
 * CloudTransferRecordEntity; each DAO field is built lazily, once per database instance.
 */
public final class CloudPrivateBase_Impl extends CloudPrivateBase {
    /**
     * Volatile so that the unlocked null check in each getter sees a fully built DAO that another
     * thread published; the getters write these fields only inside synchronized (this).
     */
    public volatile CloudKeyValueDao kvDao;
    public volatile CalraDexFileRoomDao ioFileDao;
    public volatile CloudSliceDao sliceFileDao;
    public volatile TransferRecordDao transferRecordDao;


    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Version 4 is the schema version the helper compares with the version stored in the file
        // to choose between create, migrate or plain open. The two hash strings passed after the
        // delegate are checked against the room_master_table row on open, and the first must equal
        // the value inserted in createAllTables or opening fails.
        RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Every TEXT column is nullable with default '' and every INTEGER column is NOT
                // NULL. _id is the only key, and AUTOINCREMENT stops SQLite from reusing the id of
                // a deleted row. Each column here must agree with its entry in onValidateSchema.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `CalraDexFile` (`record_id` TEXT DEFAULT '', `module` TEXT DEFAULT '', `zone` TEXT DEFAULT '', `type` INTEGER NOT NULL, `file_uri` TEXT DEFAULT '', `md5` TEXT DEFAULT '', `cloud_id` TEXT DEFAULT '', `file_path` TEXT DEFAULT '', `share_info` TEXT DEFAULT '', `cache_uri` TEXT DEFAULT '', `thumb_info` TEXT DEFAULT '', `priority` INTEGER NOT NULL DEFAULT 0, `extra` TEXT DEFAULT '', `server_extra` TEXT DEFAULT '', `check_payload` TEXT DEFAULT '', `limit_type` INTEGER NOT NULL DEFAULT 0, `_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `file_size` INTEGER NOT NULL, `status` INTEGER NOT NULL, `slice_rule_id` TEXT DEFAULT '', `space_id` TEXT DEFAULT '', `io_url` TEXT DEFAULT '', `complete_url` TEXT DEFAULT '', `error_code` INTEGER NOT NULL, `sub_error_code` INTEGER NOT NULL, `error_msg` TEXT DEFAULT '', `update_time` INTEGER NOT NULL DEFAULT 0, `ignore_space_logic` INTEGER NOT NULL DEFAULT 0, `server_md5` TEXT DEFAULT '', `sub_download_type` INTEGER NOT NULL DEFAULT 0, `download_support_range` INTEGER NOT NULL DEFAULT 0, `user_route` TEXT DEFAULT '')");
                // cloudkey is both NOT NULL and the key, so each key string appears at most once,
                // and a row stored without a key gets ''.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `CloudKeyValue` (`cloudkey` TEXT NOT NULL DEFAULT '', `cloudvalue` TEXT DEFAULT '', PRIMARY KEY(`cloudkey`))");
                // Composite key (file_task_id, number): at most one row per slice number within a
                // file task, so a second insert of the same pair conflicts.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `CloudSliceFile` (`file_task_id` INTEGER NOT NULL, `size` INTEGER NOT NULL, `number` INTEGER NOT NULL, `chunk_size` INTEGER NOT NULL, `status` INTEGER NOT NULL DEFAULT 0, `error_code` INTEGER NOT NULL DEFAULT 0, `error_msg` TEXT DEFAULT '', PRIMARY KEY(`file_task_id`, `number`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `CloudTransferRecordEntity` (`_key` TEXT NOT NULL, `transfer_type` INTEGER NOT NULL, `file_size` INTEGER NOT NULL DEFAULT 0, `data` INTEGER NOT NULL, `success_count` INTEGER NOT NULL, `fail_count` INTEGER NOT NULL, PRIMARY KEY(`_key`))");
                // Row 42 of room_master_table holds the identity hash that later opens read back;
                // INSERT OR REPLACE keeps a single row even if the tables are created again.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '7999c3ed1c4cc084f34886c910feeff8')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Only the four entity tables are dropped; room_master_table stays, and
                // createAllTables rewrites its row.
                _db.execSQL("DROP TABLE IF EXISTS `CalraDexFile`");
                _db.execSQL("DROP TABLE IF EXISTS `CloudKeyValue`");
                _db.execSQL("DROP TABLE IF EXISTS `CloudSliceFile`");
                _db.execSQL("DROP TABLE IF EXISTS `CloudTransferRecordEntity`");
                // Callbacks are told about the destructive migration only after all four tables
                // are gone; a null mCallbacks means none were registered, so nothing is called.
                if (CloudPrivateBase_Impl.this.mCallbacks != null) {
                    int _size = CloudPrivateBase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ((RoomDatabase.Callback) CloudPrivateBase_Impl.this.mCallbacks.get(_i)).onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
                // Runs after the tables are created on a new file, and calls each registered
                // callback's onCreate in list order.
                if (CloudPrivateBase_Impl.this.mCallbacks != null) {
                    int _size = CloudPrivateBase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ((RoomDatabase.Callback) CloudPrivateBase_Impl.this.mCallbacks.get(_i)).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // mDatabase is set before the invalidation tracker is initialised on the same _db,
                // and the callbacks run last so they receive a database that is already tracked.
                CloudPrivateBase_Impl.this.mDatabase = _db;
                CloudPrivateBase_Impl.this.internalInitInvalidationTracker(_db);
                if (CloudPrivateBase_Impl.this.mCallbacks != null) {
                    int _size = CloudPrivateBase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ((RoomDatabase.Callback) CloudPrivateBase_Impl.this.mCallbacks.get(_i)).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                // Removes FTS sync triggers before migration steps run, so migration SQL does not
                // fire them.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            // Checks the tables in a fixed order and returns at the first mismatch, so the tables
            // after it go unchecked. The failure text carries both the Expected and the Found
            // description for that table. All four tables declare empty foreign key and index
            // sets, which must match what is read from the file.
            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // One entry per column of CalraDexFile: 32 columns, so capacity 32. Types, NOT NULL
                // flags, key positions and defaults must match the CREATE statement exactly.
                // DEFAULT '' here is the string "''", and "no default" is null.
                HashMap<String, TableInfo.Column> _columnsCalraDexFile = new HashMap<>(32);
                _columnsCalraDexFile.put("record_id", new TableInfo.Column("record_id", "TEXT", false, 0, "''", 1));
                _columnsCalraDexFile.put("module", new TableInfo.Column("module", "TEXT", false, 0, "''", 1));
                _columnsCalraDexFile.put("zone", new TableInfo.Column("zone", "TEXT", false, 0, "''", 1));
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
                // _id has key position 1 and no default, matching INTEGER PRIMARY KEY
                // AUTOINCREMENT; every other column has position 0, meaning it is outside the key.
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
                // TableInfo.read loads the live schema of CalraDexFile, and equals compares it
                // with the expected columns and with the empty foreign key and index sets.
                TableInfo _infoCalraDexFile = new TableInfo("CalraDexFile", _columnsCalraDexFile, new HashSet(0), new HashSet(0));
                TableInfo _existingCalraDexFile = TableInfo.read(_db, "CalraDexFile");
                if (!_infoCalraDexFile.equals(_existingCalraDexFile)) {
                    return new RoomOpenHelper.ValidationResult(false, "CalraDexFile(com.heytap.cloudkit.libsync.service.CalraDexFile).\n Expected:\n" + _infoCalraDexFile + "\n Found:\n" + _existingCalraDexFile);
                }
                HashMap<String, TableInfo.Column> _columnsCloudKeyValue = new HashMap<>(2);
                // cloudkey is NOT NULL, sits at key position 1 and has default '', matching the
                // CREATE statement.
                _columnsCloudKeyValue.put("cloudkey", new TableInfo.Column("cloudkey", "TEXT", true, 1, "''", 1));
                _columnsCloudKeyValue.put("cloudvalue", new TableInfo.Column("cloudvalue", "TEXT", false, 0, "''", 1));
                TableInfo _infoCloudKeyValue = new TableInfo("CloudKeyValue", _columnsCloudKeyValue, new HashSet(0), new HashSet(0));
                TableInfo _existingCloudKeyValue = TableInfo.read(_db, "CloudKeyValue");
                if (!_infoCloudKeyValue.equals(_existingCloudKeyValue)) {
                    return new RoomOpenHelper.ValidationResult(false, "CloudKeyValue(com.heytap.cloudkit.libcommon.db.kv.CloudKeyValue).\n Expected:\n" + _infoCloudKeyValue + "\n Found:\n" + _existingCloudKeyValue);
                }
                HashMap<String, TableInfo.Column> _columnsCloudSliceFile = new HashMap<>(7);
                // Key positions 1 and 2 follow the order in PRIMARY KEY(`file_task_id`, `number`),
                // so a file declaring the key in the other order fails validation.
                _columnsCloudSliceFile.put("file_task_id", new TableInfo.Column("file_task_id", "INTEGER", true, 1, null, 1));
                _columnsCloudSliceFile.put("size", new TableInfo.Column("size", "INTEGER", true, 0, null, 1));
                _columnsCloudSliceFile.put("number", new TableInfo.Column("number", "INTEGER", true, 2, null, 1));
                _columnsCloudSliceFile.put("chunk_size", new TableInfo.Column("chunk_size", "INTEGER", true, 0, null, 1));
                _columnsCloudSliceFile.put("status", new TableInfo.Column("status", "INTEGER", true, 0, "0", 1));
                _columnsCloudSliceFile.put("error_code", new TableInfo.Column("error_code", "INTEGER", true, 0, "0", 1));
                _columnsCloudSliceFile.put("error_msg", new TableInfo.Column("error_msg", "TEXT", false, 0, "''", 1));
                TableInfo _infoCloudSliceFile = new TableInfo("CloudSliceFile", _columnsCloudSliceFile, new HashSet(0), new HashSet(0));
                TableInfo _existingCloudSliceFile = TableInfo.read(_db, "CloudSliceFile");
                if (!_infoCloudSliceFile.equals(_existingCloudSliceFile)) {
                    return new RoomOpenHelper.ValidationResult(false, "CloudSliceFile(com.heytap.cloudkit.libcommon.db.io.CloudSliceFile).\n Expected:\n" + _infoCloudSliceFile + "\n Found:\n" + _existingCloudSliceFile);
                }
                HashMap<String, TableInfo.Column> _columnsCloudTransferRecordEntity = new HashMap<>(6);
                // _key is the single key column and has no default; of the other columns only
                // file_size has one, 0.
                _columnsCloudTransferRecordEntity.put("_key", new TableInfo.Column("_key", "TEXT", true, 1, null, 1));
                _columnsCloudTransferRecordEntity.put("transfer_type", new TableInfo.Column("transfer_type", "INTEGER", true, 0, null, 1));
                _columnsCloudTransferRecordEntity.put("file_size", new TableInfo.Column("file_size", "INTEGER", true, 0, "0", 1));
                _columnsCloudTransferRecordEntity.put("data", new TableInfo.Column("data", "INTEGER", true, 0, null, 1));
                _columnsCloudTransferRecordEntity.put("success_count", new TableInfo.Column("success_count", "INTEGER", true, 0, null, 1));
                _columnsCloudTransferRecordEntity.put("fail_count", new TableInfo.Column("fail_count", "INTEGER", true, 0, null, 1));
                TableInfo _infoCloudTransferRecordEntity = new TableInfo("CloudTransferRecordEntity", _columnsCloudTransferRecordEntity, new HashSet(0), new HashSet(0));
                TableInfo _existingCloudTransferRecordEntity = TableInfo.read(_db, "CloudTransferRecordEntity");
                if (!_infoCloudTransferRecordEntity.equals(_existingCloudTransferRecordEntity)) {
                    return new RoomOpenHelper.ValidationResult(false, "CloudTransferRecordEntity(com.heytap.cloudkit.libcommon.db.io.CloudTransferRecordEntity).\n Expected:\n" + _infoCloudTransferRecordEntity + "\n Found:\n" + _existingCloudTransferRecordEntity);
                }
                // Reached only when all four tables matched.
                return new RoomOpenHelper.ValidationResult(true, (String) null);
            }
        }, "7999c3ed1c4cc084f34886c910feeff8", "d11ccfb34d6647af47cafebd68c9c579");
        // Opens the file named in configuration through the factory that configuration supplies,
        // with _openCallback driving create, migrate and open.
        SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    public void clearAllTables() {
        // Throws when called on the main thread, since the deletes, the checkpoint and VACUUM all
        // block.
        super.assertNotMainThread();
        SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // The four DELETEs commit together or not at all; no foreign keys link the tables, so
            // their order does not matter.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `CalraDexFile`");
            _db.execSQL("DELETE FROM `CloudKeyValue`");
            _db.execSQL("DELETE FROM `CloudSliceFile`");
            _db.execSQL("DELETE FROM `CloudTransferRecordEntity`");
            super.setTransactionSuccessful();
        } finally {
            // endTransaction sits in finally so that a failed DELETE rolls back instead of leaving
            // the transaction open.
            super.endTransaction();
            // A full WAL checkpoint copies the logged pages into the main file before VACUUM
            // rebuilds it. The cursor is closed at once because only the side effect is needed.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                // VACUUM runs outside the transaction, since SQLite rejects it inside one. It is
                // skipped when inTransaction() returns true.
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public InvalidationTracker createInvalidationTracker() {
        // With no shadow tables and no views, a change to one of the four listed tables notifies
        // only the observers of that table.
        HashMap<String, String> hashMap = new HashMap<>(0);
        return new InvalidationTracker(this, hashMap, new HashMap<String, Set<String>>(0), "CalraDexFile", "CloudKeyValue", "CloudSliceFile", "CloudTransferRecordEntity");
    }

    @Override
    public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // Maps each of the four DAO interfaces to the converter classes reported by the static
        // emptyList() of its implementation class.
        HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<>();
        _typeConvertersMap.put(CloudKeyValueDao.class, CloudKeyValueDaoImpl2.emptyList());
        _typeConvertersMap.put(CalraDexFileRoomDao.class, CalraDexFileDaoImpl2.emptyList());
        _typeConvertersMap.put(CloudSliceDao.class, CloudSliceDaoImpl2.emptyList());
        _typeConvertersMap.put(TransferRecordDao.class, TransferRecordDaoImplA.emptyList());
        return _typeConvertersMap;
    }

    @Override
    public CalraDexFileRoomDao getIoFileDao() {
        CalraDexFileRoomDao calraDexFileRoomDao;
        // Double-checked locking: the volatile read skips the lock once the DAO exists, and the
        // second check under the lock stops two racing threads from each building one.
        if (this.ioFileDao != null) {
            return this.ioFileDao;
        }
        // All four getters lock on this, so first calls to different getters wait on each other;
        // the local copy lets the return avoid reading the field again.
        synchronized (this) {
            if (this.ioFileDao == null) {
                this.ioFileDao = new CalraDexFileDaoImpl2(this);
            }
            calraDexFileRoomDao = this.ioFileDao;
        }
        return calraDexFileRoomDao;
    }

    @Override
    public CloudKeyValueDao getKvDao() {
        CloudKeyValueDao cloudKeyValueDao;
        // Same lazy, build-once pattern as getIoFileDao, creating CloudKeyValueDaoImpl2 with this
        // database.
        if (this.kvDao != null) {
            return this.kvDao;
        }
        synchronized (this) {
            if (this.kvDao == null) {
                this.kvDao = new CloudKeyValueDaoImpl2(this);
            }
            cloudKeyValueDao = this.kvDao;
        }
        return cloudKeyValueDao;
    }

    @Override
    public CloudSliceDao getSliceFileDao() {
        CloudSliceDao cloudSliceDao;
        // Same pattern; CloudSliceDaoImpl2 is built at most once and reused for every later call.
        if (this.sliceFileDao != null) {
            return this.sliceFileDao;
        }
        synchronized (this) {
            if (this.sliceFileDao == null) {
                this.sliceFileDao = new CloudSliceDaoImpl2(this);
            }
            cloudSliceDao = this.sliceFileDao;
        }
        return cloudSliceDao;
    }

    @Override
    public TransferRecordDao getTransferRecordDao() {
        TransferRecordDao transferRecordDao2;
        // Same pattern for TransferRecordDaoImplA; it shares the monitor of this instance with the
        // other three getters.
        if (this.transferRecordDao != null) {
            return this.transferRecordDao;
        }
        synchronized (this) {
            if (this.transferRecordDao == null) {
                this.transferRecordDao = new TransferRecordDaoImplA(this);
            }
            transferRecordDao2 = this.transferRecordDao;
        }
        return transferRecordDao2;
    }
}
