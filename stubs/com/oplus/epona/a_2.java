package com.oplus.epona;

/*
 * Stand-in for the newer framework entry of the phone maker's IPC framework (Epona; no registry serves it; minified
 * names kept as the code calls them). It works in this process only: providers and channels are
 * registered and looked up here, and a call runs through the interceptors to its provider.
 */
import android.content.Context;

public class a_2 {
    /** Starts the newer framework on the same in-process registry. */
    public static void a(Context context) {
        com.heytap.epona.c_2.i(context);
    }
}
