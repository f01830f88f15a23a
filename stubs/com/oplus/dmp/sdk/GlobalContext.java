/*
 * Stand-in for part of the DMP search SDK (com.oplus.dmp.sdk, the client library of the content-index
 * service; absent from the tree): the context the SDK was initialised with.
 */
package com.oplus.dmp.sdk;

import android.content.Context;

public final class GlobalContext {
    private static volatile Context sContext;

    private GlobalContext() {
    }

    public static void setContext(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getContext() {
        return sContext;
    }

    public static String getPackageName() {
        return sContext == null ? null : sContext.getPackageName();
    }

    /** The caller's package name followed by the given suffix, e.g. an authority of the caller's provider. */
    public static String getPackageConst(String suffix) {
        return getPackageName() + suffix;
    }
}
