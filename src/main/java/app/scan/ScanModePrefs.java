/*
 * Stores the recorded scan mode as an int under the key RECORD_SCAN_MODE in a named preferences
 * file, and reads 1 when nothing has been stored yet.
 */
package app.scan;

import android.content.Context;

import com.velvatra.common.utils.PreferenceUtils;

public abstract class ScanModePrefs {
    public static int getRecordScanMode(Context context) {
        return PreferenceUtils.getInt("com.velvatra_preferences", "RECORD_SCAN_MODE", 1);
    }

    public static void setRecordScanMode(Context context, int type) {
        PreferenceUtils.putValue("com.velvatra_preferences", "RECORD_SCAN_MODE", type);
    }
}
