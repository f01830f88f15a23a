/*
 * Reads and writes per-category sort settings in the shared preference file, keyed by the category
 * mode string plus a suffix for each setting.
 */
package app.sort;

import android.content.Context;

import com.velvatra.common.utils.PreferenceUtils;

public abstract class SortPrefs {

    /**
     * Recent-file and picker-file modes always yield 9 and ignore any stored value; other modes
     * read an int stored under the bare category key and fall back to the factory default.
     */
    public static int getSortType(Context context, String categoryMode) {
        if (SortRecordModeFactory.getRecentFileMode().equals(categoryMode)) {
            return 9;
        } else if (SortRecordModeFactory.getPickerFileMode().equals(categoryMode)) {
            return 9;
        }
        return PreferenceUtils.getInt(
                "com.velvatra_preferences", categoryMode, SortRecordModeFactory.INSTANCE.getDefaultSortValue(categoryMode));
    }

    /**
     * Stored under the category key plus "_order"; true means descending and is the default when
     * nothing is stored.
     */
    public static boolean getSortOrder(String categoryMode) {
        return PreferenceUtils.getBoolean(
                "com.velvatra_preferences", categoryMode + "_order", true);
    }

    public static void setSortOrder(String categoryMode, boolean desc) {
        PreferenceUtils.putValue(
                "com.velvatra_preferences", categoryMode + "_order", desc);
    }

    public static int getDocSort(String key) {
        return PreferenceUtils.getInt(
                "com.velvatra_preferences",
                key + "_doc",
                0);
    }

    public static void setDocSort(String key, int type) {
        PreferenceUtils.putValue(
                "com.velvatra_preferences", key + "_doc", type);
    }
}
