/*
 * Read-only content provider whose only answer is the selected-files cursor from FileDataHelper. A
 * query needs a non-empty URI path, a context and storage permission granted at call time. The
 * first path segment must also be file_select_get_all_data. Writes and type lookups do nothing and
 * return null or 0.
 */
package com.oplus.filemanager.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.velvatra.common.utils.FileLogger;
import com.velvatra.common.utils.PermissionUtils;

public class FileDataProvider extends ContentProvider {
    private static final String TAG = "FileDataProvider";

    @Override // android.content.ContentProvider
    public boolean onCreate() {
        return true;
    }

    @Override // android.content.ContentProvider
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        boolean isNullEmpty = uri == null || TextUtils.isEmpty(uri.getPath());
        if (!isNullEmpty && getContext() != null && PermissionUtils.INSTANCE.hasStoragePermissionNow()) {
            // A path like /file_select_get_all_data splits into an empty first element and the
            // segment, so index 1 holds the first segment; later segments are ignored.
            String[] path = uri.getPath().split("/");
            if (path == null || path.length <= 1 || !"file_select_get_all_data".equals(path[1])) {
                return null;
            }
            return FileDataHelper.buildSelectedDataCursor();
        }
        FileLogger.debugWithTag(TAG, "query action input param error: uriEmpty=" + isNullEmpty + ", context=" + getContext());
        return null;
    }

    @Override // android.content.ContentProvider
    public String getType(Uri uri) {
        return null;
    }

    @Override // android.content.ContentProvider
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override // android.content.ContentProvider
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override // android.content.ContentProvider
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
