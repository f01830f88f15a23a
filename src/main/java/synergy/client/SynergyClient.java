package synergy.client;

import synergy.callback.SyncCallback;

/** A client of the office app's message-sync service (SynergyClientBuilder makes one). */
public interface SynergyClient {
    /** Sends one key and value; [callback] hears how it ended. */
    void syncSingle(String key, String value, SyncCallback callback);

    /** The service's sync count, or -1 while unbound. */
    int getSyncCount();

    /** Binds the service; the state callback hears when it is open. */
    void connect();
}
