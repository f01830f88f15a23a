package com.oplus.orms;

/*
 * Stand-in for com.oplus.orms.OplusResourceManager (CPU boost scenes), a platform addition of the phone maker's own Android that Robolectric's
 * Android lacks. It answers as a phone without that feature would, so the callers' fallbacks run.
 */
import com.oplus.orms.info.OrmsSaParam;

/** No boost scenes exist: a request gets no scene id (-1), clearing does nothing. */
public class OplusResourceManager {
    private static final OplusResourceManager INSTANCE = new OplusResourceManager();

    public static OplusResourceManager getInstance(Class<?> owner) {
        return INSTANCE;
    }

    public long ormsSetSceneAction(OrmsSaParam param) {
        return -1L;
    }

    public void ormsClrSceneAction(long sceneId) {
    }
}
