/*
 * Defines the app's Room database at schema version 8 and hands out one shared instance per
 * process. getDatabase builds it lazily with a create callback and the chain of migrations from
 * version 1 to 8. A new database skips the migrations and gets its default labels from
 * CreateCallback, while an upgraded one gets them when it crosses version 3. Both paths share
 * insertDefaultLabels and insertLabelMappings: the first, pinned label receives every path from
 * the old favorites store, which is then emptied.
 */
package com.oplus.filemanager.room

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import app.base.BaseFileBean
import app.shortcut.ShortcutFolderRecycleDao
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.MyApplication
import com.velvatra.common.helper.FileTypeHelper
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.MediaDurationUtil
import com.oplus.filemanager.interfaze.selronor.ISelroNor
import app.collect.time.FavoriteFileStore
import app.filelabel.FileLabelDao
import app.data.repo.FileRecordRepository
import app.filelabel.FileLabelPathDao
import app.opentime.FileTimeDao
import app.preview.PreviewDataDao
import app.recentfiles.RecentFileDao
import app.history.SearchHistoryDao
import app.db.entity.DriveFileEntity
import app.db.entity.FileLabelEntity
import app.db.entity.FileLabelMappingEntity
import app.db.entity.FileLabelMappingRecycleEntity
import app.db.entity.FileTimeDataEntity
import app.db.entity.PreviewDataEntity
import app.db.entity.RecentFilesEntity
import app.db.entity.SearchFilterEntity
import app.db.entity.SearchHistoryEntity
import app.db.entity.ThirdAppFileDataEntity
import com.oplus.filemanager.room.model.ShortcutFolderEntity
import com.oplus.filemanager.room.model.ShortcutFolderRecycleEntity
import app.drive.FileDao
import app.shortcut.ShortcutFolderDao
import app.filelabel.TagDao
import data.PathFileWrapper

/**
 * Room checks the migrated schema against these entities after an upgrade, so each listed entity
 * has to match a table that the migrations create. exportSchema is off, so no schema JSON is
 * written at build time.
 */
@Database(
    entities = [RecentFilesEntity::class,
        SearchHistoryEntity::class,
        SearchFilterEntity::class,
        DriveFileEntity::class,
        FileTimeDataEntity::class,
        FileLabelEntity::class,
        FileLabelMappingEntity::class,
        FileLabelMappingRecycleEntity::class,
        PreviewDataEntity::class,
        ThirdAppFileDataEntity::class,
        ShortcutFolderEntity::class,
        ShortcutFolderRecycleEntity::class, ],
    version = AppDatabase.AppVersion.DATABASE_VERSION_8, // My Database version
    exportSchema = false
)
/**
 * Room generates this class and every abstract DAO accessor below. The return types, not the
 * method names, decide which DAO each accessor hands back.
 */
abstract class AppDatabase : RoomDatabase() {
    abstract fun appSearchDao(): FileRecordRepository
    abstract fun searchHistoryDao(): FileDao
    abstract fun driveFileDao(): TagDao
    abstract fun fileOpenRecordDao(): ShortcutFolderDao
    abstract fun fileLabelDao(): FileLabelDao
    abstract fun labelPathDao(): FileLabelPathDao
    abstract fun previewDataDao(): FileTimeDao
    abstract fun previewDao(): PreviewDataDao
    abstract fun collectDao(): ShortcutFolderRecycleDao
    abstract fun recentFilesDao(): SearchHistoryDao
    abstract fun fileLabelMappingDao(): RecentFileDao

    companion object {
        const val TAG = "AppDatabase"

        @Volatile
        private var instance: AppDatabase? = null

        /**
         * Double-checked locking: the fast path returns the cached instance without taking the
         * lock. The second null check inside synchronized stops two threads that both saw null
         * from each building a database.
         */
        fun getDatabase(context: Context): AppDatabase {
            return instance ?: synchronized(this) {
                // Only the application context is passed on, so the process-wide singleton never
                // holds an Activity or other shorter-lived context.
                instance ?: buildDatabase(context.applicationContext).also {
                    instance = it
                }
            }
        }

        /**
         * Room runs the registered migrations in sequence from the stored version up to 8. A
         * database at version 3, for example, goes through 3_4, 4_5, 5_6, 6_7 and 7_8. There is no
         * destructive fallback, so Room throws on first open when the stored version has no
         * registered path to 8.
         */
        private fun buildDatabase(context: Context): AppDatabase {
            return Room.databaseBuilder(context, AppDatabase::class.java, "internal_filemanager.db")
                .addCallback(CreateCallback()).addMigrations(MIGRATION_1_2)
                .addMigrations(MIGRATION_2_3)
                .addMigrations(MIGRATION_3_4)
                .addMigrations(MIGRATION_4_5)
                .addMigrations(MIGRATION_5_6)
                .addMigrations(MIGRATION_6_7)
                .addMigrations(MIGRATION_7_8)
                .build()
        }

        private val MIGRATION_0_1 = object : Migration(0, 1) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("CREATE TABLE IF NOT EXISTS  search_history (_id INTEGER PRIMARY KEY AUTOINCREMENT,search_content TEXT UNIQUE,search_time INTEGER,extend TEXT)")
                database.execSQL("CREATE TABLE IF NOT EXISTS  search_filter (_id INTEGER PRIMARY KEY AUTOINCREMENT,filter_id INTEGER UNIQUE,filter_value INTEGER,filter_desc VARCHAR,extend TEXT)")
            }
        }

        /**
         * Adds recent_files. IF NOT EXISTS leaves a table that is already present untouched
         * instead of failing the step.
         */
        private val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                val table = "CREATE TABLE IF NOT EXISTS  recent_files (id INTEGER PRIMARY KEY AUTOINCREMENT,absolute_path TEXT,relative_path TEXT,another_name TEXT,display_name TEXT,last_modified TEXT,parent_date TEXT,size TEXT,type INTEGER,volume_name TEXT)"
                database.execSQL(table)
            }
        }

        /**
         * Creates the label table and both mapping tables before seeding, because
         * insertDefaultLabels writes into file_label and file_label_mapping. The ON DELETE CASCADE
         * foreign keys remove a label's mapping rows when that label is deleted, but SQLite
         * enforces this only while foreign key checks are on for the connection.
         */
        private val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("CREATE TABLE IF NOT EXISTS file_label (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, name TEXT NOT NULL, view_count INTEGER NOT NULL, use_count INTEGER NOT NULL, pin_timestamp INTEGER NOT NULL, temp1 TEXT, temp2 TEXT, last_used_time INTEGER NOT NULL);")
                database.execSQL("CREATE TABLE IF NOT EXISTS file_label_mapping (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, label_id INTEGER NOT NULL, file_path TEXT NOT NULL, local_type INTEGER NOT NULL, mime_type TEXT NOT NULL, media_duration INTEGER NOT NULL, timestamp INTEGER NOT NULL, visible INTEGER NOT NULL, temp1 TEXT, temp2 TEXT, FOREIGN KEY(label_id) REFERENCES file_label(_id) ON UPDATE NO ACTION ON DELETE CASCADE);")
                database.execSQL("CREATE TABLE IF NOT EXISTS file_label_mapping_recycle (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, label_id INTEGER NOT NULL, file_path TEXT NOT NULL, local_type INTEGER NOT NULL, mime_type TEXT NOT NULL, media_duration INTEGER NOT NULL, timestamp INTEGER NOT NULL, delete_file_path TEXT NOT NULL, visible INTEGER NOT NULL, temp1 TEXT , temp2 TEXT, FOREIGN KEY(label_id) REFERENCES file_label(_id) ON UPDATE NO ACTION ON DELETE CASCADE);")
                // Databases upgraded across version 3 get their default labels and migrated
                // favorites here, because CreateCallback only fires on a database created from
                // scratch.
                insertDefaultLabels(database)
            }
        }

        private val MIGRATION_3_4 = object : Migration(3, 4) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("CREATE TABLE IF NOT EXISTS preview_data (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, file_path TEXT NOT NULL, task_Id TEXT, status INTEGER NOT NULL, error_code INTEGER NOT NULL, upload_progress INTEGER NOT NULL, convert_progress INTEGER NOT NULL, convert_url TEXT, convert_map TEXT, converted_time INTEGER, download_progress INTEGER NOT NULL, save_path TEXT, temp1 TEXT, temp2 TEXT);")
            }
        }
        private val MIGRATION_4_5 = object : Migration(4, 5) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // The SQL comes from the injected ISelroNor. When no factory is injected or
                // fileTag is null, this step runs no statement and still counts as done.
                val fileSqlString = Injector.injectFactory<ISelroNor>()?.fileTag
                fileSqlString?.apply {
                    database.execSQL(fileSqlString)
                }
            }
        }

        private val MIGRATION_5_6 = object : Migration(5, 6) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("CREATE TABLE IF NOT EXISTS drive_file (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, name TEXT NOT NULL, size INTEGER NOT NULL,uri TEXT NOT NULL, type TEXT NOT NULL, mimeType TEXT, createTime INTEGER NOT NULL, lastModifyTime INTEGER NOT NULL, lastBrowserTime INTEGER NOT NULL, fileId TEXT NOT NULL, parentId TEXT NOT NULL, openType INTEGER NOT NULL, source TEXT NOT NULL);")
            }
        }

        private val MIGRATION_6_7 = object : Migration(6, 7) {
            override fun migrate(database: SupportSQLiteDatabase) {
                val createTableSql = "CREATE TABLE IF NOT EXISTS third_app_file_data (_id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT NOT NULL, size INTEGER, uid TEXT, package TEXT NOT NULL, pkg_version TEXT, source_type INTEGER NOT NULL, source_name TEXT NOT NULL, source_activity TEXT NOT NULL, preview_activity TEXT NOT NULL, file_time INTEGER, detect_time INTEGER NOT NULL, meta_data TEXT NOT NULL, index_checksum INTEGER NOT NULL, identification TEXT, parse_version INTEGER NOT NULL);"
                // The unique index is created after the table it needs. With it in place, a second
                // row with the same name, package and source_name fails as a constraint violation
                // instead of being stored as a duplicate.
                val createIndexString = "CREATE UNIQUE INDEX index_name_sourcename_package ON third_app_file_data (name, package, source_name)"
                FileLogger.info(TAG,"AppDatabase migrate 6_7, createTableSql string $createTableSql, createIndexString $createIndexString")
                database.execSQL(createTableSql)
                database.execSQL(createIndexString)
            }
        }

        private val MIGRATION_7_8 = object : Migration(7, 8) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // In the recycle table delete_file_path may be null, while file_path, local_type
                // and mime_type are NOT NULL.
                val createShortcutFolderTableSql = "CREATE TABLE IF NOT EXISTS shortcut_folder (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, name TEXT NOT NULL, path TEXT NOT NULL, open_count INTEGER NOT NULL, open_time INTEGER NOT NULL, modify_time INTEGER NOT NULL, temp1 TEXT, temp2 TEXT);"
                val createShortcutFolderMappingRecycleTableSql = "CREATE TABLE IF NOT EXISTS shortcut_folder_mapping_recycle (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, file_path TEXT NOT NULL, delete_file_path TEXT, local_type INTEGER NOT NULL, mime_type TEXT NOT NULL, temp1 TEXT, temp2 TEXT);"
                database.execSQL(createShortcutFolderTableSql)
                database.execSQL(createShortcutFolderMappingRecycleTableSql)
                FileLogger.debug(TAG,"migration 7_8 shortcut_folder table: $createShortcutFolderTableSql" +
                        " \nshortcut_folder_mapping_recycle table: $createShortcutFolderMappingRecycleTableSql")
            }
        }

        /**
         * Seeds four label rows whose names come from the application resources. They are stored
         * in the language active when this runs and keep that text if the locale later changes.
         */
        private fun insertDefaultLabels(db: SupportSQLiteDatabase) {
            val defaultLabels = listOf(
                MyApplication.getAppContext().resources.getString(FileManagerStringIds.default_label_important),
                MyApplication.getAppContext().resources.getString(FileManagerStringIds.default_label_work),
                MyApplication.getAppContext().resources.getString(FileManagerStringIds.default_label_study),
                MyApplication.getAppContext().resources.getString(FileManagerStringIds.default_label_life)
            )
            // Stays 0 if the first insert returns -1, and the mappings are then written with label
            // id 0.
            var firstPinId = 0L
            defaultLabels.forEachIndexed { index, labelName ->
                val values = ContentValues().apply {
                    put("name", labelName)
                    put("view_count", 0)
                    put("use_count", 0)
                    // Only the first label gets a pin time. The millis are put as text, and the
                    // INTEGER affinity of pin_timestamp stores numeric text as an integer, so e.g.
                    // "123" is stored as 123; the other three labels get 0.
                    put("pin_timestamp", if (index == 0) System.currentTimeMillis().toString() else "0")
                    put("last_used_time", 0)
                }
                // CONFLICT_REPLACE only acts on a key clash. With an autoincrement _id and no
                // unique name column, each call adds a new row, so in a new database the four
                // labels get ids 1 to 4.
                val id = db.insert("file_label", SQLiteDatabase.CONFLICT_REPLACE, values)
                if (index == 0 && id != -1L) {
                    firstPinId = id
                }
            }
            // Every migrated favorite is attached to the first, pinned label.
            insertLabelMappings(db, firstPinId)
        }

        /**
         * Copies each path from the favorites store into file_label_mapping under labelId, then
         * empties the store.
         */
        private fun insertLabelMappings(db: SupportSQLiteDatabase, labelId: Long) {
            val favoriteFileStore = FavoriteFileStore()
            // A null list returns here before clearFavorites, so the store keeps its contents. An
            // empty list inserts nothing and still clears the store.
            val fileLabels = favoriteFileStore.loadFavorites() ?: return
            fileLabels.forEach {
                val values = ContentValues().apply {
                    // A null path gets no PathFileWrapper; it is stored with an empty file_path
                    // and local_type 1.
                    val localType = if (it != null) PathFileWrapper(it).localType else null
                    val mimeType = FileTypeHelper.getMimeType(it)
                    put("label_id", labelId)
                    put("file_path", it ?: "")
                    put("local_type", localType ?: 1)
                    put("mime_type", mimeType)
                    val baseFileBean = BaseFileBean().apply {
                        // Falls back to local type 1 for the duration lookup when the path is
                        // null. The stored local_type column uses the same fallback.
                        this.localType = localType ?: 1
                        this.path = it
                    }
                    // The duration is looked up through a BaseFileBean that carries the same path
                    // and local type as the row being written.
                    put("media_duration", MediaDurationUtil.getDuration(baseFileBean))
                    put("timestamp", System.currentTimeMillis())
                    put("visible", 0)
                }
                db.insert("file_label_mapping", SQLiteDatabase.CONFLICT_REPLACE, values)
            }
            // Runs only after the loop, so an exception from any insert leaves the favorites in
            // the store.
            favoriteFileStore.clearFavorites()
        }

        /**
         * Room calls onCreate only when it creates the database from scratch, after creating its
         * own tables, so file_label and file_label_mapping already exist when insertDefaultLabels
         * runs.
         */
        class CreateCallback : Callback() {
            override fun onCreate(db: SupportSQLiteDatabase) {
                super.onCreate(db)
                insertDefaultLabels(db)
            }
        }
    }

    object AppVersion {
        const val DATABASE_VERSION_7 = 7
        const val DATABASE_VERSION_8 = 8
    }
}
