package app.scan;

import android.content.Context;

import com.velvatra.common.utils.PreferencesUtils;

public abstract class ScanModePrefs {
    public static int getRecordScanMode(Context context) {
        // Returns 1 when no scan mode has been stored yet.
        return PreferencesUtils.getInt("com.velvatra_preferences", "RECORD_SCAN_MODE", 1);
    }

    /**
     * ScanPopup only ever stores 1 or 2 here.
     */
    public static void setRecordScanMode(Context context, int type) {
        PreferencesUtils.putValue("com.velvatra_preferences", "RECORD_SCAN_MODE", type);
    }
}
