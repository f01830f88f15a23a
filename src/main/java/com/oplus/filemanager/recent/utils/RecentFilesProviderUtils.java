/*
 * Reads and writes the recent-files table of a content provider reached through AUTHORITY.
 * getRecentFiles queries rows in a last_modified window and drops rows with missing fields or
 * unavailable files. It passes the rest through buildUniqueList, which dedupes by absolute path,
 * caps the result and records each kept path's index. Rejected and duplicate paths are collected
 * into a list handed to RecentDataCache, and deleteInvalidRecentFiles removes rows by such paths.
 * uploadRecentFiles turns entities into delete, insert or update operations chosen by sort mode
 * and submits them as one batch. Every method that touches the provider catches exceptions and
 * logs them instead of throwing.
 */
package com.oplus.filemanager.recent.utils;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import app.result.ItemsAndIndex;
import app.result.RecentFileEntity;

import com.velvatra.common.utils.AndroidVersionChecks;
import com.velvatra.common.utils.FileLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class RecentFilesProviderUtils {
    /**
     * Used both to build the URIs and as the target of applyBatch, so batches go to the same
     * provider that getRecentFiles queries.
     */
    private static final String AUTHORITY = "com.coloros.providers.fileinfo";
    public static final Uri RECENT_FILES_URI = Uri.parse(
            "content://" + AUTHORITY + File.separator + "recent_files");
    public static final Uri RECENT_FILTER_FILES_URI = Uri.parse(
            "content://" + AUTHORITY + File.separator + "recent_filter_files");

    /**
     * On API 30 and above it returns true for any input, even an empty path, so no existence
     * filtering happens there. Below that, an empty path gives false and anything else gives
     * File.exists().
     */
    public static boolean isFileAvailable(String absolutePath) {
        if (AndroidVersionChecks.isAtLeastApi30()) {
            //该条件下不检查文件是否存在
            return true;
        } else {
            if (TextUtils.isEmpty(absolutePath)) {
                return false;
            }
            return new File(absolutePath).exists();
        }
    }

    /**
     * Fills resultList and map from the output of RecentUtils.groupByParent, keyed by absolute
     * path with the entry's position in resultList as value; a null grouped list leaves every
     * output untouched. Indices start at 0 whatever map already holds, and getRecentFiles passes
     * both empty.
     */
    public static void buildUniqueList(List<RecentFileEntity> list, HashMap<String, Integer> map,
                                       List<String> extraList, List<RecentFileEntity> resultList) {
        List<RecentFileEntity> groupList = RecentUtils.groupByParent(list);
        if (groupList != null) {
            int index = 0;
            for (RecentFileEntity entity : groupList) {
                // A repeated absolute path keeps its first occurrence; later copies are reported
                // through extraList, the same list getRecentFiles uses for invalid rows.
                if (map.containsKey(entity.getAbsolutePath())) {
                    //已存在
                    extraList.add(entity.getAbsolutePath());
                    continue;
                }
                resultList.add(entity);
                map.put(entity.getAbsolutePath(), index++);
                // The check runs after the increment, so the loop stops once 101 entries are kept:
                // the 101st gets index 100, index becomes 101 and the loop breaks. Entries after
                // that are neither kept nor reported in extraList.
                if (index > 100) {
                    break;
                }
            }
        }
    }

    /**
     * Deletes each provider row whose absolute_path matches a non-empty path in the list, with one
     * delete operation per path in a single batch. A null context or a null or empty list returns
     * before any work. Failures are logged and swallowed, so the caller cannot tell whether rows
     * were removed.
     */
    public static void deleteInvalidRecentFiles(Context context, List<String> invalidPathList) {
        if (context == null || invalidPathList == null || invalidPathList.isEmpty()) {
            return;
        }
        FileLogger.debugWithTag("RecentFilesProviderUtils", "deleteInvalidRecentFiles start:" + invalidPathList.size());
        ArrayList<ContentProviderOperation> operations = new ArrayList();
        try {
            for (String absolutePath : invalidPathList) {
                if (TextUtils.isEmpty(absolutePath)) {
                    continue;
                }
                operations.add(ContentProviderOperation.newDelete(RECENT_FILES_URI)
                        .withSelection("absolute_path = ?",
                                new String[]{absolutePath})
                        .build());
            }
            FileLogger.debugWithTag("RecentFilesProviderUtils", "deleteInvalidRecentFiles operations:" + operations.size());
            // If every path was empty, the batch is submitted with no operations.
            context.getContentResolver().applyBatch(AUTHORITY, operations);
            FileLogger.debugWithTag("RecentFilesProviderUtils", "deleteInvalidRecentFiles end");
        } catch (Exception e) {
            FileLogger.errorWithTag("RecentFilesProviderUtils", e.getMessage());
        }
    }

    /**
     * Mirrors entities into the provider as one batch, with each entity's sort mode picking the
     * operation. Entities missing key, displayName3 or absolute path, or with size zero or less,
     * are skipped. A null entity throws inside the try, so the exception is logged and nothing is
     * submitted.
     */
    public static void uploadRecentFiles(Context context, List<RecentFileEntity> files) {
        if (context == null || files == null || files.isEmpty()) {
            return;
        }
        FileLogger.debugWithTag("RecentFilesProviderUtils", "uploadRecentFiles start:" + files.size());
        ArrayList<ContentProviderOperation> operations = new ArrayList();
        try {
            for (RecentFileEntity entity : files) {
                if (TextUtils.isEmpty(entity.getKey()) ||
                        TextUtils.isEmpty(entity.getDisplayName3()) ||
                        TextUtils.isEmpty(entity.getAbsolutePath()) ||
                        entity.getSize() <= 0) {
                    continue;
                }
                ContentValues values = new ContentValues();
                values.put("relative_path", entity.getRelativePath());
                values.put("volume_name", entity.getVolumeName());
                values.put("size", entity.getSize());
                values.put("last_modified", entity.getLastModified());
                values.put("display_name", entity.getDisplayName());
                values.put("type", entity.getCategory());
                values.put("absolute_path", entity.getAbsolutePath());
                // parent_date and anothername take displayName3 and the key; getRecentFiles reads
                // these two columns back and rejects rows where either is empty.
                values.put("parent_date", entity.getDisplayName3());
                values.put("anothername", entity.getKey());
                // Mode 0 deletes by path, 2 inserts and 1 updates rows matching the path; any
                // other value adds no operation, so that entity is dropped without notice.
                switch (entity.getSortMode()) {
                    case 0:
                        //remove
                        operations.add(ContentProviderOperation.newDelete(RECENT_FILES_URI)
                                .withSelection("absolute_path = ?",
                                        new String[]{entity.getAbsolutePath()})
                                .build());
                        break;
                    case 2:
                        //insert
                        operations.add(ContentProviderOperation.newInsert(RECENT_FILES_URI)
                                .withValues(values)
                                .build());
                        break;
                    case 1:
                        //update
                        operations.add(ContentProviderOperation.newUpdate(RECENT_FILES_URI)
                                .withSelection("absolute_path = ?",
                                        new String[]{entity.getAbsolutePath()})
                                .withValues(values)
                                .build());
                        break;
                }
            }
            context.getContentResolver().applyBatch(AUTHORITY, operations);
            FileLogger.debugWithTag("RecentFilesProviderUtils", "uploadRecentFiles end");
        } catch (Exception e) {
            FileLogger.errorWithTag("RecentFilesProviderUtils", e.getMessage());
        }
    }

    /**
     * Loads rows whose last_modified lies between the two bounds, newest first with display_name
     * descending as tie-breaker, and returns the deduplicated, capped entities with their
     * path-to-index map. A null cursor yields empty results and leaves the cache unchanged; any
     * exception returns null. The cursor is closed on every path out.
     */
    public static ItemsAndIndex getRecentFiles(Context context,
                                               String startDatesec, String endDatesec) {
        Cursor cursor = null;
        List<RecentFileEntity> list = new ArrayList<>();
        List<RecentFileEntity> resultList = new ArrayList<>();
        //无效文件路径
        List<String> extraList = new ArrayList<>();
        HashMap<String, Integer> indexHashMap = new HashMap<>();
        try {
            FileLogger.debugWithTag("RecentFilesProviderUtils", "getRecentFiles startTime =" + startDatesec
                    + "; endTime =" + endDatesec);
            ContentResolver resolver = context.getContentResolver();
            // Both bounds are bound as strings, and SQL BETWEEN includes both ends.
            String selection = "last_modified" + " between ? and ?";
            cursor = resolver.query(RECENT_FILES_URI,
                    new String[] {"relative_path",
                            "volume_name",
                            "last_modified",
                            "size",
                            "display_name",
                            "absolute_path",
                            "anothername",
                            "parent_date",
                            "type"},
                    selection,
                    new String[]{startDatesec, endDatesec},
                    "last_modified DESC, display_name DESC");
            if (cursor != null) {
                FileLogger.debugWithTag("RecentFilesProviderUtils", "getRecentFiles cursor size = " + cursor.getCount());
                while (cursor.moveToNext()) {
                    // Column indices follow the projection order: 5 is absolute_path, 7
                    // parent_date, 6 anothername and 8 type.
                    String absolutePath = cursor.getString(5);
                    String parentPath = cursor.getString(7);
                    String sha256Path = cursor.getString(6);
                    int category = cursor.getInt(8);
                    //过滤信息不全和不存在的文件
                    if (TextUtils.isEmpty(sha256Path)
                            || TextUtils.isEmpty(parentPath)
                            || !isFileAvailable(absolutePath)) {
                        // Rejected paths go to extraList so they are reported together with the
                        // duplicates found later.
                        extraList.add(absolutePath);
                        continue;
                    }
                    list.add(new RecentFileEntity(cursor.getString(0), //relativePath
                            cursor.getString(1), //volumeName
                            cursor.getLong(2), //lastModified
                            cursor.getLong(3), //size
                            cursor.getString(4), //displayName
                            absolutePath, //absolutePath
                            sha256Path, //another name
                            parentPath, //parentPath
                            category));
                }
                // Deduplication and the 101-entry cap apply after filtering, so rejected rows
                // never use up cap slots.
                buildUniqueList(list, indexHashMap, extraList, resultList);
                FileLogger.debugWithTag("RecentFilesProviderUtils", "getRecentFiles after size = " + resultList.size()
                        + " invalid size =" + extraList.size());
                // extraList now holds both rejected and duplicate paths; it is stored only when
                // the query returned a cursor.
                RecentDataCache.getInstance().setExtraList(extraList);
            }
        } catch (Exception e) {
            FileLogger.errorWithTag("RecentFilesProviderUtils", e.getMessage());
            // Null separates a failed query from an empty one, which comes back as an
            // ItemsAndIndex with empty collections.
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return new ItemsAndIndex(resultList, indexHashMap);
    }
}
