/*
 * Runs a query through a ContentResolver with Bundle arguments and returns the resulting Cursor.
 */
package com.oplus.filemanager.apiproxy.services.loader;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;

public interface CursorQueryLoader {
    Cursor query(ContentResolver contentResolver, Bundle bundle);
}
