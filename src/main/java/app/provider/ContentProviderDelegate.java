/*
 * Mirrors the method signatures of Android's ContentProvider for MIME type, query, insert, bulk
 * insert, update and delete. A provider can pass each call on to an implementation with the same
 * arguments and return types.
 */
package app.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

public interface ContentProviderDelegate {
    String getType(Uri uri);

    Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder);

    int bulkInsert(Uri uri, ContentValues[] values);

    Uri insert(Uri uri, ContentValues values);

    int delete(Uri uri, String selection, String[] selectionArgs);

    int update(Uri uri, ContentValues values, String selection, String[] selectionArgs);
}
