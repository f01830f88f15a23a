package com.oplus.epona;

/*
 * Stand-in for the newer framework start of the phone maker's IPC framework (Epona; no registry serves it; minified
 * names kept as the code calls them). It works in this process only: providers and channels are
 * registered and looked up here, and a call runs through the interceptors to its provider.
 */
import android.content.Context;

public class d_2 {
    private static volatile e_2 permissionChecker = new g_2();

    /** Starts the framework's services in this process. */
    public static void n(Context context) {
        com.heytap.epona.c_2.i(context);
    }

    public static void setPermissionChecker(e_2 checker) {
        permissionChecker = checker;
    }

    public static boolean checkPermission(Context context) {
        return permissionChecker.a(context);
    }
}
