/*
 * Turns the cached list of selected files into a four-column MatrixCursor for the provider in this
 * package.
 */
package com.oplus.filemanager.provider;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.text.TextUtils;

import com.velvatra.common.helper.FileWrapper;
import com.velvatra.common.utils.FileLogger;
import com.velvatra.common.utils.SafeUtils;

import java.util.ArrayList;

public abstract class FileDataHelper {
    private static final String TAG = "FileDataHelper";

    /**
     * Returns null, not an empty cursor, when the cached list is null or empty.
     */
    public static final Cursor buildSelectedDataCursor() {
        FileWrapper fileWrapper;
        ArrayList<FileWrapper> cachedList = SafeUtils.getCachedList();
        if (cachedList != null && cachedList.size() >= 1) {
            MatrixCursor matrixCursor = new MatrixCursor(new String[]{"col_select_id", "col_select_view_type", "col_select_view_num", "col_select_path"});
            int size = cachedList.size();
            // Ids are 1-based positions in the cached list. Null entries and entries without a
            // path are skipped, so ids can have gaps: a list of a, null, c gives rows 1 and 3.
            for (int i = 0; i < size; i++) {
                fileWrapper = cachedList.get(i);
                if (fileWrapper != null) {
                    String absolutePath = fileWrapper.getAbsolutePath();
                    if (!TextUtils.isEmpty(absolutePath)) {
                        matrixCursor.addRow(new Object[]{Integer.valueOf(i + 1), Byte.valueOf(fileWrapper.getViewType()), Integer.valueOf(fileWrapper.getViewTypeNum()), absolutePath});
                    }
                }
            }
            return matrixCursor;
        }
        FileLogger.errorWithTag(TAG, "packetAllSelectedData file date is empty !");
        return null;
    }
}
