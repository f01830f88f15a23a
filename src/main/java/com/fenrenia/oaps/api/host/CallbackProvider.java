/*
 * Exposes a ContentProvider whose only working entry point is call, which stores and fires
 * callbacks by key. A caller must hold the named permission and be either this app or one of the
 * three packages from HostPackages. This app alone may add a Serializable IHostCallback under the
 * "ckey" extra, while any accepted caller may delete or invoke by key. Callbacks are held through
 * WeakReference in a concurrent map, so an entry can outlive its object, and invoking it then does
 * nothing.
 */
package com.fenrenia.oaps.api.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;

import com.fenrenia.oaps.api.host.callback.IHostCallback;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.sdk.core.HostPackages;

public class CallbackProvider extends ContentProvider {
    /**
     * Keyed by the "ckey" extra; ConcurrentHashMap throws on a null key in put, remove or get.
     */
    private Map<String, WeakReference<IHostCallback>> mHostCallbacks = new ConcurrentHashMap();

    public boolean onCreate() {
        return true;
    }

    // Registers, removes or invokes host callbacks for trusted callers only.
    @Override // android.content.ContentProvider
    public Bundle call(String method, String arg, Bundle extras) {
        long pid = Binder.getCallingPid();
        long uid = Binder.getCallingUid();
        // Resolves to the ContentProvider's getCallingPackage, the package that made this call.
        String callingPackages = getCallingPackages(getContext(), pid, uid);
        if (getContext() != null && getContext().getPackageManager()
                .checkPermission("oppo.permission.OPPO_COMPONENT_SAFE", callingPackages) == 0) {
            String packageName = getContext().getPackageName();
            // A caller that is neither this app nor one of the host packages gets null and nothing
            // runs.
            if ((packageName == null || !packageName.equals(callingPackages))
                    && !HostPackages.getPrimaryHostPackage().equals(callingPackages)
                    && !HostPackages.getSecondaryHostPackage().equals(callingPackages)
                    && !HostPackages.getTertiaryHostPackage().equals(callingPackages)) {
                return null;
            }
            // Null or empty extras skip all three actions, since the key and the callback come
            // from them.
            if (extras != null && !extras.isEmpty()) {
                String key = extras.getString("ckey");
                // Adding is allowed only from this app's own package, even though host packages
                // pass the check above.
                if ("add".equals(method) && packageName != null && packageName.equals(callingPackages)) {
                    Serializable serializable = extras.getSerializable("cb");
                    if (serializable instanceof IHostCallback) {
                        // Stored weakly, so once nothing else holds the callback it can be
                        // collected, and a later invoke finds null.
                        mHostCallbacks.put(key, new WeakReference<>((IHostCallback) serializable));
                    }
                } else if ("delete".equals(method)) {
                    mHostCallbacks.remove(key);
                } else if ("invoke".equals(method) && mHostCallbacks.get(key) != null) {
                    IHostCallback callback = mHostCallbacks.get(key).get();
                    if (callback != null) {
                        // The whole extras Bundle, including ckey, is handed to the callback.
                        callback.callback(getContext(), extras);
                    }
                }
            }
        }
        // Every path returns null; any effect happens only through the callback.
        return null;
    }

    @Override // android.content.ContentProvider
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override // android.content.ContentProvider
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override // android.content.ContentProvider
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override // android.content.ContentProvider
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override // android.content.ContentProvider
    public String getType(Uri uri) {
        return null;
    }

    private String getCallingPackages(Context context, long pid, long uid) {
        return getCallingPackage();
    }
}
