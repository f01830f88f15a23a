/*
 * Stand-in for the platform entry of the device-connect SDK (outside this program; no registry
 * serves it). The platform is absent here, so it reports no PTC support. The README names it.
 */
package com.oplus.pantaconnect.sdk;

import android.content.Context;

public final class PlatformInitialization {
    private PlatformInitialization() {}

    public static void init(Context context) {}

    public static boolean isSupportPTC() {
        return false;
    }
}
