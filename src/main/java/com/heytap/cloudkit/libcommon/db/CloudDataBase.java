/*
 * Provides the app's Room databases, keeping one cached instance per CloudDataBaseType.
 * getInstance builds each instance on first use through build, which registers that type's
 * migration objects and then enables destructive fallback. Each migration object logs its step and
 * calls a static helper that runs ALTER TABLE statements on CalraDexFile, catching SQLiteException
 * so that a failed statement is logged instead of aborting the upgrade. getSyncDao wraps the
 * instance's dataBaseType in a CalraDexFileDaoImpl, so it depends on getInstance having set that
 * field first.
 */
package com.heytap.cloudkit.libcommon.db;

import android.database.sqlite.SQLiteException;
import android.util.Log;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.heytap.cloudkit.libsync.service.CloudDataType;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import cloudcontext.CloudAppContext;
import app.calradex.db.CalraDexFileDaoImpl;
import app.calradex.db.CalraDexFileRoomDao;
import app.cloud.CloudKeyValueDao;
import dao.SortUtil;
import app.calradex.db.TransferRecordDao;
import app.logging.Logger2;
import androidx.room.migration.Migration;
import app.calradex.db.CloudSliceDao;
import androidx.sqlite.db.SupportSQLiteDatabase;

public abstract class CloudDataBase extends RoomDatabase {
    private static final String TAG = "CloudDataBase";
    /**
     * Holds one database per type; only getInstance adds entries, so repeated calls for the same
     * type return the same object.
     */
    private static final Map<CloudDataBaseType, CloudDataBase> instances = new ConcurrentHashMap<>();
    /**
     * Assigned by getInstance after build returns and before the instance is put in the map; it
     * stays null on an instance obtained directly from build.
     */
    private CloudDataBaseType dataBaseType;
    /**
     * Volatile so that a thread reading a non-null value in the double-checked getSyncDao sees a
     * fully constructed object.
     */
    private volatile SortUtil syncDao = null;

    public abstract CalraDexFileRoomDao getIoFileDao();
    public abstract CloudSliceDao getSliceDao();
    public abstract TransferRecordDao getSettingsDao();
    public abstract CloudKeyValueDao getShareDao();

    public SortUtil getSyncDao() {
        if (this.syncDao == null) {
            // Locks on the class object, which all database instances share, so first-time
            // creation for different types runs one at a time; later calls skip the lock.
            synchronized (CloudDataBase.class) {
                if (this.syncDao == null) {
                    // Passes this instance's dataBaseType, which is null if the instance did not
                    // come from getInstance.
                    this.syncDao = new CalraDexFileDaoImpl(this.dataBaseType);
                }
            }
        }
        return this.syncDao;
    }

    /**
     * Version-step wrappers that the migration objects call, so each public and private pair runs
     * the same SQL.
     */
    public static void migrate1To2(SupportSQLiteDatabase db) {
        migrateCalraDexFile1To2(db);
    }

    public static void migrate2To3(SupportSQLiteDatabase db) {
        migrateCalraDexFile2To3(db);
    }

    public static void migrate3To4(SupportSQLiteDatabase db) {
        migrateCalraDexFile3To4(db);
    }

    /**
     * Room selects migrations by their start and end versions, so a database at version 1 opened
     * at version 4 would run 1→2, 2→3 and 3→4 in that order.
     */
    private static final Migration publicMigration1To2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            Logger2.info(CloudDataBase.TAG, "PUBLIC_DB_1_MIGRATION_2 migrate");
            CloudDataBase.migrate1To2(database);
        }
    };

    private static final Migration privateMigration1To2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            Logger2.info(CloudDataBase.TAG, "PRIVATE_DB_1_MIGRATION_2 migrate");
            CloudDataBase.migrate1To2(database);
        }
    };

    private static final Migration publicMigration2To3 = new Migration(2, 3) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            Logger2.info(CloudDataBase.TAG, "PUBLIC_DB_2_MIGRATION_3 migrate");
            CloudDataBase.migrate2To3(database);
        }
    };

    private static final Migration privateMigration2To3 = new Migration(2, 3) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            Logger2.info(CloudDataBase.TAG, "PRIVATE_DB_2_MIGRATION_3 migrate");
            CloudDataBase.migrate2To3(database);
        }
    };
    private static final Migration publicMigration3To4 = new Migration(3, 4) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            Logger2.info(CloudDataBase.TAG, "PUBLIC_DB_3_MIGRATION_4 migrate");
            CloudDataBase.migrate3To4(database);
        }
    };
    private static final Migration privateMigration3To4 = new Migration(3, 4) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            Logger2.info(CloudDataBase.TAG, "PRIVATE_DB_3_MIGRATION_4 migrate");
            CloudDataBase.migrate3To4(database);
        }
    };

    private static final Migration shareMigration1To2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            Logger2.info(CloudDataBase.TAG, "SHARE_DB_1_MIGRATION_2 migrate");
            CloudDataBase.migrate3To4(database);
        }
    };

    /**
     * The database class and file name both come from the type, so each type has its own file and
     * schema.
     */
    public static CloudDataBase build(CloudDataBaseType type) {
        RoomDatabase.Builder builder = Room.databaseBuilder(
                CloudAppContext.getAppContext(),
                type.cloudDataBaseClass,
                type.getDbName()
        );
        // A type not matched here registers no migrations, so any upgrade for it falls through to
        // the destructive fallback below.
        switch (type) {
            case PUBLIC:
                Log.i(TAG, "build PUBLIC addMigrations " + type.getDbName());
                builder.addMigrations(publicMigration1To2);
                builder.addMigrations(publicMigration2To3);
                builder.addMigrations(publicMigration3To4);
                break;
            case PRIVATE:
                Logger2.info(TAG, "build PRIVATE addMigrations " + type.getDbName());
                builder.addMigrations(privateMigration1To2);
                builder.addMigrations(privateMigration2To3);
                builder.addMigrations(privateMigration3To4);
                break;
            case SHARE:
                Logger2.info(TAG, "build SHARE addMigrations " + type.getDbName());
                builder.addMigrations(shareMigration1To2);
                break;
            default:
                break;
        }
        // If no registered chain reaches the target version, Room drops and recreates every table,
        // so all stored rows are lost.
        builder.fallbackToDestructiveMigration();
        return (CloudDataBase) builder.build();
    }

    public static CloudDataBase getInstance(CloudDataBaseType type) {
        // Lock-free fast path; ConcurrentHashMap reads are safe without the lock.
        CloudDataBase instance = instances.get(type);
        if (instance == null) {
            synchronized (instances) {
                // Re-read under the lock so that two threads that both saw null do not each build
                // a database for the same type.
                instance = instances.get(type);
                if (instance == null) {
                    instance = build(type);
                    // Set before put, so any thread that gets the instance from the map also sees
                    // the type.
                    instance.dataBaseType = type;
                    instances.put(type, instance);
                }
            }
        }
        return instance;
    }

    /**
     * Converts the sync data type to its database type and then uses the same cached lookup.
     */
    public static CloudDataBase getInstanceByDataType(CloudDataType type) {
        return getInstance(CloudDataBaseType.getCloudDataBaseType(type));
    }

    public static void migrateCalraDexFile3To4(SupportSQLiteDatabase db) {
        // Existing rows receive '' for user_route.
        String sql = "ALTER TABLE `CalraDexFile` ADD COLUMN `user_route` TEXT DEFAULT ''";
        try {
            db.execSQL(sql);
        } catch (SQLiteException e) {
            String message = e.getMessage();
            Logger2.error(TAG, "migrateCalraDexFile_3_4 e:" + message);
        }
    }

    /**
     * Adds the non-null ignore_space_logic column with default 0, so existing rows read as 0. If
     * the ALTER fails, the CalraDexFile table is rebuilt instead of the error escaping the
     * migration.
     */
    public static void migrateCalraDexFile1To2(SupportSQLiteDatabase db) {
        String alterTableSql = "ALTER TABLE CalraDexFile  ADD COLUMN ignore_space_logic INTEGER NOT NULL DEFAULT 0";
        try {
            db.execSQL(alterTableSql);
        } catch (SQLiteException e) {
            String message = e.getMessage();
            Logger2.error(TAG, "migrateCalraDexFile_1_2 e:" + message);
            // Column could not be added; rebuild the table with the current schema
            recreateCalraDexFileTable(db);
        }
    }

    /**
     * Each statement has its own try block. If an ALTER throws, for example because the column
     * already exists, the error is logged and the remaining statements still run.
     */
    public static void migrateCalraDexFile2To3(SupportSQLiteDatabase db) {
        String alterTableSql1 = "ALTER TABLE `CalraDexFile` ADD COLUMN `server_md5` TEXT DEFAULT ''";
        // SQLite will only add a NOT NULL column that has a non-null default, which is why these
        // two integer columns carry DEFAULT 0 and existing rows read as 0.
        String alterTableSql2 = "ALTER TABLE `CalraDexFile` ADD COLUMN `sub_download_type` INTEGER NOT NULL DEFAULT 0";
        String alterTableSql3 = "ALTER TABLE `CalraDexFile` ADD COLUMN `download_support_range` INTEGER NOT NULL DEFAULT 0";
        for (String sql : new String[]{alterTableSql1, alterTableSql2, alterTableSql3}) {
            try {
                db.execSQL(sql);
            } catch (SQLiteException e) {
                String message = e.getMessage();
                Logger2.error(TAG, "migrateCalraDexFile_2_3 e:" + message);
            }
        }
    }

    /**
     * Drops the table and creates it again, so every existing row is lost. The new schema already
     * includes ignore_space_logic but not server_md5, sub_download_type, download_support_range or
     * user_route, so the 2→3 and 3→4 steps still have columns to add afterwards.
     */
    public static void recreateCalraDexFileTable(SupportSQLiteDatabase db) {
        String deleteTableSql = "DROP TABLE IF EXISTS CalraDexFile";
        String createTableSql = "CREATE TABLE `CalraDexFile` (`record_id` TEXT DEFAULT '', `module` TEXT DEFAULT '', `zone` TEXT DEFAULT '', `type` INTEGER NOT NULL, `file_uri` TEXT DEFAULT '', `md5` TEXT DEFAULT '', `cloud_id` TEXT DEFAULT '', `file_path` TEXT DEFAULT '', `share_info` TEXT DEFAULT '', `cache_uri` TEXT DEFAULT '', `thumb_info` TEXT DEFAULT '', `priority` INTEGER NOT NULL DEFAULT 0, `extra` TEXT DEFAULT '', `server_extra` TEXT DEFAULT '', `check_payload` TEXT DEFAULT '', `limit_type` INTEGER NOT NULL DEFAULT 0, `_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `file_size` INTEGER NOT NULL, `status` INTEGER NOT NULL, `slice_rule_id` TEXT DEFAULT '', `space_id` TEXT DEFAULT '', `io_url` TEXT DEFAULT '', `complete_url` TEXT DEFAULT '', `error_code` INTEGER NOT NULL, `sub_error_code` INTEGER NOT NULL, `error_msg` TEXT DEFAULT '', `update_time` INTEGER NOT NULL DEFAULT 0, `ignore_space_logic` INTEGER NOT NULL DEFAULT 0)";
        // Both statements share one try block, so an exception from either is logged and the
        // method returns normally.
        try {
            db.execSQL(deleteTableSql);
            db.execSQL(createTableSql);
        } catch (SQLiteException e) {
            String message = e.getMessage();
            Logger2.error(TAG, "reCreateTable e:" + message);
        }
    }
}
