package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * A BaseDbAdapter that hands each call to the content provider behind the Uri.
 */
public class ResolverDbAdapter extends BaseDbAdapter {

    public ResolverDbAdapter(Context context) {
        super(context);
    }

    /** Returns 1 when the provider took the row, 0 otherwise. */
    @Override
    public int insert(Uri uri, ContentValues contentValues) {
        return resolver.insert(uri, contentValues) == null ? 0 : 1;
    }

    @Override
    public int update(Uri uri, JSONObject values) {
        ContentValues contentValues = new ContentValues();
        Iterator<String> keys = values.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            contentValues.put(key, values.optString(key));
        }
        return resolver.update(uri, contentValues, null, null);
    }

    /** The first row's first len columns, or null when the provider has no row. */
    @Override
    public String[] query(Uri uri, int len) {
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            String[] result = new String[Math.min(len, cursor.getColumnCount())];
            for (int i = 0; i < result.length; i++) {
                result[i] = cursor.getString(i);
            }
            return result;
        }
    }
}
