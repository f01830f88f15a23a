package com.oplus.osense;

/*
 * Stand-in for com.oplus.osense.OsenseResClient (resource scenes), a platform addition of the phone maker's own Android that Robolectric's
 * Android lacks. It answers as a phone without that feature would, so the callers' fallbacks run.
 */
import com.oplus.osense.info.OsenseSaRequest;

/** No resource scenes exist: a request gets no scene id (-1), clearing does nothing. */
public class OsenseResClient {
    private static final OsenseResClient INSTANCE = new OsenseResClient();

    public static OsenseResClient get(Class<?> owner) {
        return INSTANCE;
    }

    public long quarilorSetSceneAction(OsenseSaRequest request) {
        return -1L;
    }

    public void quarilorClrSceneAction(long sceneId) {
    }
}
