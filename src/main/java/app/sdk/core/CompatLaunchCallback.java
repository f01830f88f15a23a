/*
 * Decides whether a provider response is passed on or replaced by a compatibility launch.
 * onResponse reads the first row's result code and checks PackageUtils2.canUseMk. On code -9 or a
 * failed check, it closes the cursor and calls launchCompat. launchCompat picks a CompatLauncher
 * entry by path and reports code 1 or -8 to the wrapped listener as a cursor.
 */
package app.sdk.core;

import android.content.Context;
import android.database.Cursor;

import java.util.HashMap;
import java.util.Map;

import builder.ParamBuilder;
import builder.ResultBuilder;
import callback.ResultListener;
import util.CompatLauncher;
import logging.DebugLog;

public class CompatLaunchCallback implements ResultListener {
    public Context context;
    public ResultListener callback;

    public CompatLaunchCallback(Context context, ResultListener callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onResponse(Map request, Cursor response) {
        // The listener and launchCompat get authRequest, while canUseMk checks the original
        // request.
        Map authRequest = ProviderClient.withAuthParams(context, request);
        // A null cursor ends here: no launch and no callback.
        if (response != null) {
            Map record = ProviderClient.firstResultMap(ProviderClient.readAllRows(response));
            // result code -9 falls back to the compatibility launch
            if (-9 == ResultBuilder.of(record).getCode()) {
                closeCursor(response);
                launchCompat(authRequest);
            } else {
                if (!PackageUtils2.canUseMk(context, request)) {
                    closeCursor(response);
                    launchCompat(authRequest);
                    return;
                }
                // Forwarding hands the cursor, not closed here, to the listener, which then owns
                // closing it.
                if (callback != null) {
                    callback.onResponse(authRequest, response);
                } else {
                    closeCursor(response);
                }
            }
        }
    }

    public void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            try {
                cursor.close();
            } catch (Throwable ignored) {
            }
        }
    }

    public void launchCompat(Map request) {
        try {
            boolean launched = false;
            // These paths use the special launcher unchanged; /dtd and /searchd are first
            // rewritten to /dt and /search for the regular launcher.
            if ("/deskdown".equals(ParamBuilder.of(request).getPath()) ||
                    "/boot".equals(ParamBuilder.of(request).getPath()) ||
                    "/predown".equals(ParamBuilder.of(request).getPath())) {
                launched = CompatLauncher.launchCompatSpecial(context, request);
            } else {
                if ("/dtd".equals(ParamBuilder.of(request).getPath())) {
                    ParamBuilder.of(request).setPath("/dt");
                } else if ("/searchd".equals(ParamBuilder.of(request).getPath())) {
                    ParamBuilder.of(request).setPath("/search");
                }
                launched = CompatLauncher.launchCompat(context, request);
            }
            if (callback != null) {
                Map r = new HashMap();
                // The outcome becomes a one-row cursor: code 1 on success, -8 when the launcher
                // returns false.
                if (launched) {
                    ResultBuilder.of(r).setCode(1).setMessage("call success");
                } else {
                    ResultBuilder.of(r).setCode(-8).setMessage("fail: " + "fail to launch by compatibility way");
                }
                callback.onResponse(request, ProviderClient.toMatrixCursor(r));
            }
        } catch (Throwable t) {
            if (callback != null) {
                Map response = new HashMap();
                ResultBuilder.of(response).setCode(-8).setMessage("error: " + t.getMessage());
                callback.onResponse(request, ProviderClient.toMatrixCursor(response));
            } else {
                DebugLog.error(t);
            }
        }
    }
}
