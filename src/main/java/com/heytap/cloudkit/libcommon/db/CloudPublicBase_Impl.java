/*
 * Uses Room to define a six-table SQLite schema and to create, validate, drop and clear those
 * tables, and hands out one lazily built DAO per DAO interface. createOpenHelper builds a
 * RoomOpenHelper whose delegate creates the tables on a fresh database, checks each table's
 * columns against an expected TableInfo, and forwards create, open and destructive-migration
 * events to any registered callbacks. onOpen stores the connection and starts the invalidation
 * tracker that createInvalidationTracker built for the same six table names. Every DAO getter
 * locks on this database instance, so first calls to different getters wait for each other, while
 * later calls return the cached field without locking.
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

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.cloud.CloudKeyValueDao;
import app.cloud.CloudKeyValueDaoImpl3;
import app.cloud.keyvalue.TrackDao;
import app.cloud.keyvalue.TrackDaoImpl;
import app.calradex.db.CalraDexFileDao_Impl;
import app.calradex.db.CalraDexFileRoomDao;
import app.calradex.db.CloudSliceDao;
import app.calradex.db.CloudSliceDaoAltImpl;
import app.calradex.db.CloudSliceRuleDao;
import app.calradex.db.CloudSliceRuleDaoImpl;
import app.calradex.db.TransferRecordDao;
import app.calradex.db.TransferRecordDaoImplB;
import androidx.room.util.TableInfo;

/**
 * Room database implementation holding six tables. Each DAO accessor creates its implementation on
 * first use and caches it in a volatile field. Go by each field's declared type, not its name:
 * sliceRuleDao holds the CalraDexFileRoomDao, keyValueDao the TrackDao, and so on.
 */
public final class CloudPublicBase_Impl extends CloudPublicBase {
    /**
     * Null until getIoFileDao2 first runs, which stores a CloudSliceRuleDaoImpl here.
     */
    public volatile CloudSliceRuleDao ioFileDao;
    /**
     * Null until getAccessRecordDao first runs, which stores a TrackDaoImpl here.
     */
    public volatile TrackDao keyValueDao;
    /**
     * Null until getShareDao first runs, which stores a CloudKeyValueDaoImpl3 here.
     */
    public volatile CloudKeyValueDao transferRecordDao;
    /**
     * Null until getIoFileDao first runs, which stores a CalraDexFileDao_Impl here.
     */
    public volatile CalraDexFileRoomDao sliceRuleDao;
    /**
     * Null until getSliceDao first runs, which stores a CloudSliceDaoAltImpl here.
     */
    public volatile CloudSliceDao trackDao;
    /**
     * Null until getSettingsDao first runs, which stores a TransferRecordDaoImplB here.
     */
    public volatile TransferRecordDao sliceFileDao;

    /**
     * Empties every table but keeps the schema, then checkpoints the write-ahead log and compacts
     * the file when it can.
     */
    @Override
    public void clearAllTables() {
        // Room throws here when called on the main thread, before any connection is opened.
        assertNotMainThread();
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        try {
            // The six deletes share one transaction, so they either all commit or all roll back.
            // None of the CREATE statements declares a foreign key, so the order of the deletes
            // does not matter.
            beginTransaction();
            // DELETE does not reset the AUTOINCREMENT counters of CalraDexFile._id and
            // CloudTrackEntity.track_id. Ids keep growing after a clear instead of restarting at
            // 1.
            db.execSQL("DELETE FROM `CalraDexFile`");
            db.execSQL("DELETE FROM `CloudSliceRule`");
            db.execSQL("DELETE FROM `CloudKeyValue`");
            db.execSQL("DELETE FROM `CloudSliceFile`");
            db.execSQL("DELETE FROM `CloudTransferRecordEntity`");
            db.execSQL("DELETE FROM `CloudTrackEntity`");
            // If any delete throws, this line is skipped and endTransaction in the finally block
            // rolls back every delete already run.
            setTransactionSuccessful();
        } finally {
            endTransaction();
            // Runs after endTransaction so that the checkpoint sees the committed deletes. The
            // cursor is closed at once because only the side effect is wanted.
            db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM runs only when db.inTransaction() returns false.
            if (!db.inTransaction()) {
                // SQLite rejects VACUUM while a transaction is open, which is the case when
                // clearAllTables is called inside a caller's transaction. The rows are still
                // deleted and only the file is not compacted.
                db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public InvalidationTracker createInvalidationTracker() {
        // The two empty maps mean that no shadow tables and no views are tracked, only the six
        // table names listed below.
        HashMap map = new HashMap(0);
        HashMap map2 = new HashMap(0);
        return new InvalidationTracker(this, map, map2, "CalraDexFile", "CloudSliceRule", "CloudKeyValue", "CloudSliceFile", "CloudTransferRecordEntity", "CloudTrackEntity");
    }

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // The anonymous delegate supplies the schema-specific steps (create, drop, open callbacks
        // and validation) that RoomOpenHelper calls while opening the database.
        RoomOpenHelper roomOpenHelper = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(4) {
            @Override
            public void createAllTables(SupportSQLiteDatabase keyMoveViewModel) {
                // IF NOT EXISTS makes each statement a no-op for a table that is already there.
                // Any change to a column here must be mirrored in onValidateSchema, or opening the
                // database will fail validation.
                keyMoveViewModel.execSQL("CREATE TABLE IF NOT EXISTS `CalraDexFile` (`record_id` TEXT DEFAULT '', `module` TEXT DEFAULT '', `zone` TEXT DEFAULT '', `type` INTEGER NOT NULL, `file_uri` TEXT DEFAULT '', `md5` TEXT DEFAULT '', `cloud_id` TEXT DEFAULT '', `file_path` TEXT DEFAULT '', `share_info` TEXT DEFAULT '', `cache_uri` TEXT DEFAULT '', `thumb_info` TEXT DEFAULT '', `priority` INTEGER NOT NULL DEFAULT 0, `extra` TEXT DEFAULT '', `server_extra` TEXT DEFAULT '', `check_payload` TEXT DEFAULT '', `limit_type` INTEGER NOT NULL DEFAULT 0, `_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `file_size` INTEGER NOT NULL, `status` INTEGER NOT NULL, `slice_rule_id` TEXT DEFAULT '', `space_id` TEXT DEFAULT '', `io_url` TEXT DEFAULT '', `complete_url` TEXT DEFAULT '', `error_code` INTEGER NOT NULL, `sub_error_code` INTEGER NOT NULL, `error_msg` TEXT DEFAULT '', `update_time` INTEGER NOT NULL DEFAULT 0, `ignore_space_logic` INTEGER NOT NULL DEFAULT 0, `server_md5` TEXT DEFAULT '', `sub_download_type` INTEGER NOT NULL DEFAULT 0, `download_support_range` INTEGER NOT NULL DEFAULT 0, `user_route` TEXT DEFAULT '')");
                keyMoveViewModel.execSQL("CREATE TABLE IF NOT EXISTS `CloudSliceRule` (`rule_id` TEXT NOT NULL DEFAULT '', `small_file_threshold` INTEGER NOT NULL, `enable_encryption` INTEGER NOT NULL DEFAULT false, `large_file_rules` TEXT DEFAULT '', `time` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`rule_id`))");
                keyMoveViewModel.execSQL("CREATE TABLE IF NOT EXISTS `CloudKeyValue` (`cloudkey` TEXT NOT NULL DEFAULT '', `cloudvalue` TEXT DEFAULT '', PRIMARY KEY(`cloudkey`))");
                keyMoveViewModel.execSQL("CREATE TABLE IF NOT EXISTS `CloudSliceFile` (`file_task_id` INTEGER NOT NULL, `size` INTEGER NOT NULL, `number` INTEGER NOT NULL, `chunk_size` INTEGER NOT NULL, `status` INTEGER NOT NULL DEFAULT 0, `error_code` INTEGER NOT NULL DEFAULT 0, `error_msg` TEXT DEFAULT '', PRIMARY KEY(`file_task_id`, `number`))");
                keyMoveViewModel.execSQL("CREATE TABLE IF NOT EXISTS `CloudTransferRecordEntity` (`_key` TEXT NOT NULL, `transfer_type` INTEGER NOT NULL, `file_size` INTEGER NOT NULL DEFAULT 0, `data` INTEGER NOT NULL, `success_count` INTEGER NOT NULL, `fail_count` INTEGER NOT NULL, PRIMARY KEY(`_key`))");
                keyMoveViewModel.execSQL("CREATE TABLE IF NOT EXISTS `CloudTrackEntity` (`track_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `track_content` TEXT, `track_type` INTEGER NOT NULL)");
                keyMoveViewModel.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE on a fixed id keeps a single row, so running this again only
                // rewrites the hash. The hash must equal the first hash passed to RoomOpenHelper
                // below, so a schema change has to update both together.
                keyMoveViewModel.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '3e0a4a988fcaca9080953e0a52af299a')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase keyMoveViewModel) {
                // Drops the same six tables that createAllTables makes. IF EXISTS lets a partly
                // built database be dropped without error.
                keyMoveViewModel.execSQL("DROP TABLE IF EXISTS `CalraDexFile`");
                keyMoveViewModel.execSQL("DROP TABLE IF EXISTS `CloudSliceRule`");
                keyMoveViewModel.execSQL("DROP TABLE IF EXISTS `CloudKeyValue`");
                keyMoveViewModel.execSQL("DROP TABLE IF EXISTS `CloudSliceFile`");
                keyMoveViewModel.execSQL("DROP TABLE IF EXISTS `CloudTransferRecordEntity`");
                keyMoveViewModel.execSQL("DROP TABLE IF EXISTS `CloudTrackEntity`");
                // Callbacks hear about the destructive migration only after all six tables are
                // gone. A null list means that no callbacks were registered.
                if (CloudPublicBase_Impl.this.mCallbacks != null) {
                    for (int i = 0; i < CloudPublicBase_Impl.this.mCallbacks.size(); i++) {
                        ((RoomDatabase.Callback) CloudPublicBase_Impl.this.mCallbacks.get(i)).onDestructiveMigration(keyMoveViewModel);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase keyMoveViewModel) {
                // Called only when the database is first created, after createAllTables. It only
                // notifies callbacks.
                if (CloudPublicBase_Impl.this.mCallbacks != null) {
                    for (int i = 0; i < CloudPublicBase_Impl.this.mCallbacks.size(); i++) {
                        ((RoomDatabase.Callback) CloudPublicBase_Impl.this.mCallbacks.get(i)).onCreate(keyMoveViewModel);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase keyMoveViewModel) {
                // The connection is stored first, then invalidation tracking is set up on it, and
                // only then are callbacks notified, so the callbacks run with tracking already in
                // place.
                CloudPublicBase_Impl.this.mDatabase = keyMoveViewModel;
                CloudPublicBase_Impl.this.internalInitInvalidationTracker(keyMoveViewModel);
                if (CloudPublicBase_Impl.this.mCallbacks != null) {
                    for (int i = 0; i < CloudPublicBase_Impl.this.mCallbacks.size(); i++) {
                        ((RoomDatabase.Callback) CloudPublicBase_Impl.this.mCallbacks.get(i)).onOpen(keyMoveViewModel);
                    }
                }
            }

            // No work is needed after a migration. Validation runs separately through
            // onValidateSchema.
            @Override
            public void onPostMigrate(SupportSQLiteDatabase keyMoveViewModel) {
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase keyMoveViewModel) {
                // Runs before any migration step touches the tables.
                DBUtil.dropFtsSyncTriggers(keyMoveViewModel);
            }

            // Compares the six tables one by one in creation order and returns at the first
            // mismatch. For example, if CloudSliceRule lacked large_file_rules, the result would
            // be false with its Expected and Found text, and CloudKeyValue and the later tables
            // would not be checked. Each Column argument list is name, type, not-null flag,
            // primary-key position (0 when not in the key) and default text.
            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase keyMoveViewModel) {
                // Each expected column below must mirror the CalraDexFile CREATE statement exactly,
                // including the quoted default text. Any difference fails validation, and the
                // message carries both the expected and the found description.
                HashMap map = new HashMap(32);
                map.put("record_id", new TableInfo.Column("record_id", "TEXT", false, 0, "''", 1));
                map.put("module", new TableInfo.Column("module", "TEXT", false, 0, "''", 1));
                map.put("zone", new TableInfo.Column("zone", "TEXT", false, 0, "''", 1));
                // NOT NULL with no DEFAULT in the CREATE statement, so the expected default is
                // null, and inserts must supply a value.
                map.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, 1));
                map.put("file_uri", new TableInfo.Column("file_uri", "TEXT", false, 0, "''", 1));
                map.put("md5", new TableInfo.Column("md5", "TEXT", false, 0, "''", 1));
                map.put("cloud_id", new TableInfo.Column("cloud_id", "TEXT", false, 0, "''", 1));
                map.put("file_path", new TableInfo.Column("file_path", "TEXT", false, 0, "''", 1));
                map.put("share_info", new TableInfo.Column("share_info", "TEXT", false, 0, "''", 1));
                map.put("cache_uri", new TableInfo.Column("cache_uri", "TEXT", false, 0, "''", 1));
                map.put("thumb_info", new TableInfo.Column("thumb_info", "TEXT", false, 0, "''", 1));
                map.put("priority", new TableInfo.Column("priority", "INTEGER", true, 0, "0", 1));
                map.put("extra", new TableInfo.Column("extra", "TEXT", false, 0, "''", 1));
                map.put("server_extra", new TableInfo.Column("server_extra", "TEXT", false, 0, "''", 1));
                map.put("check_payload", new TableInfo.Column("check_payload", "TEXT", false, 0, "''", 1));
                map.put("limit_type", new TableInfo.Column("limit_type", "INTEGER", true, 0, "0", 1));
                // _id is the only CalraDexFile column with a nonzero fourth argument, matching its
                // PRIMARY KEY.
                map.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
                map.put("file_size", new TableInfo.Column("file_size", "INTEGER", true, 0, null, 1));
                map.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, 1));
                map.put("slice_rule_id", new TableInfo.Column("slice_rule_id", "TEXT", false, 0, "''", 1));
                map.put("space_id", new TableInfo.Column("space_id", "TEXT", false, 0, "''", 1));
                map.put("io_url", new TableInfo.Column("io_url", "TEXT", false, 0, "''", 1));
                map.put("complete_url", new TableInfo.Column("complete_url", "TEXT", false, 0, "''", 1));
                map.put("error_code", new TableInfo.Column("error_code", "INTEGER", true, 0, null, 1));
                map.put("sub_error_code", new TableInfo.Column("sub_error_code", "INTEGER", true, 0, null, 1));
                map.put("error_msg", new TableInfo.Column("error_msg", "TEXT", false, 0, "''", 1));
                map.put("update_time", new TableInfo.Column("update_time", "INTEGER", true, 0, "0", 1));
                map.put("ignore_space_logic", new TableInfo.Column("ignore_space_logic", "INTEGER", true, 0, "0", 1));
                map.put("server_md5", new TableInfo.Column("server_md5", "TEXT", false, 0, "''", 1));
                map.put("sub_download_type", new TableInfo.Column("sub_download_type", "INTEGER", true, 0, "0", 1));
                map.put("download_support_range", new TableInfo.Column("download_support_range", "INTEGER", true, 0, "0", 1));
                map.put("user_route", new TableInfo.Column("user_route", "TEXT", false, 0, "''", 1));
                // Empty foreign-key and index sets: the table must have neither, or the equals
                // check fails.
                HashSet hashSet = new HashSet(0);
                HashSet hashSet2 = new HashSet(0);
                TableInfo tableInfo = new TableInfo("CalraDexFile", map, hashSet, hashSet2);
                // Reads the table as it actually exists in the open database. A missing table
                // gives a TableInfo with no columns, which cannot equal the expected one.
                TableInfo tableInfoA = TableInfo.read(keyMoveViewModel, "CalraDexFile");
                if (!tableInfo.equals(tableInfoA)) {
                    return new RoomOpenHelper.ValidationResult(false, "CalraDexFile(com.heytap.cloudkit.libsync.service.CalraDexFile).\n Expected:\n" + tableInfo + "\n Found:\n" + tableInfoA);
                }
                HashMap map2 = new HashMap(5);
                // NOT NULL with a text default of '' and key position 1, matching the
                // single-column PRIMARY KEY(rule_id).
                map2.put("rule_id", new TableInfo.Column("rule_id", "TEXT", true, 1, "''", 1));
                map2.put("small_file_threshold", new TableInfo.Column("small_file_threshold", "INTEGER", true, 0, null, 1));
                // The default is compared as the literal text false, exactly as it appears in the
                // CREATE statement, not as the number 0.
                map2.put("enable_encryption", new TableInfo.Column("enable_encryption", "INTEGER", true, 0, "false", 1));
                map2.put("large_file_rules", new TableInfo.Column("large_file_rules", "TEXT", false, 0, "''", 1));
                map2.put("time", new TableInfo.Column("time", "INTEGER", true, 0, "0", 1));
                HashSet hashSet3 = new HashSet(0);
                HashSet hashSet4 = new HashSet(0);
                TableInfo tableInfo2 = new TableInfo("CloudSliceRule", map2, hashSet3, hashSet4);
                TableInfo tableInfoA2 = TableInfo.read(keyMoveViewModel, "CloudSliceRule");
                if (!tableInfo2.equals(tableInfoA2)) {
                    return new RoomOpenHelper.ValidationResult(false, "CloudSliceRule(com.heytap.cloudkit.libcommon.db.io.CloudSliceRule).\n Expected:\n" + tableInfo2 + "\n Found:\n" + tableInfoA2);
                }
                HashMap map3 = new HashMap(2);
                map3.put("cloudkey", new TableInfo.Column("cloudkey", "TEXT", true, 1, "''", 1));
                map3.put("cloudvalue", new TableInfo.Column("cloudvalue", "TEXT", false, 0, "''", 1));
                HashSet hashSet5 = new HashSet(0);
                HashSet hashSet6 = new HashSet(0);
                TableInfo tableInfo3 = new TableInfo("CloudKeyValue", map3, hashSet5, hashSet6);
                TableInfo tableInfoA3 = TableInfo.read(keyMoveViewModel, "CloudKeyValue");
                if (!tableInfo3.equals(tableInfoA3)) {
                    return new RoomOpenHelper.ValidationResult(false, "CloudKeyValue(com.heytap.cloudkit.libcommon.db.kv.CloudKeyValue).\n Expected:\n" + tableInfo3 + "\n Found:\n" + tableInfoA3);
                }
                HashMap map4 = new HashMap(7);
                // Key position 1 of the composite key. number below is position 2, which mirrors
                // PRIMARY KEY(file_task_id, number), so one row exists per number within a file
                // task.
                map4.put("file_task_id", new TableInfo.Column("file_task_id", "INTEGER", true, 1, null, 1));
                map4.put("size", new TableInfo.Column("size", "INTEGER", true, 0, null, 1));
                map4.put("number", new TableInfo.Column("number", "INTEGER", true, 2, null, 1));
                map4.put("chunk_size", new TableInfo.Column("chunk_size", "INTEGER", true, 0, null, 1));
                map4.put("status", new TableInfo.Column("status", "INTEGER", true, 0, "0", 1));
                map4.put("error_code", new TableInfo.Column("error_code", "INTEGER", true, 0, "0", 1));
                map4.put("error_msg", new TableInfo.Column("error_msg", "TEXT", false, 0, "''", 1));
                HashSet hashSet7 = new HashSet(0);
                HashSet hashSet8 = new HashSet(0);
                TableInfo tableInfo4 = new TableInfo("CloudSliceFile", map4, hashSet7, hashSet8);
                TableInfo tableInfoA4 = TableInfo.read(keyMoveViewModel, "CloudSliceFile");
                if (!tableInfo4.equals(tableInfoA4)) {
                    return new RoomOpenHelper.ValidationResult(false, "CloudSliceFile(com.heytap.cloudkit.libcommon.db.io.CloudSliceFile).\n Expected:\n" + tableInfo4 + "\n Found:\n" + tableInfoA4);
                }
                HashMap map5 = new HashMap(6);
                map5.put("_key", new TableInfo.Column("_key", "TEXT", true, 1, null, 1));
                map5.put("transfer_type", new TableInfo.Column("transfer_type", "INTEGER", true, 0, null, 1));
                map5.put("file_size", new TableInfo.Column("file_size", "INTEGER", true, 0, "0", 1));
                map5.put("data", new TableInfo.Column("data", "INTEGER", true, 0, null, 1));
                map5.put("success_count", new TableInfo.Column("success_count", "INTEGER", true, 0, null, 1));
                map5.put("fail_count", new TableInfo.Column("fail_count", "INTEGER", true, 0, null, 1));
                HashSet hashSet9 = new HashSet(0);
                HashSet hashSet10 = new HashSet(0);
                TableInfo tableInfo5 = new TableInfo("CloudTransferRecordEntity", map5, hashSet9, hashSet10);
                TableInfo tableInfoA5 = TableInfo.read(keyMoveViewModel, "CloudTransferRecordEntity");
                if (!tableInfo5.equals(tableInfoA5)) {
                    return new RoomOpenHelper.ValidationResult(false, "CloudTransferRecordEntity(com.heytap.cloudkit.libcommon.db.io.CloudTransferRecordEntity).\n Expected:\n" + tableInfo5 + "\n Found:\n" + tableInfoA5);
                }
                HashMap map6 = new HashMap(3);
                map6.put("track_id", new TableInfo.Column("track_id", "INTEGER", true, 1, null, 1));
                // The only column checked with both not-null false and no default, matching the
                // bare TEXT in the CREATE statement.
                map6.put("track_content", new TableInfo.Column("track_content", "TEXT", false, 0, null, 1));
                map6.put("track_type", new TableInfo.Column("track_type", "INTEGER", true, 0, null, 1));
                HashSet hashSet11 = new HashSet(0);
                HashSet hashSet12 = new HashSet(0);
                TableInfo tableInfo6 = new TableInfo("CloudTrackEntity", map6, hashSet11, hashSet12);
                TableInfo tableInfoA6 = TableInfo.read(keyMoveViewModel, "CloudTrackEntity");
                // The last check is inverted: a match here means all six tables passed, so this is
                // the only path that reports success.
                if (tableInfo6.equals(tableInfoA6)) {
                    return new RoomOpenHelper.ValidationResult(true, null);
                }
                return new RoomOpenHelper.ValidationResult(false, "CloudTrackEntity(com.heytap.cloudkit.libcommon.db.track.CloudTrackEntity).\n Expected:\n" + tableInfo6 + "\n Found:\n" + tableInfoA6);
            }
        }, "3e0a4a988fcaca9080953e0a52af299a", "be413e246b0da32368c1837ba92b47c6");
        // The delegate-backed RoomOpenHelper is wrapped in a helper configuration together with
        // values from config. That configuration is passed to config.sqliteOpenHelperFactory, which builds the returned
        // helper.
        SupportSQLiteOpenHelper.Configuration helperConfiguration = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(roomOpenHelper).build();
        // The factory comes from the Room configuration, so the concrete SQLite helper is chosen
        // by whoever built the database, not here.
        return config.sqliteOpenHelperFactory.create(helperConfiguration);
    }

    @Override
    public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // Keys are the six DAO interfaces. Each value comes from a static method on the matching
        // implementation class, and Room checks these lists against the converters supplied at
        // build time.
        HashMap<Class<?>, List<Class<?>>> map = new HashMap<>();
        map.put(CloudSliceRuleDao.class, CloudSliceRuleDaoImpl.emptyList());
        map.put(TrackDao.class, TrackDaoImpl.emptyTrackList());
        map.put(CloudKeyValueDao.class, CloudKeyValueDaoImpl3.emptyList());
        map.put(CalraDexFileRoomDao.class, CalraDexFileDao_Impl.emptyList());
        map.put(CloudSliceDao.class, CloudSliceDaoAltImpl.emptyList());
        map.put(TransferRecordDao.class, TransferRecordDaoImplB.emptyList());
        return map;
    }

    /**
     * Lazy initialisation with a double check: the volatile read returns at once once the field is
     * set, and the lock is taken only while it is still null.
     */
    @Override
    public CalraDexFileRoomDao getIoFileDao() {
        // Returns CalraDexFileDao_Impl; the slice-rule DAO is served by getIoFileDao2.
        CalraDexFileRoomDao calraDexFileRoomDao;
        // Fast path. Because the field is volatile, a non-null value seen here is a fully
        // constructed instance published by the thread that created it.
        if (this.sliceRuleDao != null) {
            return this.sliceRuleDao;
        }
        synchronized (this) {
            // Checked again under the lock, because another thread may have created the DAO
            // between the first check and entering the block. Without this, two threads racing on
            // the first call would each build an instance, and one caller would keep a different
            // object from the cached one.
            if (this.sliceRuleDao == null) {
                this.sliceRuleDao = new CalraDexFileDao_Impl(this);
            }
            // Read inside the lock so the value returned is the one now stored, whichever thread
            // created it.
            calraDexFileRoomDao = this.sliceRuleDao;
        }
        return calraDexFileRoomDao;
    }

    @Override
    public CloudKeyValueDao getShareDao() {
        CloudKeyValueDao cloudKeyValueDao;
        // Same double-checked pattern as getIoFileDao, caching a CloudKeyValueDaoImpl3.
        if (this.transferRecordDao != null) {
            return this.transferRecordDao;
        }
        synchronized (this) {
            if (this.transferRecordDao == null) {
                this.transferRecordDao = new CloudKeyValueDaoImpl3(this);
            }
            cloudKeyValueDao = this.transferRecordDao;
        }
        return cloudKeyValueDao;
    }

    @Override
    public CloudSliceDao getSliceDao() {
        CloudSliceDao cloudSliceDao;
        // Same double-checked pattern, caching a CloudSliceDaoAltImpl.
        if (this.trackDao != null) {
            return this.trackDao;
        }
        synchronized (this) {
            if (this.trackDao == null) {
                this.trackDao = new CloudSliceDaoAltImpl(this);
            }
            cloudSliceDao = this.trackDao;
        }
        return cloudSliceDao;
    }

    @Override
    public TransferRecordDao getSettingsDao() {
        TransferRecordDao transferRecordDao;
        // Same double-checked pattern, caching a TransferRecordDaoImplB.
        if (this.sliceFileDao != null) {
            return this.sliceFileDao;
        }
        synchronized (this) {
            if (this.sliceFileDao == null) {
                this.sliceFileDao = new TransferRecordDaoImplB(this);
            }
            transferRecordDao = this.sliceFileDao;
        }
        return transferRecordDao;
    }

    @Override
    public CloudSliceRuleDao getIoFileDao2() {
        CloudSliceRuleDao cloudSliceRuleDao;
        // Same double-checked pattern, caching a CloudSliceRuleDaoImpl in the field named
        // ioFileDao.
        if (this.ioFileDao != null) {
            return this.ioFileDao;
        }
        synchronized (this) {
            if (this.ioFileDao == null) {
                this.ioFileDao = new CloudSliceRuleDaoImpl(this);
            }
            cloudSliceRuleDao = this.ioFileDao;
        }
        return cloudSliceRuleDao;
    }

    @Override
    public TrackDao getAccessRecordDao() {
        TrackDao trackDao;
        // Same double-checked pattern, caching a TrackDaoImpl in the field named keyValueDao.
        if (this.keyValueDao != null) {
            return this.keyValueDao;
        }
        synchronized (this) {
            if (this.keyValueDao == null) {
                this.keyValueDao = new TrackDaoImpl(this);
            }
            trackDao = this.keyValueDao;
        }
        return trackDao;
    }
}
