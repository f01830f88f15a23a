package com.heytap.epona;

/*
 * Stand-in for an interceptor of calls of the phone maker's IPC framework (Epona; no registry serves it; minified
 * names kept as the code calls them). It works in this process only: providers and channels are
 * registered and looked up here, and a call runs through the interceptors to its provider.
 */
public interface e_2 {
    void a(a_2 chain);

    /** The chain: a is the request, b the callback, c whether it came from another process. */
    interface a_2 {
        Request a();

        com.heytap.epona.a_2 b();

        boolean c();

        void proceed();
    }
}
