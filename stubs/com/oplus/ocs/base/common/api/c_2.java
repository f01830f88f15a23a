/*
 * Stand-in for the capability-service SDK's base client (com.oplus.ocs, absent; minified name).
 * The capability service is another program that this machine does not have, so a client never
 * connects: isConnected stays false.
 */
package com.oplus.ocs.base.common.api;

import android.content.Context;
import android.os.Looper;

public abstract class c_2 implements a_2.e_2 {
    private final Context context;
    private final Looper looper;

    protected c_2(Context context, Looper looper) {
        this.context = context;
        this.looper = looper;
    }

    public abstract String getClientName();

    public boolean isConnected() {
        return false;
    }
}
