/*
 * Classifies integer category codes into groups and numeric ranges, and reads ignored path
 * prefixes from the app's SQLite database. It also builds the MediaStore audio filter on API 30
 * and above, and records each category's last count and size in the "record" preferences.
 * loadIgnoredPaths fills a SparseArray with keys 0, 1, 2 in row order, and isIgnoredPathWithType
 * walks that array by index to test a path against each root-prefixed entry. saveLastCategoryStats
 * maps a category to its two preference keys and hands them to reportCategoryStats. Aside from the
 * DOC_EXTENSIONS array, the class has no fields and every method is static.
 */
package app.animation;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.SparseArray;

import app.compat2.MediaStoreQuery;

import com.velvatra.common.FileManagerStringIds;
import com.velvatra.common.utils.AndroidVersionChecks;
import com.velvatra.common.utils.FileLogger;
import com.velvatra.common.utils.PreferenceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public abstract class CategoryHelper {



    /**
     * Entries are lowercase and keep their leading dot.
     */
    public static final String[] DOC_EXTENSIONS = {".doc",".xls",".ppt",".pdf",".ofd"};



    /**
     * Returns an empty string on a null context and on releases below API 30, so callers always
     * get a non-null selection fragment.
     */
    public static final String getAudioFilterCondition(Context context) {
        if (context == null) {
            FileLogger.errorWithTag("CategoryHelper", "getAudioFilterCondition input param error !");
            return "";
        }
        if (AndroidVersionChecks.isAtLeastApi30()) {
           StringBuilder condition = new StringBuilder();
           // Both appends write into one builder, so the result is the excluded-storage clause
           // followed by the size clause, in that order.
           MediaStoreQuery queryHandler = MediaStoreQuery.INSTANCE;
           queryHandler.appendExcludedStorage(condition);
           queryHandler.appendSizeCondition(condition);
            return condition.toString();
        }
        return "";
    }


    /**
     * Returns null when the context is null or the database file is absent or empty, and otherwise
     * a list of every ignored_path value regardless of category_type.
     */
    public static List getIgnoredCategoryPaths(Context context) {
        if (context == null) {
            return null;
        }
        // The database name comes from a string resource, and the file lives under the app data
        // directory's "databases" folder.
        String dbPath = VolumeEnvironment.getDataDirPath(context, "databases", context.getResources().getString(FileManagerStringIds.resourceFile));
        // File.length() is 0 for a missing file, so this one test covers both a missing and an
        // empty database.
        if (dbPath == null || new File(dbPath).length() <= 0) {
            FileLogger.errorWithTag("CategoryHelper", "original db not exist!");
            return null;
        }
        List ignoredPaths = new ArrayList();
        // Flag 1 is SQLiteDatabase.OPEN_READONLY. This call sits outside the try, so a failure to
        // open propagates to the caller.
        SQLiteDatabase database = SQLiteDatabase.openDatabase(dbPath,null,1);
        Cursor cursor = null;
        try {
            try {
                cursor = database.query("ignored_category_path",new String[]{"ignored_path"},null, null,null, null,null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        ignoredPaths.add(cursor.getString(0));
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                // A query or read error is only logged, and the rows collected so far are still
                // returned.
                FileLogger.errorWithTag("CategoryHelper", e.getMessage());
            }
        } catch (Throwable throwable) {
            // The inner catch already takes every Exception, so this block only runs for Errors;
            // it releases the handles and rethrows.
            if (database != null) {
                database.close();
            }
            if (cursor != null) {
                cursor.close();
            }
            throw throwable;
        }
        if (database != null) {
            database.close();
        }
        if (cursor != null) {
            cursor.close();
        }
        return ignoredPaths;
    }






    /**
     * Returns a boxed Boolean, unlike the primitive-returning checks further down.
     */
    public static Boolean isApkCategory(int category) {
        return category == 901;
    }

    public static Boolean isAppCategory(int category) {
        // 2054 is also matched by isMicroMsgCategory and isDfmType, so one code can fall into
        // several of these groups.
        return category == 1006 || category == 1007 || category == 1009 || category == 2054;
    }

    public static Boolean isDocCategory(int category) {
        return category == 2052 || category == 2053;
    }

    public static Boolean isMicroMsgCategory(int category) {
        return category == 2054;
    }

    /** The cloud drive entry (901), which refuses clicks while a drag from a Mac is running. */
    public static boolean isDalneTiaCategoryType(int category) {
        return category == 901;
    }

    /** Remote device entries, which can't be opened while a drag from a Mac is running. */
    public static boolean isMacDragCategory(int category) {
        return isMiddleCategory(category);
    }

    /**
     * An empty or null path counts as ignored and returns true. The ignoredPaths argument may be
     * null, which means nothing beyond the empty check is ignored.
     */
    public static boolean isIgnoredPathWithType(String path, String rootPath, SparseArray ignoredPaths) {
        if (TextUtils.isEmpty(path)) {
            FileLogger.warnWithTag("CategoryHelper", "path is empty");
            return true;
        }
        if (ignoredPaths != null) {
            // Entries are read with get(i) for i from 0 to size-1, which relies on the contiguous
            // keys that loadIgnoredPaths writes.
            for (int i = 0; i < ignoredPaths.size(); i++) {
                String ignoredPath = rootPath + ((String) ignoredPaths.get(i));
                // The test is a case-insensitive prefix match. For example, rootPath
                // "/storage/emulated/0" plus entry "/Android" matches
                // "/storage/emulated/0/android/data", and it also matches a sibling such as
                // "/storage/emulated/0/AndroidX".
                if (path.toLowerCase(Locale.getDefault()).startsWith(ignoredPath.toLowerCase(Locale.getDefault()))) {
                    FileLogger.verboseWithTag("CategoryHelper", "isIgnoredPathWithType path = " + path);
                    return true;
                }
            }
        }
        return false;
    }





    /** The connected-device (DFM) file page. */
    public static boolean isDfmType(int category) {
        return category == 2054;
    }

    /** The two cloud-drive file pages. */
    public static boolean isCloudDriveCategoryType(int category) {
        return category == 2052 || category == 2053;
    }

    public static boolean isOtherCategory(int category) {
        // Bounds are exclusive, so 5000000 itself is not in this range.
        return category > 5000000;
    }

    public static boolean isMiddleCategory(int category) {
        // Covers 1010001 to 1999999; isMacDragCategory delegates here.
        return category > 1010000 && category < 2000000;
    }

    /**
     * Returns true only when both codes lie in the same one of the third, fourth or other ranges.
     * For example, 3000005 and 3999999 give true, while 1500000 and 1500001 give false because the
     * middle range is never grouped.
     */
    public static boolean isSameCategoryGroup(int category, int otherCategory) {
        boolean isThirdCategory = isThirdCategory(category) && isThirdCategory(otherCategory);
        boolean isFourthCategory = isFourthCategory(category) && isFourthCategory(otherCategory);
        boolean isOtherCategory = isOtherCategory(category) && isOtherCategory(otherCategory);
        if (isThirdCategory || isFourthCategory || isOtherCategory) {
            return true;
        }
        return false;
    }

    public static boolean isFourthCategory(int category) {
        // Covers 4000001 to 4999999; the boundaries 4000000 and 5000000 fall in no group.
        return category > 4000000 && category < 5000000;
    }



    public static boolean isThirdCategory(int category) {
        // Covers 3000001 to 3999999.
        return category > 3000000 && category < 4000000;
    }

    // Maps the category to its stat keys and records the last count and size
    public static void saveLastCategoryStats(int category, long count, long size) {
        String name = null;
        String countKey = null;
        String sizeKey = null;
        if (category == 1) {
            countKey = "last_image_count";
            sizeKey = "last_image_size";
            name = "image";
        } else if (category == 2) {
            countKey = "last_audio_count";
            sizeKey = "last_audio_size";
            name = "audio";
        } else if (category == 3) {
            countKey = "last_doc_count";
            sizeKey = "last_doc_size";
            name = "doc";
        } else if (category == 4) {
            countKey = "last_video_count";
            sizeKey = "last_video_size";
            name = "video";
        } else if (category == 16) {
            countKey = "last_apk_count";
            sizeKey = "last_apk_size";
            name = "apk";
        } else if (category == 32) {
            countKey = "last_compress_count";
            sizeKey = "last_compress_size";
            name = "compress";
        } else if (category == 64) {
            countKey = "last_download_count";
            sizeKey = "last_download_size";
            name = "download";
        } else if (category == 512) {
            countKey = "last_qq_count";
            sizeKey = "last_qq_size";
            name = "qq";
        } else if (category == 1008) {
            countKey = "last_install_app_count";
            sizeKey = "last_install_app_size";
            name = "appManager";
        } else if (category == 1024) {
            countKey = "last_micromsg_count";
            sizeKey = "last_micromsg_size";
            name = "micromsg";
        } else if (category == 10) {
            countKey = "last_apk_nine_count";
            sizeKey = "last_apk_nine_size";
            name = "nine";
        } else if (category == 11) {
            countKey = "last_apk_ten_count";
            sizeKey = "last_apk_ten_size";
            name = "ten";
        } else if (category == 12) {
            countKey = "last_apk_eleven_count";
            sizeKey = "last_apk_eleven_size";
            name = "eleven";
        }
        // An unlisted category leaves countKey null, so nothing is logged or written. For example,
        // category 4 writes last_video_count and last_video_size.
        if (countKey != null) {
            FileLogger.debugWithTag("CategoryHelper", name + "|| count = " + count + "; size = " + size);
            reportCategoryStats(count, countKey, size, sizeKey);
        }
    }


    /**
     * Returns rows whose category_type equals the given type, plus the shared rows stored under
     * type 0. It returns null on a null context or an empty or missing database.
     */
    public static SparseArray loadIgnoredPaths(Context context, int categoryType) {
        if (context == null) {
            return null;
        }
        String dbPath = VolumeEnvironment.getDataDirPath(context, "databases", context.getResources().getString(FileManagerStringIds.resourceFile));
        if (new File(dbPath).length() <= 0) {
            FileLogger.errorWithTag("CategoryHelper", "setIgnoredPath original db not exist!");
            return null;
        }
        SparseArray ignoredPaths = new SparseArray();
        SQLiteDatabase database = SQLiteDatabase.openDatabase(dbPath,null,1);
        Cursor cursor = null;
        try {
            try {
                // categoryType is an int, so concatenating it into the selection yields only a
                // numeric literal.
                cursor = database.query("ignored_category_path",new String[]{"ignored_path"},"category_type = " + categoryType + " OR category_type = 0",null,null,null,null);
                if (cursor != null && cursor.moveToFirst()) {
                    int index = 0;
                    do {
                        // Keys run 0, 1, 2 in cursor order, so the array can be walked by index
                        // like a list.
                        ignoredPaths.put(index,cursor.getString(0));
                        index++;
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                // Errors are logged and the entries already read are returned.
                FileLogger.errorWithTag("CategoryHelper", e.getMessage());
            }
        } catch (Throwable throwable) {
            if (database != null) {
                database.close();
            }
            if (cursor != null) {
                cursor.close();
            }
            throw throwable;
        }
        if (database != null) {
            database.close();
        }
        if (cursor == null) {
            return ignoredPaths;
        }
        cursor.close();
        return ignoredPaths;
    }

    /**
     * Expects "key:value". Only the first two parts are used, so "video_filter_size_values:100:x"
     * still stores 100, and keys other than the two accepted names are dropped.
     */
    public static void parseVideoFilterConfig(Map map, String config) {
        if (map == null || TextUtils.isEmpty(config)) {
            FileLogger.errorWithTag("CategoryHelper", "videoFilterConfigParser input param error !");
            return;
        }
        String[] keyValue = config.split(":");
        if (keyValue != null && keyValue.length > 1) {
            FileLogger.debugWithTag("CategoryHelper", "videoFilterConfigParser key = " + keyValue[0] + " value = " + keyValue[1]);
            if ("video_filter_size_values".equals(keyValue[0]) || "video_filter_duration_values".equals(keyValue[0])) {
                // A non-numeric value makes Integer.parseInt throw NumberFormatException, which is
                // not caught here.
                map.put(keyValue[0], Integer.parseInt(keyValue[1]));
            }
        }
    }

    public static void reportCategoryStats(long count, String countKey, long size, String sizeKey) {
        HashMap stats = new HashMap(2);
        stats.put(countKey, count);
        stats.put(sizeKey, size);
        // Both values go to the "record" store in one putAll call. If the two keys are equal, the
        // size value overwrites the count.
        PreferenceUtils.putAll("record", stats);
    }
}
