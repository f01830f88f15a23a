package com.oplus.app;

/*
 * Stand-in for com.oplus.app.OplusAccessControlInfo (app lock state of one app), a platform addition of the phone maker's own Android that Robolectric's
 * Android lacks. It answers as a phone without that feature would, so the callers' fallbacks run.
 */
public class OplusAccessControlInfo {
    public String packageName;
    public boolean encrypted;
    public boolean hidden;
}
