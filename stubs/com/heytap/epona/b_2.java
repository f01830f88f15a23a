package com.heytap.epona;

/*
 * Stand-in for a provider (a component answering calls in this process) of the phone maker's IPC framework (Epona; no registry serves it; minified
 * names kept as the code calls them). It works in this process only: providers and channels are
 * registered and looked up here, and a call runs through the interceptors to its provider.
 */
public interface b_2 {
    Response a(Request request);
}
