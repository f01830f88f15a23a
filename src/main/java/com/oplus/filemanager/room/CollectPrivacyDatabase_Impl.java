/*
 * Room database implementation for a single `collect_privacy` table. `createOpenHelper` wires a
 * schema-version-1 delegate that creates, drops, opens and validates that table, and forwards
 * lifecycle events to every callback in `mCallbacks`. `getPrivacyDao` lazily builds one DAO bound
 * to this database and reuses it afterwards. `clearAllTables` deletes all rows inside a
 * transaction, then checkpoints the write-ahead log and vacuums the file. The invalidation tracker
 * watches the same table name, so observers are notified when it changes.
 */
package com.oplus.filemanager.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;

import collect.privacy.dao.CollectPrivacyDao;
import collect.privacy.dao.CollectPrivacyDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.room.migration.Migration;

public final class CollectPrivacyDatabase_Impl extends CollectPrivacyDatabase {
    /**
     * Volatile so that the unlocked null check in `getPrivacyDao` sees a fully constructed DAO
     * once another thread has assigned it under the lock.
     */
    public volatile CollectPrivacyDao collectPrivacyDao;

    @Override // androidx.room.RoomDatabase
    public InvalidationTracker createInvalidationTracker() {
        HashMap shadowTablesMap = new HashMap(0);
        HashMap viewTables = new HashMap(0);
        // Both maps are empty because the schema has no FTS shadow tables and no views, so the
        // tracker observes only `collect_privacy`.
        return new InvalidationTracker(this, shadowTablesMap, viewTables, "collect_privacy");
    }

    @Override // androidx.room.RoomDatabase
    public void clearAllTables() {
        // Room rejects this call on the main thread unless main-thread queries were allowed,
        // because the delete and VACUUM below can block.
        assertNotMainThread();
        SupportSQLiteDatabase _db = getOpenHelper().getWritableDatabase();
        try {
            beginTransaction();
            _db.execSQL("DELETE FROM `collect_privacy`");
            setTransactionSuccessful();
        } finally {
            endTransaction();
            // The checkpoint runs after `endTransaction` so the delete is folded from the
            // write-ahead log into the main file before compaction; the cursor is closed at once
            // because only the side effect matters.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM fails inside a transaction, so compaction is skipped when an outer
            // transaction is still open on this connection.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override // androidx.room.RoomDatabase
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // The 1 passed here is the schema version this delegate describes.
        RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override // androidx.room.RoomOpenHelper.Delegate
            public void createAllTables(SupportSQLiteDatabase _db) {
                // The columns, types and key here must match the expected `TableInfo` built in
                // `onValidateSchema`, otherwise validation fails on the next open.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `collect_privacy` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `category` TEXT, `content` TEXT, `time` INTEGER, `temp1` TEXT, `temp2` TEXT, `temp3` TEXT)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Row 42 stores the identity hash, which must stay equal to the first hash string
                // passed to the `RoomOpenHelper` constructor; on later opens Room compares the two
                // to detect a schema change.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '9af70dc9b6d42b25f9643d2eccf7e4ab')");
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Used for destructive migration; callbacks are told only after the table is gone,
                // so they see the empty schema.
                _db.execSQL("DROP TABLE IF EXISTS `collect_privacy`");
                if (CollectPrivacyDatabase_Impl.this.mCallbacks != null) {
                    int _size = CollectPrivacyDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ((RoomDatabase.Callback) CollectPrivacyDatabase_Impl.this.mCallbacks.get(_i)).onDestructiveMigration(_db);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onCreate(SupportSQLiteDatabase _db) {
                if (CollectPrivacyDatabase_Impl.this.mCallbacks != null) {
                    int _size = CollectPrivacyDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ((RoomDatabase.Callback) CollectPrivacyDatabase_Impl.this.mCallbacks.get(_i)).onCreate(_db);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onOpen(SupportSQLiteDatabase _db) {
                // `mDatabase` must be set before `internalInitInvalidationTracker` installs
                // tracking on this connection, and callbacks run last so they see tracking already
                // active.
                CollectPrivacyDatabase_Impl.this.mDatabase = _db;
                CollectPrivacyDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if (CollectPrivacyDatabase_Impl.this.mCallbacks != null) {
                    int _size = CollectPrivacyDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ((RoomDatabase.Callback) CollectPrivacyDatabase_Impl.this.mCallbacks.get(_i)).onOpen(_db);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                // Room drops FTS sync triggers before migration steps run so that they cannot fire
                // against tables being altered.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                HashMap<String, TableInfo.Column> _columnsCollectPrivacy = new HashMap<>(7);
                // The arguments are name, type, not-null flag, primary-key position, default value
                // and origin. `_id` is the only not-null column and the only key part, at position
                // 1; every other column has position 0.
                _columnsCollectPrivacy.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
                _columnsCollectPrivacy.put("category", new TableInfo.Column("category", "TEXT", false, 0, null, 1));
                _columnsCollectPrivacy.put("content", new TableInfo.Column("content", "TEXT", false, 0, null, 1));
                _columnsCollectPrivacy.put("time", new TableInfo.Column("time", "INTEGER", false, 0, null, 1));
                _columnsCollectPrivacy.put("temp1", new TableInfo.Column("temp1", "TEXT", false, 0, null, 1));
                _columnsCollectPrivacy.put("temp2", new TableInfo.Column("temp2", "TEXT", false, 0, null, 1));
                _columnsCollectPrivacy.put("temp3", new TableInfo.Column("temp3", "TEXT", false, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysCollectPrivacy = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesCollectPrivacy = new HashSet<>(0);
                TableInfo _infoCollectPrivacy = new TableInfo("collect_privacy", _columnsCollectPrivacy, _foreignKeysCollectPrivacy, _indicesCollectPrivacy);
                // Reads the table's actual shape from the open database. An unequal result returns
                // a failure carrying both descriptions, and that failure makes opening the
                // database fail.
                TableInfo _existingCollectPrivacy = TableInfo.read(_db, "collect_privacy");
                if (!_infoCollectPrivacy.equals(_existingCollectPrivacy)) {
                    return new RoomOpenHelper.ValidationResult(false, "collect_privacy(com.oplus.filemanager.room.model.CollectPrivacyEntity).\n Expected:\n" + _infoCollectPrivacy + "\n Found:\n" + _existingCollectPrivacy);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "9af70dc9b6d42b25f9643d2eccf7e4ab", "30f5931ab4ad5bb21c0dee4e0d4589e2");
        // The helper factory from the configuration opens the file named `config.name`, with
        // `_openCallback` handling create, upgrade and open.
        SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
        return config.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override // androidx.room.RoomDatabase
    public List<Migration> getAutoMigrations(Map autoMigrationsSpecsMap) {
        // No auto-migrations are declared, so this is an empty list and version changes rely on
        // whatever migrations the configuration supplies.
        return Arrays.asList(new Migration[0]);
    }

    @Override // androidx.room.RoomDatabase
    public Set getRequiredAutoMigrationSpecs() {
        return new HashSet();
    }

    @Override // androidx.room.RoomDatabase
    public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<>();
        // Maps the DAO class to the type converters it declares, so Room can check that each one
        // was supplied when the database is built.
        _typeConvertersMap.put(CollectPrivacyDao.class, CollectPrivacyDaoImpl.getRequiredConverters());
        return _typeConvertersMap;
    }

    @Override // com.oplus.filemanager.room.CollectPrivacyDatabase
    public CollectPrivacyDao getPrivacyDao() {
        CollectPrivacyDao collectPrivacyDao;
        // Fast path without locking. If two threads both see null, the second check inside the
        // lock ensures only one `CollectPrivacyDaoImpl` is created.
        if (this.collectPrivacyDao != null) {
            return this.collectPrivacyDao;
        }
        synchronized (this) {
            if (this.collectPrivacyDao == null) {
                this.collectPrivacyDao = new CollectPrivacyDaoImpl(this);
            }
            // Read into a local while still holding the lock, so the value returned is the
            // instance confirmed above.
            collectPrivacyDao = this.collectPrivacyDao;
        }
        return collectPrivacyDao;
    }
}
