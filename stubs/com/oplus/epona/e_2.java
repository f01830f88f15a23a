package com.oplus.epona;

/*
 * Stand-in for the caller-permission check of the phone maker's IPC framework (Epona; no registry serves it; minified
 * names kept as the code calls them). It works in this process only: providers and channels are
 * registered and looked up here, and a call runs through the interceptors to its provider.
 */
import android.content.Context;

public interface e_2 {
    /** Whether the caller may use the framework. */
    boolean a(Context context);
}
