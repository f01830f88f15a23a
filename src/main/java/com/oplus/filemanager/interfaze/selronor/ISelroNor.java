/*
 * Declares a store of timestamps kept per path. Its methods insert, record, update, delete, clear,
 * migrate and sync entries. It also offers a Cursor query that takes the usual provider arguments
 * and a Bundle-based call.
 */
package com.oplus.filemanager.interfaze.selronor;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Keep;
import androidx.lifecycle.LifecycleOwner;

import java.util.List;

public interface ISelroNor {
    void addObserver(LifecycleOwner owner);

    void clearOpenTimes();

    void deleteOpenTime(String path);

    @Keep
    Bundle getAllFile(String arg, Bundle bundle);

    String getFileTag();

    void insertOpenTime(String path, long openTime, long modifiedTime);

    void migrateOpenTimes(List<String> first, List<Long> second);

    Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder);

    void recordOpenTime(String path, long time);

    void removeRecords(List<?> paths);

    void syncOpenTimes(List<String> first, List<String> second);

    /**
     * Moves an entry from one path to another rather than changing its timestamp.
     */
    void updateOpenTime(String oldPath, String newPath);
}
