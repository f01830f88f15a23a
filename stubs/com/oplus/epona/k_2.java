package com.oplus.epona;

/*
 * Stand-in for the framework-version check of the phone maker's IPC framework (Epona; no registry serves it; minified
 * names kept as the code calls them). It works in this process only: providers and channels are
 * registered and looked up here, and a call runs through the interceptors to its provider.
 */
public class k_2 {
    /** Whether the system carries the newer permission model: not on a plain phone. */
    public static boolean a() {
        return false;
    }
}
