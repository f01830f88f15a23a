package sb;

/*
 * Stand-in for a channel (a binder-backed route to a provider) of the phone maker's IPC framework (Epona; no registry serves it; minified
 * names kept as the code calls them). It works in this process only: providers and channels are
 * registered and looked up here, and a call runs through the interceptors to its provider.
 */
public interface a_2 {
    com.heytap.epona.Response a(com.heytap.epona.Request request);
}
