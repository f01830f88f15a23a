/*
 * Talks to another app's ContentProvider. It adds the SDK's authorization fields to request maps,
 * turns them into content URIs, and queries or inserts through unstable provider clients. It also
 * converts cursor rows into maps and maps back into one-row cursors. Synchronous queries return a
 * Cursor that readAllRows, readResultMap or firstResultMap turn into maps, while asynchronous
 * calls hand a result cursor to a CompatLaunchCallback. The static authority, key and platform
 * fields are shared configuration read by withAuthParams and withSdkKey.
 */
package app.sdk.core;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import builders.ParamBuilder;
import builders.ResultBuilder;
import callbacks.ResultCallback;
import callbacks.ResultListener;
import logging.DebugLog;
import observers.ProviderObserver;

public abstract class ProviderClient
{
    /**
     * Authorization values go into requests only when both this field and accessKey are non-empty;
     * platform is optional on top of them.
     */
    public static String providerAuthority;
    public static String accessKey;
    public static String platform;
    
    /**
     * Returns null instead of throwing when the provider can't be reached or the query fails,
     * because the error is only logged. The provider client is released before the cursor is
     * returned.
     */
    public static Cursor queryProvider(final Context context, final Uri uri) {
        ContentProviderClient acquireUnstableContentProviderClient = null;
        Cursor query = null;
        try {
            acquireUnstableContentProviderClient = context.getContentResolver().acquireUnstableContentProviderClient(uri);
            query = acquireUnstableContentProviderClient.query(uri, (String[])null, (String)null, (String[])null, (String)null);
        }
        catch (Throwable t) {
            // If logging itself fails, the client is closed before that failure propagates, so no
            // path leaves it open.
            try {
                DebugLog.error(t);
            }
            catch (Throwable t2) {
                if (acquireUnstableContentProviderClient != null) {
                    acquireUnstableContentProviderClient.close();
                }
                throw t2;
            }
        }
        if (acquireUnstableContentProviderClient != null) {
            acquireUnstableContentProviderClient.close();
        }
        return query;
    }
    
    /**
     * Adds the authorization fields to a copy of map, builds the content URI from that copy with
     * UriUtil and queries it; the caller's map is not changed.
     */
    public static Cursor queryWithParams(final Context context, final Map map) {
        return queryProvider(context, Uri.parse(UriUtil.buildContentUri(withAuthParams(context, map))));
    }
    
    /**
     * Uses the same query and error handling as queryProvider, on the uri passed in.
     */
    public static Cursor queryUri(final Context context, final Map map, final Uri uri) {
        ContentProviderClient acquireUnstableContentProviderClient = null;
        Cursor query = null;
        try {
            acquireUnstableContentProviderClient = context.getContentResolver().acquireUnstableContentProviderClient(uri);
            query = acquireUnstableContentProviderClient.query(uri, (String[])null, (String)null, (String[])null, (String)null);
        }
        catch (Throwable t) {
            try {
                DebugLog.error(t);
            }
            catch (Throwable t2) {
                if (acquireUnstableContentProviderClient != null) {
                    acquireUnstableContentProviderClient.close();
                }
                throw t2;
            }
        }
        if (acquireUnstableContentProviderClient != null) {
            acquireUnstableContentProviderClient.close();
        }
        return query;
    }
    
    // Only values a MatrixCursor row can carry are copied
    public static MatrixCursor toMatrixCursor(final Map map) {
        // Each key and its value are added to the two lists in the same step, so column i always
        // matches value i; the column order follows the map's iteration order.
        final Iterator iterator = map.entrySet().iterator();
        final ArrayList list = new ArrayList();
        final ArrayList list2 = new ArrayList();
        while (iterator.hasNext()) {
            final Map.Entry<String, Object> entry = (Map.Entry<String, Object>)iterator.next();
            final Object value = entry.getValue();
            if (value == null) {
                continue;
            }
            if (!(value instanceof Integer) && !(value instanceof Long) && !(value instanceof Float) && !(value instanceof Double) && !(value instanceof String) && !(value instanceof Byte[]) && !(value instanceof byte[])) {
                continue;
            }
            list.add(entry.getKey());
            list2.add(entry.getValue());
        }
        // An empty map, or one with no supported values, still gives a cursor with one row and
        // zero columns.
        final MatrixCursor matrixCursor = new MatrixCursor((String[])list.toArray(new String[list.size()]));
        matrixCursor.addRow(list2.toArray(new Object[list2.size()]));
        return matrixCursor;
    }
    
    /**
     * The result starts as code -8 with "error: remote no support", and the entries of the first
     * row replace those defaults. A null, empty or unreadable cursor therefore yields the error
     * result. The cursor is closed here on every path, and a failure while closing is only logged.
     */
    public static Map readResultMap(final Cursor cursor) {
        final HashMap<String, Object> hashMap = new HashMap<String, Object>();
        ResultBuilder.of(hashMap).code(-8).message("error: remote no support");
        try {
            final List allRows = readAllRows(cursor);
            if (allRows != null) {
                if (allRows.size() > 0) {
                    final Map map = (Map)allRows.get(0);
                    if (map != null && !map.isEmpty()) {
                        hashMap.putAll(map);
                    }
                }
            }
        }
        catch (Throwable t) {
            try {
                DebugLog.error(t);
            }
            catch (Throwable t2) {
                if (cursor != null) {
                    try {
                        if (!cursor.isClosed()) {
                            cursor.close();
                        }
                    }
                    catch (Throwable t3) {
                        DebugLog.error(t3);
                    }
                }
                throw t2;
            }
        }
        try {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        catch (Throwable t) {
            DebugLog.error(t);
        }
        return (Map)hashMap;
    }
    
    /**
     * Applies the same default-and-overlay rule as readResultMap to rows already read; only the
     * first row counts.
     */
    public static Map firstResultMap(final List list) {
        final HashMap<String, Object> hashMap = new HashMap<String, Object>();
        ResultBuilder.of(hashMap).code(-8).message("error: remote no support");
        if (list != null && list.size() > 0) {
            final Map map = (Map)list.get(0);
            if (map != null && !map.isEmpty()) {
                hashMap.putAll(map);
            }
        }
        return (Map)hashMap;
    }
    
    /**
     * Delivers a code -9 result at once without contacting the provider, and passes the request
     * map to the callback as given.
     */
    public static void requestAsync(final Context context, final Map map, final ResultCallback resultCallback) {
        final HashMap<String, Object> hashMap = new HashMap<String, Object>();
        ResultBuilder.of(hashMap).code(-9);
        new CompatLaunchCallback(context, resultCallback).deliver(map, toMatrixCursor(hashMap));
    }
    
    // The result is delivered through the content observer registered on the request uri
    public static void insertWithObserver(final Context context, final Map map, final ResultListener resultListener, final ContentValues contentValues) {
        // A null listener is replaced by NoopCallback, so the callback and the observer always
        // have a target.
        ResultListener resultListener2 = resultListener;
        if (resultListener == null) {
            resultListener2 = new NoopCallback();
        }
        final CompatLaunchCallback compatLaunchCallback = new CompatLaunchCallback(context, resultListener2);
        ContentProviderClient acquireUnstableContentProviderClient = null;
        ProviderObserver providerObserver = null;
        try {
            // The URI is built from the map with the authorization fields added, and the observer
            // is given that same map.
            final Map withAuthParams = withAuthParams(context, map);
            final Uri parse = Uri.parse(UriUtil.buildContentUri(withAuthParams));
            providerObserver = new ProviderObserver(context, withAuthParams, compatLaunchCallback, parse);
            final ContentResolver contentResolver = context.getContentResolver();
            // The observer is registered before the insert, so a change notified by the insert
            // can't arrive before anyone is listening.
            contentResolver.registerContentObserver(parse, false, providerObserver);
            acquireUnstableContentProviderClient = contentResolver.acquireUnstableContentProviderClient(parse);
            acquireUnstableContentProviderClient.insert(parse, contentValues);
        }
        catch (Throwable t) {
            try {
                DebugLog.error(t);
                final HashMap<String, Object> hashMap = new HashMap<String, Object>();
                // An IllegalArgumentException whose message contains "Unknown URL", compared
                // case-insensitively, is reported as -9. Any other failure is reported as -4.
                if (t instanceof IllegalArgumentException && t.getMessage().toLowerCase().contains("Unknown URL".toLowerCase())) {
                    ResultBuilder.of(hashMap).code(-9).message("error: unknown url");
                }
                else {
                    ResultBuilder.of(hashMap).code(-4).message("error: fail access provider");
                }
                // The error result goes to the same callback the observer would use, with the
                // caller's original map, and then the observer is removed.
                compatLaunchCallback.deliver(map, toMatrixCursor(hashMap));
                if (providerObserver != null) {
                    context.getContentResolver().unregisterContentObserver(providerObserver);
                }
            }
            catch (Throwable t2) {
                if (acquireUnstableContentProviderClient != null) {
                    acquireUnstableContentProviderClient.close();
                }
                throw t2;
            }
        }
        if (acquireUnstableContentProviderClient != null) {
            acquireUnstableContentProviderClient.close();
        }
    }
    
    /**
     * Never returns null: a null or empty cursor gives an empty list, and an error partway through
     * is logged and returns the rows read so far. The cursor is left open for the caller to close.
     */
    public static List readAllRows(final Cursor cursor) {
        final ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        list.add((Map<String, Object>)readRow(cursor));
                    } while (cursor.moveToNext());
                }
            }
            catch (Throwable t) {
                DebugLog.error(t);
            }
        }
        return (List)list;
    }
    
    /**
     * Works on a copy, so map may be null and the caller's map is never changed. androidFlag is
     * set only when platform is exactly "android". The version entry is written last and overrides
     * any version key in the input.
     */
    public static Map withAuthParams(final Context context, final Map map) {
        final HashMap<String, Object> hashMap = new HashMap<String, Object>();
        if (map != null) {
            hashMap.putAll(map);
        }
        if (!TextUtils.isEmpty((CharSequence)ProviderClient.providerAuthority) && !TextUtils.isEmpty((CharSequence)ProviderClient.accessKey)) {
            final ParamBuilder of = ParamBuilder.of(hashMap);
            of.authority(ProviderClient.providerAuthority).accessKey(ProviderClient.accessKey);
            if (!TextUtils.isEmpty((CharSequence)ProviderClient.platform)) {
                of.platform(ProviderClient.platform);
                if ("android".equals(ProviderClient.platform)) {
                    of.androidFlag("1");
                }
            }
        }
        hashMap.put("version", "3.1.2");
        return hashMap;
    }
    
    /**
     * Integers are stored as Long, floating values as Double, text as String and blobs as byte[].
     * Null columns (type 0) are left out, so a missing key can also mean SQL NULL.
     */
    public static Map readRow(final Cursor cursor) {
        final HashMap<String, Object> hashMap = new HashMap<String, Object>();
        for (final String s : cursor.getColumnNames()) {
            final int columnIndex = cursor.getColumnIndex(s);
            switch (cursor.getType(columnIndex)) {
                case 1: {
                    hashMap.put(s, cursor.getLong(columnIndex));
                    break;
                }
                case 2: {
                    hashMap.put(s, cursor.getDouble(columnIndex));
                    break;
                }
                case 3: {
                    hashMap.put(s, cursor.getString(columnIndex));
                    break;
                }
                case 4: {
                    hashMap.put(s, cursor.getBlob(columnIndex));
                    break;
                }
            }
        }
        return (Map)hashMap;
    }
    
    /**
     * Like withAuthParams, but adds only the access key, with no authority or platform, and
     * requires only the key to be non-empty.
     */
    public static Map withSdkKey(final Map map) {
        final HashMap<String, Object> hashMap = new HashMap<String, Object>();
        if (map != null) {
            hashMap.putAll(map);
        }
        if (!TextUtils.isEmpty((CharSequence)ProviderClient.accessKey)) {
            ParamBuilder.of(hashMap).accessKey(ProviderClient.accessKey);
        }
        hashMap.put("version", "3.1.2");
        return hashMap;
    }
}
