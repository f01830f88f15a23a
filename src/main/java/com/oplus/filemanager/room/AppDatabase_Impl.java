/*
 * Concrete Room database over twelve tables: search history and filters, recent files, file labels
 * and their two mapping tables, preview data, file open times, drive files, third-app file data,
 * and shortcut folders with a recycle table. createOpenHelper wires a RoomOpenHelper delegate that
 * creates, drops, validates and opens the schema, and createInvalidationTracker registers the same
 * twelve table names so observers hear of writes. Each DAO getter builds its implementation on
 * first use and caches it in a volatile field under a lock on this instance, so all callers share
 * one DAO per database. The table list is repeated in createAllTables, dropAllTables,
 * onValidateSchema, createInvalidationTracker and clearAllTables, so adding or renaming a table
 * means editing all five and the identity hash together.
 */
package com.oplus.filemanager.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.drive.DriveFileDaoImpl;
import app.drive.FileDao;
import app.filelabel.FileLabelDao;
import app.filelabel.FileLabelDaoImpl;
import app.filelabel.FileLabelMappingDaoImpl;
import app.filelabel.FileLabelMappingDaoImpl2;
import app.filelabel.FileLabelPathDao;
import app.filelabel.TagDao;
import app.history.SearchHistoryDao;
import app.history.SearchHistoryDaoImpl;
import app.opentime.FileTimeDao;
import app.opentime.OpenTimeDaoImpl;
import app.preview.PreviewDataDao;
import app.preview.PreviewDataDaoImpl;
import app.recentfiles.RecentFileDao;
import app.recentfiles.RecentFileDaoImpl;
import app.data.repo.FileRecordRepository;
import app.data.repo.ThirdAppFileDao;
import app.shortcut.ShortcutFolderDao;
import app.shortcut.ShortcutFolderDaoImpl;
import app.shortcut.ShortcutFolderRecycleDao;
import app.shortcut.ShortcutFolderRecycleDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Supplies what Room's RoomDatabase base expects from a concrete database: the open helper, the
 * invalidation tracker, table clearing and the DAO accessors declared by AppDatabase. The
 * mCallbacks list, the mDatabase field and the transaction helpers used below all come from that
 * base.
 */
public final class AppDatabase_Impl extends AppDatabase {

    /**
     * Each field caches one DAO implementation. volatile lets the unlocked null check in a getter
     * see an instance fully built by another thread inside the synchronized block. Field names
     * don't follow their types; this one holds the RecentFileDaoImpl built by
     * fileLabelMappingDao().
     */
    public volatile RecentFileDao recentFilesDao;
    /**
     * Holds the SearchHistoryDaoImpl built by recentFilesDao().
     */
    public volatile SearchHistoryDao searchFilterDao;
    /**
     * Holds the FileLabelDaoImpl built by fileLabelDao().
     */
    public volatile FileLabelDao recentFilesDao_Impl;
    /**
     * Holds the FileLabelMappingDaoImpl built by driveFileDao(), typed as TagDao.
     */
    public volatile TagDao fileLabelDao;
    /**
     * Holds the FileLabelMappingDaoImpl2 built by labelPathDao(), typed as FileLabelPathDao.
     */
    public volatile FileLabelPathDao previewDataDao;
    /**
     * Holds the PreviewDataDaoImpl built by previewDao().
     */
    public volatile PreviewDataDao driveFileDao;
    /**
     * Holds the OpenTimeDaoImpl built by previewDataDao(), typed as FileTimeDao.
     */
    public volatile FileTimeDao selroNorDao;
    /**
     * Holds the DriveFileDaoImpl built by searchHistoryDao(), typed as FileDao.
     */
    public volatile FileDao driveFileDao2;
    /**
     * Holds the ThirdAppFileDao built by appSearchDao(), typed as FileRecordRepository.
     */
    public volatile FileRecordRepository thirdAppFileDao;
    /**
     * Holds the ShortcutFolderDaoImpl built by fileOpenRecordDao().
     */
    public volatile ShortcutFolderDao shortcutFolderDao;
    /**
     * Holds the ShortcutFolderRecycleDaoImpl built by collectDao().
     */
    public volatile ShortcutFolderRecycleDao shortcutFolderRecycleDao;

    /**
     * Builds the SQLite helper Room uses for every connection. The RoomOpenHelper below decides on
     * each open whether to create, migrate or only validate, and the factory from the
     * configuration turns it into the concrete helper.
     */
    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Version 8 is the schema version this delegate describes. RoomOpenHelper compares it with
        // the version stored in the file to choose between onCreate and the migration path, and
        // checks the result with onValidateSchema.
        RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(8) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS `search_history` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `search_content` TEXT, `search_time` INTEGER, `extend` TEXT)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `search_filter` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `filter_id` INTEGER, `filter_value` INTEGER, `filter_desc` TEXT, `extend` TEXT)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `recent_files` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `absolute_path` TEXT, `relative_path` TEXT, `another_name` TEXT, `display_name` TEXT, `last_modified` INTEGER, `parent_date` TEXT, `size` INTEGER, `type` INTEGER, `volume_name` TEXT)");
                // The _id key here is the parent key that file_label_mapping and
                // file_label_mapping_recycle reference with ON DELETE CASCADE.
                db.execSQL("CREATE TABLE IF NOT EXISTS `file_label` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `view_count` INTEGER NOT NULL, `use_count` INTEGER NOT NULL, `pin_timestamp` INTEGER NOT NULL, `last_used_time` INTEGER NOT NULL, `temp1` TEXT, `temp2` TEXT)");
                // With foreign keys switched on in onOpen, deleting the file_label row whose _id
                // is 5 also deletes every row here whose label_id is 5. A row whose label_id names
                // no existing label is rejected.
                db.execSQL("CREATE TABLE IF NOT EXISTS `file_label_mapping` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `label_id` INTEGER NOT NULL, `file_path` TEXT NOT NULL, `local_type` INTEGER NOT NULL, `mime_type` TEXT NOT NULL, `media_duration` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `visible` INTEGER NOT NULL, `temp1` TEXT, `temp2` TEXT, FOREIGN KEY(`label_id`) REFERENCES `file_label`(`_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
                // Same layout and cascade as file_label_mapping plus a NOT NULL delete_file_path,
                // so recycled mapping rows also disappear when their label is deleted.
                db.execSQL("CREATE TABLE IF NOT EXISTS `file_label_mapping_recycle` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `label_id` INTEGER NOT NULL, `file_path` TEXT NOT NULL, `local_type` INTEGER NOT NULL, `mime_type` TEXT NOT NULL, `media_duration` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `delete_file_path` TEXT NOT NULL, `visible` INTEGER NOT NULL, `temp1` TEXT, `temp2` TEXT, FOREIGN KEY(`label_id`) REFERENCES `file_label`(`_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
                db.execSQL("CREATE TABLE IF NOT EXISTS `preview_data` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `file_path` TEXT NOT NULL, `task_Id` TEXT, `status` INTEGER NOT NULL, `error_code` INTEGER NOT NULL, `upload_progress` INTEGER NOT NULL, `convert_progress` INTEGER NOT NULL, `convert_url` TEXT, `convert_map` TEXT, `converted_time` INTEGER, `download_progress` INTEGER NOT NULL, `save_path` TEXT, `temp1` TEXT, `temp2` TEXT)");
                // _id lacks NOT NULL here, as in search_history, search_filter, recent_files and
                // third_app_file_data, which is why those keys expect notNull false in
                // onValidateSchema.
                db.execSQL("CREATE TABLE IF NOT EXISTS `file_open_time` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `file_path` TEXT NOT NULL, `file_open_time` INTEGER NOT NULL, `file_create_time` INTEGER NOT NULL, `temp1` TEXT, `temp2` TEXT, `temp3` TEXT, `temp4` TEXT, `temp5` TEXT)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `drive_file` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `size` INTEGER NOT NULL, `uri` TEXT NOT NULL, `type` TEXT NOT NULL, `mimeType` TEXT, `createTime` INTEGER NOT NULL, `lastModifyTime` INTEGER NOT NULL, `lastBrowserTime` INTEGER NOT NULL, `fileId` TEXT NOT NULL, `parentId` TEXT NOT NULL, `openType` INTEGER NOT NULL, `source` TEXT NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `third_app_file_data` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `name` TEXT NOT NULL, `size` INTEGER, `uid` TEXT, `package` TEXT NOT NULL, `pkg_version` TEXT, `source_type` INTEGER NOT NULL, `source_name` TEXT NOT NULL, `source_activity` TEXT NOT NULL, `preview_activity` TEXT NOT NULL, `file_time` INTEGER, `detect_time` INTEGER NOT NULL, `meta_data` TEXT NOT NULL, `index_checksum` INTEGER NOT NULL, `identification` TEXT, `parse_version` INTEGER NOT NULL)");
                // Makes the triple (name, package, source_name) a key. All three columns are NOT
                // NULL, so a plain INSERT of a second row with the same triple fails with a
                // constraint error. The index name must match the Index built in onValidateSchema.
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_third_app_file_data_name_package_source_name` ON `third_app_file_data` (`name`, `package`, `source_name`)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `shortcut_folder` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `path` TEXT NOT NULL, `open_count` INTEGER NOT NULL, `open_time` INTEGER NOT NULL, `modify_time` INTEGER NOT NULL, `temp1` TEXT, `temp2` TEXT)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `shortcut_folder_mapping_recycle` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `file_path` TEXT NOT NULL, `delete_file_path` TEXT, `local_type` INTEGER NOT NULL, `mime_type` TEXT NOT NULL, `temp1` TEXT, `temp2` TEXT)");
                // room_master_table keeps one row, id 42, holding the identity hash. Room reads it
                // back on later opens and compares it with the first hash passed to RoomOpenHelper
                // below, so this literal and that argument must stay identical. INSERT OR REPLACE
                // keeps the table at one row if this runs again.
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '3135f9126c3258248d2dc03bd1fae340')");
            }

            // Used when Room falls back to destructive migration: every table is dropped, losing
            // all stored rows, so that createAllTables can rebuild the schema from empty.
            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `search_history`");
                db.execSQL("DROP TABLE IF EXISTS `search_filter`");
                db.execSQL("DROP TABLE IF EXISTS `recent_files`");
                db.execSQL("DROP TABLE IF EXISTS `file_label`");
                db.execSQL("DROP TABLE IF EXISTS `file_label_mapping`");
                db.execSQL("DROP TABLE IF EXISTS `file_label_mapping_recycle`");
                db.execSQL("DROP TABLE IF EXISTS `preview_data`");
                db.execSQL("DROP TABLE IF EXISTS `file_open_time`");
                db.execSQL("DROP TABLE IF EXISTS `drive_file`");
                db.execSQL("DROP TABLE IF EXISTS `third_app_file_data`");
                db.execSQL("DROP TABLE IF EXISTS `shortcut_folder`");
                db.execSQL("DROP TABLE IF EXISTS `shortcut_folder_mapping_recycle`");

                // Callbacks are told only after all twelve drops, so a callback sees a database
                // without these tables. A null list means no callback was registered and the loop
                // is skipped.
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    int count = AppDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < count; i++) {
                        ((RoomDatabase.Callback) AppDatabase_Impl.this.mCallbacks.get(i)).onDestructiveMigration(db);
                    }
                }
            }

            // Does no schema work of its own; it only forwards to each registered callback once
            // createAllTables has run.
            @Override
            public void onCreate(SupportSQLiteDatabase db) {
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    int count = AppDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < count; i++) {
                        ((RoomDatabase.Callback) AppDatabase_Impl.this.mCallbacks.get(i)).onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // mDatabase is stored first so the tracker set up below and the callbacks can
                // reach this connection through the base class.
                AppDatabase_Impl.this.mDatabase = db;
                db.execSQL("PRAGMA foreign_keys = ON");
                // Sets up change tracking on this connection for the tables listed in
                // createInvalidationTracker, before any callback runs a query.
                AppDatabase_Impl.this.internalInitInvalidationTracker(db);

                if (AppDatabase_Impl.this.mCallbacks != null) {
                    int count = AppDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < count; i++) {
                        ((RoomDatabase.Callback) AppDatabase_Impl.this.mCallbacks.get(i)).onOpen(db);
                    }
                }
            }

            // Drops any FTS sync triggers Room maintains, before migrations run. onPostMigrate
            // below adds nothing afterwards.
            @Override
            public void onPreMigrate(SupportSQLiteDatabase db) {
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase db) {
            }

            // Checks the tables one by one: each block builds the expected TableInfo, reads the
            // actual one from the file and compares them. It returns at the first mismatch, so
            // later tables go unchecked, and only a full pass returns a valid result. Column
            // arguments are name, declared type, notNull, primary-key position (1 for the key, 0
            // otherwise), default value and a creation flag.
            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                HashMap<String, TableInfo.Column> searchHistoryColumns = new HashMap<>(4);
                // notNull is false because the CREATE statement omits NOT NULL on this key;
                // changing either side alone makes equals fail.
                searchHistoryColumns.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, 1));
                searchHistoryColumns.put("search_content", new TableInfo.Column("search_content", "TEXT", false, 0, null, 1));
                searchHistoryColumns.put("search_time", new TableInfo.Column("search_time", "INTEGER", false, 0, null, 1));
                searchHistoryColumns.put("extend", new TableInfo.Column("extend", "TEXT", false, 0, null, 1));
                // Empty sets still take part in the comparison: an index or foreign key found on
                // the stored table but not listed here also makes the table fail.
                HashSet<TableInfo.ForeignKey> searchHistoryForeign = new HashSet<>(0);
                HashSet<TableInfo.Index> searchHistoryIndex = new HashSet<>(0);
                TableInfo searchHistoryInfo = new TableInfo("search_history", searchHistoryColumns, searchHistoryForeign, searchHistoryIndex);
                TableInfo searchHistoryRead = TableInfo.read(db, "search_history");
                // Example: if the stored search_history lacked extend, the read info would list
                // three columns instead of four, equals would be false, and the message would name
                // the entity class and print both Expected and Found. Room raises an error on an
                // invalid result rather than opening the database.
                if (!searchHistoryInfo.equals(searchHistoryRead)) {
                    return new RoomOpenHelper.ValidationResult(false, "search_history(com.oplus.filemanager.room.model.SearchHistoryEntity).\n Expected:\n" + searchHistoryInfo + "\n Found:\n" + searchHistoryRead);
                }

                HashMap<String, TableInfo.Column> searchFilterColumns = new HashMap<>(5);
                searchFilterColumns.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, 1));
                searchFilterColumns.put("filter_id", new TableInfo.Column("filter_id", "INTEGER", false, 0, null, 1));
                searchFilterColumns.put("filter_value", new TableInfo.Column("filter_value", "INTEGER", false, 0, null, 1));
                searchFilterColumns.put("filter_desc", new TableInfo.Column("filter_desc", "TEXT", false, 0, null, 1));
                searchFilterColumns.put("extend", new TableInfo.Column("extend", "TEXT", false, 0, null, 1));
                HashSet<TableInfo.ForeignKey> searchFilterForeign = new HashSet<>(0);
                HashSet<TableInfo.Index> searchFilterIndex = new HashSet<>(0);
                TableInfo searchFilterInfo = new TableInfo("search_filter", searchFilterColumns, searchFilterForeign, searchFilterIndex);
                TableInfo searchFilterRead = TableInfo.read(db, "search_filter");
                if (!searchFilterInfo.equals(searchFilterRead)) {
                    return new RoomOpenHelper.ValidationResult(false, "search_filter(com.oplus.filemanager.room.model.SearchFilterEntity).\n Expected:\n" + searchFilterInfo + "\n Found:\n" + searchFilterRead);
                }

                HashMap<String, TableInfo.Column> recentFilesColumns = new HashMap<>(10);
                // This table's key column is id, not _id, with primary-key position 1.
                recentFilesColumns.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, 1));
                recentFilesColumns.put("absolute_path", new TableInfo.Column("absolute_path", "TEXT", false, 0, null, 1));
                recentFilesColumns.put("relative_path", new TableInfo.Column("relative_path", "TEXT", false, 0, null, 1));
                recentFilesColumns.put("another_name", new TableInfo.Column("another_name", "TEXT", false, 0, null, 1));
                recentFilesColumns.put("display_name", new TableInfo.Column("display_name", "TEXT", false, 0, null, 1));
                recentFilesColumns.put("last_modified", new TableInfo.Column("last_modified", "INTEGER", false, 0, null, 1));
                recentFilesColumns.put("parent_date", new TableInfo.Column("parent_date", "TEXT", false, 0, null, 1));
                recentFilesColumns.put("size", new TableInfo.Column("size", "INTEGER", false, 0, null, 1));
                recentFilesColumns.put("type", new TableInfo.Column("type", "INTEGER", false, 0, null, 1));
                recentFilesColumns.put("volume_name", new TableInfo.Column("volume_name", "TEXT", false, 0, null, 1));
                HashSet<TableInfo.ForeignKey> recentFilesForeign = new HashSet<>(0);
                HashSet<TableInfo.Index> recentFilesIndex = new HashSet<>(0);
                TableInfo recentFilesInfo = new TableInfo("recent_files", recentFilesColumns, recentFilesForeign, recentFilesIndex);
                TableInfo recentFilesRead = TableInfo.read(db, "recent_files");
                if (!recentFilesInfo.equals(recentFilesRead)) {
                    return new RoomOpenHelper.ValidationResult(false, "recent_files(com.oplus.filemanager.room.model.RecentFilesEntity).\n Expected:\n" + recentFilesInfo + "\n Found:\n" + recentFilesRead);
                }

                HashMap<String, TableInfo.Column> fileLabelColumns = new HashMap<>(8);
                // From file_label on, most keys are declared NOT NULL, so _id expects notNull true
                // here.
                fileLabelColumns.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
                fileLabelColumns.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
                fileLabelColumns.put("view_count", new TableInfo.Column("view_count", "INTEGER", true, 0, null, 1));
                fileLabelColumns.put("use_count", new TableInfo.Column("use_count", "INTEGER", true, 0, null, 1));
                fileLabelColumns.put("pin_timestamp", new TableInfo.Column("pin_timestamp", "INTEGER", true, 0, null, 1));
                fileLabelColumns.put("last_used_time", new TableInfo.Column("last_used_time", "INTEGER", true, 0, null, 1));
                fileLabelColumns.put("temp1", new TableInfo.Column("temp1", "TEXT", false, 0, null, 1));
                fileLabelColumns.put("temp2", new TableInfo.Column("temp2", "TEXT", false, 0, null, 1));
                HashSet<TableInfo.ForeignKey> fileLabelForeign = new HashSet<>(0);
                HashSet<TableInfo.Index> fileLabelIndex = new HashSet<>(0);
                TableInfo fileLabelInfo = new TableInfo("file_label", fileLabelColumns, fileLabelForeign, fileLabelIndex);
                TableInfo fileLabelRead = TableInfo.read(db, "file_label");
                if (!fileLabelInfo.equals(fileLabelRead)) {
                    return new RoomOpenHelper.ValidationResult(false, "file_label(com.oplus.filemanager.room.model.FileLabelEntity).\n Expected:\n" + fileLabelInfo + "\n Found:\n" + fileLabelRead);
                }

                HashMap<String, TableInfo.Column> fileLabelMappingColumns = new HashMap<>(10);
                fileLabelMappingColumns.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
                fileLabelMappingColumns.put("label_id", new TableInfo.Column("label_id", "INTEGER", true, 0, null, 1));
                fileLabelMappingColumns.put("file_path", new TableInfo.Column("file_path", "TEXT", true, 0, null, 1));
                fileLabelMappingColumns.put("local_type", new TableInfo.Column("local_type", "INTEGER", true, 0, null, 1));
                fileLabelMappingColumns.put("mime_type", new TableInfo.Column("mime_type", "TEXT", true, 0, null, 1));
                fileLabelMappingColumns.put("media_duration", new TableInfo.Column("media_duration", "INTEGER", true, 0, null, 1));
                fileLabelMappingColumns.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, 1));
                fileLabelMappingColumns.put("visible", new TableInfo.Column("visible", "INTEGER", true, 0, null, 1));
                fileLabelMappingColumns.put("temp1", new TableInfo.Column("temp1", "TEXT", false, 0, null, 1));
                fileLabelMappingColumns.put("temp2", new TableInfo.Column("temp2", "TEXT", false, 0, null, 1));
                HashSet<TableInfo.ForeignKey> fileLabelMappingForeign = new HashSet<>(1);
                // ForeignKey arguments are parent table, onDelete, onUpdate, child columns and
                // parent columns. This states ON DELETE CASCADE and ON UPDATE NO ACTION on
                // label_id referencing file_label._id, exactly as the CREATE statement does.
                fileLabelMappingForeign.add(new TableInfo.ForeignKey("file_label", "CASCADE", "NO ACTION", Arrays.asList(new String[]{"label_id"}), Arrays.asList(new String[]{"_id"})));
                HashSet<TableInfo.Index> fileLabelMappingIndex = new HashSet<>(0);
                TableInfo fileLabelMappingInfo = new TableInfo("file_label_mapping", fileLabelMappingColumns, fileLabelMappingForeign, fileLabelMappingIndex);
                TableInfo fileLabelMappingRead = TableInfo.read(db, "file_label_mapping");
                if (!fileLabelMappingInfo.equals(fileLabelMappingRead)) {
                    return new RoomOpenHelper.ValidationResult(false, "file_label_mapping(com.oplus.filemanager.room.model.FileLabelMappingEntity).\n Expected:\n" + fileLabelMappingInfo + "\n Found:\n" + fileLabelMappingRead);
                }

                HashMap<String, TableInfo.Column> fileLabelMappingRecycleColumns = new HashMap<>(11);
                fileLabelMappingRecycleColumns.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
                fileLabelMappingRecycleColumns.put("label_id", new TableInfo.Column("label_id", "INTEGER", true, 0, null, 1));
                fileLabelMappingRecycleColumns.put("file_path", new TableInfo.Column("file_path", "TEXT", true, 0, null, 1));
                fileLabelMappingRecycleColumns.put("local_type", new TableInfo.Column("local_type", "INTEGER", true, 0, null, 1));
                fileLabelMappingRecycleColumns.put("mime_type", new TableInfo.Column("mime_type", "TEXT", true, 0, null, 1));
                fileLabelMappingRecycleColumns.put("media_duration", new TableInfo.Column("media_duration", "INTEGER", true, 0, null, 1));
                fileLabelMappingRecycleColumns.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, 1));
                // delete_file_path is the one column this table adds to the mapping layout, and it
                // is NOT NULL here, unlike the nullable delete_file_path of
                // shortcut_folder_mapping_recycle.
                fileLabelMappingRecycleColumns.put("delete_file_path", new TableInfo.Column("delete_file_path", "TEXT", true, 0, null, 1));
                fileLabelMappingRecycleColumns.put("visible", new TableInfo.Column("visible", "INTEGER", true, 0, null, 1));
                fileLabelMappingRecycleColumns.put("temp1", new TableInfo.Column("temp1", "TEXT", false, 0, null, 1));
                fileLabelMappingRecycleColumns.put("temp2", new TableInfo.Column("temp2", "TEXT", false, 0, null, 1));
                HashSet<TableInfo.ForeignKey> fileLabelMappingRecycleForeign = new HashSet<>(1);
                // Must match the foreign key on file_label_mapping, action strings included; a
                // different onDelete text would fail validation.
                fileLabelMappingRecycleForeign.add(new TableInfo.ForeignKey("file_label", "CASCADE", "NO ACTION", Arrays.asList(new String[]{"label_id"}), Arrays.asList(new String[]{"_id"})));
                HashSet<TableInfo.Index> fileLabelMappingRecycleIndex = new HashSet<>(0);
                TableInfo fileLabelMappingRecycleInfo = new TableInfo("file_label_mapping_recycle", fileLabelMappingRecycleColumns, fileLabelMappingRecycleForeign, fileLabelMappingRecycleIndex);
                TableInfo fileLabelMappingRecycleRead = TableInfo.read(db, "file_label_mapping_recycle");
                if (!fileLabelMappingRecycleInfo.equals(fileLabelMappingRecycleRead)) {
                    return new RoomOpenHelper.ValidationResult(false, "file_label_mapping_recycle(com.oplus.filemanager.room.model.FileLabelMappingRecycleEntity).\n Expected:\n" + fileLabelMappingRecycleInfo + "\n Found:\n" + fileLabelMappingRecycleRead);
                }

                // preview_data mixes NOT NULL counters such as status and the progress columns
                // with nullable results such as convert_url and converted_time; each notNull flag
                // must track the CREATE statement.
                HashMap<String, TableInfo.Column> previewDataColumns = new HashMap<>(14);
                previewDataColumns.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
                previewDataColumns.put("file_path", new TableInfo.Column("file_path", "TEXT", true, 0, null, 1));
                previewDataColumns.put("task_Id", new TableInfo.Column("task_Id", "TEXT", false, 0, null, 1));
                previewDataColumns.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, 1));
                previewDataColumns.put("error_code", new TableInfo.Column("error_code", "INTEGER", true, 0, null, 1));
                previewDataColumns.put("upload_progress", new TableInfo.Column("upload_progress", "INTEGER", true, 0, null, 1));
                previewDataColumns.put("convert_progress", new TableInfo.Column("convert_progress", "INTEGER", true, 0, null, 1));
                previewDataColumns.put("convert_url", new TableInfo.Column("convert_url", "TEXT", false, 0, null, 1));
                previewDataColumns.put("convert_map", new TableInfo.Column("convert_map", "TEXT", false, 0, null, 1));
                previewDataColumns.put("converted_time", new TableInfo.Column("converted_time", "INTEGER", false, 0, null, 1));
                previewDataColumns.put("download_progress", new TableInfo.Column("download_progress", "INTEGER", true, 0, null, 1));
                previewDataColumns.put("save_path", new TableInfo.Column("save_path", "TEXT", false, 0, null, 1));
                previewDataColumns.put("temp1", new TableInfo.Column("temp1", "TEXT", false, 0, null, 1));
                previewDataColumns.put("temp2", new TableInfo.Column("temp2", "TEXT", false, 0, null, 1));
                HashSet<TableInfo.ForeignKey> previewDataForeign = new HashSet<>(0);
                HashSet<TableInfo.Index> previewDataIndex = new HashSet<>(0);
                TableInfo previewDataInfo = new TableInfo("preview_data", previewDataColumns, previewDataForeign, previewDataIndex);
                TableInfo previewDataRead = TableInfo.read(db, "preview_data");
                if (!previewDataInfo.equals(previewDataRead)) {
                    return new RoomOpenHelper.ValidationResult(false, "preview_data(com.oplus.filemanager.room.model.PreviewDataEntity).\n Expected:\n" + previewDataInfo + "\n Found:\n" + previewDataRead);
                }

                // The selroNor names describe the file_open_time table, whose column
                // file_open_time shares the table's name.
                HashMap<String, TableInfo.Column> selroNorColumns = new HashMap<>(9);
                // _id here is nullable while file_path and both time columns are NOT NULL,
                // matching the CREATE statement.
                selroNorColumns.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, 1));
                selroNorColumns.put("file_path", new TableInfo.Column("file_path", "TEXT", true, 0, null, 1));
                selroNorColumns.put("file_open_time", new TableInfo.Column("file_open_time", "INTEGER", true, 0, null, 1));
                selroNorColumns.put("file_create_time", new TableInfo.Column("file_create_time", "INTEGER", true, 0, null, 1));
                selroNorColumns.put("temp1", new TableInfo.Column("temp1", "TEXT", false, 0, null, 1));
                selroNorColumns.put("temp2", new TableInfo.Column("temp2", "TEXT", false, 0, null, 1));
                selroNorColumns.put("temp3", new TableInfo.Column("temp3", "TEXT", false, 0, null, 1));
                selroNorColumns.put("temp4", new TableInfo.Column("temp4", "TEXT", false, 0, null, 1));
                selroNorColumns.put("temp5", new TableInfo.Column("temp5", "TEXT", false, 0, null, 1));
                HashSet<TableInfo.ForeignKey> selroNorForeign = new HashSet<>(0);
                HashSet<TableInfo.Index> selroNorIndex = new HashSet<>(0);
                TableInfo selroNorInfo = new TableInfo("file_open_time", selroNorColumns, selroNorForeign, selroNorIndex);
                TableInfo selroNorRead = TableInfo.read(db, "file_open_time");
                if (!selroNorInfo.equals(selroNorRead)) {
                    return new RoomOpenHelper.ValidationResult(false, "file_open_time(com.oplus.filemanager.room.model.FileTimeDataEntity).\n Expected:\n" + selroNorInfo + "\n Found:\n" + selroNorRead);
                }

                HashMap<String, TableInfo.Column> driveFileColumns = new HashMap<>(13);
                driveFileColumns.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
                driveFileColumns.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
                driveFileColumns.put("size", new TableInfo.Column("size", "INTEGER", true, 0, null, 1));
                driveFileColumns.put("uri", new TableInfo.Column("uri", "TEXT", true, 0, null, 1));
                // type is TEXT in drive_file while recent_files stores type as INTEGER; the
                // declared type string must match exactly for equals.
                driveFileColumns.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, 1));
                driveFileColumns.put("mimeType", new TableInfo.Column("mimeType", "TEXT", false, 0, null, 1));
                driveFileColumns.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0, null, 1));
                driveFileColumns.put("lastModifyTime", new TableInfo.Column("lastModifyTime", "INTEGER", true, 0, null, 1));
                driveFileColumns.put("lastBrowserTime", new TableInfo.Column("lastBrowserTime", "INTEGER", true, 0, null, 1));
                driveFileColumns.put("fileId", new TableInfo.Column("fileId", "TEXT", true, 0, null, 1));
                driveFileColumns.put("parentId", new TableInfo.Column("parentId", "TEXT", true, 0, null, 1));
                driveFileColumns.put("openType", new TableInfo.Column("openType", "INTEGER", true, 0, null, 1));
                driveFileColumns.put("source", new TableInfo.Column("source", "TEXT", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> driveFileForeign = new HashSet<>(0);
                HashSet<TableInfo.Index> driveFileIndex = new HashSet<>(0);
                TableInfo driveFileInfo = new TableInfo("drive_file", driveFileColumns, driveFileForeign, driveFileIndex);
                TableInfo driveFileRead = TableInfo.read(db, "drive_file");
                if (!driveFileInfo.equals(driveFileRead)) {
                    return new RoomOpenHelper.ValidationResult(false, "drive_file(com.oplus.filemanager.room.model.DriveFileEntity).\n Expected:\n" + driveFileInfo + "\n Found:\n" + driveFileRead);
                }

                HashMap<String, TableInfo.Column> thirdAppFileDataColumns = new HashMap<>(16);
                // Key without NOT NULL, so notNull false, while name, package and source_name, the
                // unique-index columns, are all NOT NULL.
                thirdAppFileDataColumns.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, 1));
                thirdAppFileDataColumns.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
                thirdAppFileDataColumns.put("size", new TableInfo.Column("size", "INTEGER", false, 0, null, 1));
                thirdAppFileDataColumns.put("uid", new TableInfo.Column("uid", "TEXT", false, 0, null, 1));
                thirdAppFileDataColumns.put("package", new TableInfo.Column("package", "TEXT", true, 0, null, 1));
                thirdAppFileDataColumns.put("pkg_version", new TableInfo.Column("pkg_version", "TEXT", false, 0, null, 1));
                thirdAppFileDataColumns.put("source_type", new TableInfo.Column("source_type", "INTEGER", true, 0, null, 1));
                thirdAppFileDataColumns.put("source_name", new TableInfo.Column("source_name", "TEXT", true, 0, null, 1));
                thirdAppFileDataColumns.put("source_activity", new TableInfo.Column("source_activity", "TEXT", true, 0, null, 1));
                thirdAppFileDataColumns.put("preview_activity", new TableInfo.Column("preview_activity", "TEXT", true, 0, null, 1));
                thirdAppFileDataColumns.put("file_time", new TableInfo.Column("file_time", "INTEGER", false, 0, null, 1));
                thirdAppFileDataColumns.put("detect_time", new TableInfo.Column("detect_time", "INTEGER", true, 0, null, 1));
                thirdAppFileDataColumns.put("meta_data", new TableInfo.Column("meta_data", "TEXT", true, 0, null, 1));
                thirdAppFileDataColumns.put("index_checksum", new TableInfo.Column("index_checksum", "INTEGER", true, 0, null, 1));
                thirdAppFileDataColumns.put("identification", new TableInfo.Column("identification", "TEXT", false, 0, null, 1));
                thirdAppFileDataColumns.put("parse_version", new TableInfo.Column("parse_version", "INTEGER", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> thirdAppFileDataForeign = new HashSet<>(0);
                HashSet<TableInfo.Index> thirdAppFileDataIndex = new HashSet<>(1);
                // Index arguments are name, unique flag, columns and their sort orders. All three
                // columns are ascending, matching CREATE UNIQUE INDEX; a stored index with another
                // name, column order or uniqueness fails validation even when every column
                // matches.
                thirdAppFileDataIndex.add(new TableInfo.Index("index_third_app_file_data_name_package_source_name", true, Arrays.asList(new String[]{"name", "package", "source_name"}), Arrays.asList(new String[]{"ASC", "ASC", "ASC"})));
                TableInfo thirdAppFileDataInfo = new TableInfo("third_app_file_data", thirdAppFileDataColumns, thirdAppFileDataForeign, thirdAppFileDataIndex);
                TableInfo thirdAppFileDataRead = TableInfo.read(db, "third_app_file_data");
                if (!thirdAppFileDataInfo.equals(thirdAppFileDataRead)) {
                    return new RoomOpenHelper.ValidationResult(false, "third_app_file_data(com.oplus.filemanager.room.model.ThirdAppFileDataEntity).\n Expected:\n" + thirdAppFileDataInfo + "\n Found:\n" + thirdAppFileDataRead);
                }

                HashMap<String, TableInfo.Column> shortcutFolderColumns = new HashMap<>(8);
                shortcutFolderColumns.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
                shortcutFolderColumns.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
                shortcutFolderColumns.put("path", new TableInfo.Column("path", "TEXT", true, 0, null, 1));
                shortcutFolderColumns.put("open_count", new TableInfo.Column("open_count", "INTEGER", true, 0, null, 1));
                shortcutFolderColumns.put("open_time", new TableInfo.Column("open_time", "INTEGER", true, 0, null, 1));
                shortcutFolderColumns.put("modify_time", new TableInfo.Column("modify_time", "INTEGER", true, 0, null, 1));
                shortcutFolderColumns.put("temp1", new TableInfo.Column("temp1", "TEXT", false, 0, null, 1));
                shortcutFolderColumns.put("temp2", new TableInfo.Column("temp2", "TEXT", false, 0, null, 1));
                HashSet<TableInfo.ForeignKey> shortcutFolderForeign = new HashSet<>(0);
                HashSet<TableInfo.Index> shortcutFolderIndex = new HashSet<>(0);
                TableInfo shortcutFolderInfo = new TableInfo("shortcut_folder", shortcutFolderColumns, shortcutFolderForeign, shortcutFolderIndex);
                TableInfo shortcutFolderRead = TableInfo.read(db, "shortcut_folder");
                if (!shortcutFolderInfo.equals(shortcutFolderRead)) {
                    return new RoomOpenHelper.ValidationResult(false, "shortcut_folder(com.oplus.filemanager.room.model.ShortcutFolderEntity).\n Expected:\n" + shortcutFolderInfo + "\n Found:\n" + shortcutFolderRead);
                }

                HashMap<String, TableInfo.Column> shortcutFolderMappingRecycleColumns = new HashMap<>(7);
                shortcutFolderMappingRecycleColumns.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
                shortcutFolderMappingRecycleColumns.put("file_path", new TableInfo.Column("file_path", "TEXT", true, 0, null, 1));
                // delete_file_path is nullable here, matching the CREATE statement.
                shortcutFolderMappingRecycleColumns.put("delete_file_path", new TableInfo.Column("delete_file_path", "TEXT", false, 0, null, 1));
                shortcutFolderMappingRecycleColumns.put("local_type", new TableInfo.Column("local_type", "INTEGER", true, 0, null, 1));
                shortcutFolderMappingRecycleColumns.put("mime_type", new TableInfo.Column("mime_type", "TEXT", true, 0, null, 1));
                shortcutFolderMappingRecycleColumns.put("temp1", new TableInfo.Column("temp1", "TEXT", false, 0, null, 1));
                shortcutFolderMappingRecycleColumns.put("temp2", new TableInfo.Column("temp2", "TEXT", false, 0, null, 1));
                HashSet<TableInfo.ForeignKey> shortcutFolderMappingRecycleForeign = new HashSet<>(0);
                HashSet<TableInfo.Index> shortcutFolderMappingRecycleIndex = new HashSet<>(0);
                TableInfo shortcutFolderMappingRecycleInfo = new TableInfo("shortcut_folder_mapping_recycle", shortcutFolderMappingRecycleColumns, shortcutFolderMappingRecycleForeign, shortcutFolderMappingRecycleIndex);
                TableInfo shortcutFolderMappingRecycleRead = TableInfo.read(db, "shortcut_folder_mapping_recycle");
                if (!shortcutFolderMappingRecycleInfo.equals(shortcutFolderMappingRecycleRead)) {
                    return new RoomOpenHelper.ValidationResult(false, "shortcut_folder_mapping_recycle(com.oplus.filemanager.room.model.ShortcutFolderRecycleEntity).\n Expected:\n" + shortcutFolderMappingRecycleInfo + "\n Found:\n" + shortcutFolderMappingRecycleRead);
                }

                // Reached only when all twelve tables matched.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "3135f9126c3258248d2dc03bd1fae340", "a63d968392452f138ad10dce08181c19");

        // Wraps the RoomOpenHelper as the callback of a helper configuration that keeps the
        // context and file name from the Room configuration; SQLite open events reach the delegate
        // through that callback.
        SupportSQLiteOpenHelper.Configuration config = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(openHelper)
                .build();
        // The helper factory chosen in the configuration builds the concrete helper.
        return configuration.sqliteOpenHelperFactory.create(config);
    }

    /**
     * The two empty maps mean no table has an FTS shadow table and no view depends on a table. A
     * table left out of this list would never notify observers of its writes.
     */
    @Override
    public InvalidationTracker createInvalidationTracker() {
        HashMap<String, String> shadowTables = new HashMap<>(0);
        HashMap<String, Set<String>> viewTables = new HashMap<>(0);
        return new InvalidationTracker(this, shadowTables, viewTables,
                "search_history", "search_filter", "recent_files", "file_label",
                "file_label_mapping", "file_label_mapping_recycle", "preview_data",
                "file_open_time", "drive_file", "third_app_file_data",
                "shortcut_folder", "shortcut_folder_mapping_recycle");
    }

    /**
     * Deletes every row but keeps the schema, the identity hash row and the version;
     * assertNotMainThread rejects calls from the main thread.
     */
    @Override
    public void clearAllTables() {
        super.assertNotMainThread();
        SupportSQLiteDatabase writableDb = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            // Defers foreign-key checks to commit, so the deletes can run in this order:
            // file_label is emptied before its mapping tables, and by commit no child row remains
            // to break a reference.
            writableDb.execSQL("PRAGMA defer_foreign_keys = TRUE");
            writableDb.execSQL("DELETE FROM `search_history`");
            writableDb.execSQL("DELETE FROM `search_filter`");
            writableDb.execSQL("DELETE FROM `recent_files`");
            writableDb.execSQL("DELETE FROM `file_label`");
            writableDb.execSQL("DELETE FROM `file_label_mapping`");
            writableDb.execSQL("DELETE FROM `file_label_mapping_recycle`");
            writableDb.execSQL("DELETE FROM `preview_data`");
            writableDb.execSQL("DELETE FROM `file_open_time`");
            writableDb.execSQL("DELETE FROM `drive_file`");
            writableDb.execSQL("DELETE FROM `third_app_file_data`");
            writableDb.execSQL("DELETE FROM `shortcut_folder`");
            writableDb.execSQL("DELETE FROM `shortcut_folder_mapping_recycle`");
            // Marks the deletes for commit. If any execSQL throws first, endTransaction in finally
            // rolls all of them back and every table keeps its rows.
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // After the transaction ends, a full WAL checkpoint writes logged pages into the main
            // file; the cursor is closed at once because only the side effect is needed.
            writableDb.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside a transaction, so it runs only when this connection is not
            // inside an outer one; it rebuilds the file to give back the space the deletes freed.
            if (!writableDb.inTransaction()) {
                writableDb.execSQL("VACUUM");
            }
        }
    }

    /**
     * Returns the FileDao backed by DriveFileDaoImpl. The fast path reads the volatile field
     * without locking; a first call takes the lock on this instance and checks null again, so two
     * racing threads still build only one instance, and all later calls get that same object.
     */
    @Override
    public FileDao searchHistoryDao() {
        if (this.driveFileDao2 != null) {
            return this.driveFileDao2;
        }
        synchronized (this) {
            if (this.driveFileDao2 == null) {
                this.driveFileDao2 = new DriveFileDaoImpl(this);
            }
            return this.driveFileDao2;
        }
    }

    /**
     * Returns the FileRecordRepository backed by ThirdAppFileDao, using the same double-checked
     * pattern as searchHistoryDao.
     */
    @Override
    public FileRecordRepository appSearchDao() {
        if (this.thirdAppFileDao != null) {
            return this.thirdAppFileDao;
        }
        synchronized (this) {
            if (this.thirdAppFileDao == null) {
                this.thirdAppFileDao = new ThirdAppFileDao(this);
            }
            return this.thirdAppFileDao;
        }
    }

    /**
     * Returns the FileLabelDao backed by FileLabelDaoImpl; the check inside the lock keeps it to
     * one instance even under concurrent first calls.
     */
    @Override
    public FileLabelDao fileLabelDao() {
        if (this.recentFilesDao_Impl != null) {
            return this.recentFilesDao_Impl;
        }
        synchronized (this) {
            if (this.recentFilesDao_Impl == null) {
                this.recentFilesDao_Impl = new FileLabelDaoImpl(this);
            }
            return this.recentFilesDao_Impl;
        }
    }

    /**
     * Returns the TagDao backed by FileLabelMappingDaoImpl, cached in the field named
     * fileLabelDao.
     */
    @Override
    public TagDao driveFileDao() {
        if (this.fileLabelDao != null) {
            return this.fileLabelDao;
        }
        synchronized (this) {
            if (this.fileLabelDao == null) {
                this.fileLabelDao = new FileLabelMappingDaoImpl(this);
            }
            return this.fileLabelDao;
        }
    }

    /**
     * Returns the ShortcutFolderRecycleDao backed by ShortcutFolderRecycleDaoImpl. All getters
     * lock on this same instance, so a first call to one getter briefly blocks first calls to the
     * others.
     */
    @Override
    public ShortcutFolderRecycleDao collectDao() {
        if (this.shortcutFolderRecycleDao != null) {
            return this.shortcutFolderRecycleDao;
        }
        synchronized (this) {
            if (this.shortcutFolderRecycleDao == null) {
                this.shortcutFolderRecycleDao = new ShortcutFolderRecycleDaoImpl(this);
            }
            return this.shortcutFolderRecycleDao;
        }
    }

    /**
     * Returns the FileLabelPathDao backed by FileLabelMappingDaoImpl2, a separate instance from
     * the TagDao returned by driveFileDao.
     */
    @Override
    public FileLabelPathDao labelPathDao() {
        if (this.previewDataDao != null) {
            return this.previewDataDao;
        }
        synchronized (this) {
            if (this.previewDataDao == null) {
                this.previewDataDao = new FileLabelMappingDaoImpl2(this);
            }
            return this.previewDataDao;
        }
    }

    /**
     * Returns the FileTimeDao backed by OpenTimeDaoImpl, cached in the field named selroNorDao.
     */
    @Override
    public FileTimeDao previewDataDao() {
        if (this.selroNorDao != null) {
            return this.selroNorDao;
        }
        synchronized (this) {
            if (this.selroNorDao == null) {
                this.selroNorDao = new OpenTimeDaoImpl(this);
            }
            return this.selroNorDao;
        }
    }

    /**
     * Returns the PreviewDataDao backed by PreviewDataDaoImpl, cached in the field named
     * driveFileDao.
     */
    @Override
    public PreviewDataDao previewDao() {
        if (this.driveFileDao != null) {
            return this.driveFileDao;
        }
        synchronized (this) {
            if (this.driveFileDao == null) {
                this.driveFileDao = new PreviewDataDaoImpl(this);
            }
            return this.driveFileDao;
        }
    }

    /**
     * Returns the RecentFileDao backed by RecentFileDaoImpl, cached in the field named
     * recentFilesDao.
     */
    @Override
    public RecentFileDao fileLabelMappingDao() {
        if (this.recentFilesDao != null) {
            return this.recentFilesDao;
        }
        synchronized (this) {
            if (this.recentFilesDao == null) {
                this.recentFilesDao = new RecentFileDaoImpl(this);
            }
            return this.recentFilesDao;
        }
    }

    /**
     * Returns the SearchHistoryDao backed by SearchHistoryDaoImpl, cached in the field named
     * searchFilterDao.
     */
    @Override
    public SearchHistoryDao recentFilesDao() {
        if (this.searchFilterDao != null) {
            return this.searchFilterDao;
        }
        synchronized (this) {
            if (this.searchFilterDao == null) {
                this.searchFilterDao = new SearchHistoryDaoImpl(this);
            }
            return this.searchFilterDao;
        }
    }

    /**
     * Returns the ShortcutFolderDao backed by ShortcutFolderDaoImpl; once built, the instance
     * lives as long as this database object.
     */
    @Override
    public ShortcutFolderDao fileOpenRecordDao() {
        if (this.shortcutFolderDao != null) {
            return this.shortcutFolderDao;
        }
        synchronized (this) {
            if (this.shortcutFolderDao == null) {
                this.shortcutFolderDao = new ShortcutFolderDaoImpl(this);
            }
            return this.shortcutFolderDao;
        }
    }

    /**
     * Maps each of the eleven DAO interfaces to the converter classes its implementation reports
     * through a static method. Room checks this map against the converters supplied to the
     * database, so a converter listed here but not supplied stops the database from being built.
     */
    @Override
    public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        Map<Class<?>, List<Class<?>>> typeConverters = new HashMap<>();
        typeConverters.put(RecentFileDao.class, RecentFileDaoImpl.getRequiredConverters());
        typeConverters.put(SearchHistoryDao.class, SearchHistoryDaoImpl.emptyList());
        typeConverters.put(FileLabelDao.class, FileLabelDaoImpl.newEmptyList());
        typeConverters.put(TagDao.class, FileLabelMappingDaoImpl.emptyList());
        typeConverters.put(FileLabelPathDao.class, FileLabelMappingDaoImpl2.getRequiredConverters());
        typeConverters.put(PreviewDataDao.class, PreviewDataDaoImpl.getRequiredConverters());
        typeConverters.put(FileTimeDao.class, OpenTimeDaoImpl.getRequiredConverters());
        typeConverters.put(FileDao.class, DriveFileDaoImpl.emptyList());
        typeConverters.put(FileRecordRepository.class, ThirdAppFileDao.__emptyList());
        typeConverters.put(ShortcutFolderDao.class, ShortcutFolderDaoImpl.empty());
        typeConverters.put(ShortcutFolderRecycleDao.class, ShortcutFolderRecycleDaoImpl.__emptyList());
        return typeConverters;
    }

    /**
     * No auto-migration specs are required, so the set is empty.
     */
    @Override
    public Set getRequiredAutoMigrationSpecs() {
        return new HashSet();
    }

    /**
     * Contributes no automatic migrations, so upgrades to version 8 rely on migrations supplied
     * through the configuration or, if enabled, on a destructive fallback that calls
     * dropAllTables.
     */
    @Override
    public List<Migration> getAutoMigrations(Map autoMigrationSpecs) {
        return Arrays.asList(new Migration[0]);
    }
}
