package com.heytap.epona;

/*
 * Stand-in for the repository of providers and channels of the phone maker's IPC framework (Epona; no registry serves it; minified
 * names kept as the code calls them). It works in this process only: providers and channels are
 * registered and looked up here, and a call runs through the interceptors to its provider.
 */
public interface g_2 {
    b_2 a(String name);

    sb.a_2 b(String name);
}
