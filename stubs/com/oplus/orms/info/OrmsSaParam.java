package com.oplus.orms.info;

/*
 * Stand-in for com.oplus.orms.info.OrmsSaParam (a boost scene request), a platform addition of the phone maker's own Android that Robolectric's
 * Android lacks. It answers as a phone without that feature would, so the callers' fallbacks run.
 */
public class OrmsSaParam {
    public final String scene;
    public final String action;
    public final int timeout;

    public OrmsSaParam(String scene, String action, int timeout) {
        this.scene = scene;
        this.action = action;
        this.timeout = timeout;
    }
}
