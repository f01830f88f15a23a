package com.heytap.addon.zoomwindow;

/*
 * Stand-in for the state of the floating zoom window of the phone maker's add-on SDK (minified name kept as the code calls it). It
 * answers as a phone without the feature would, so the callers' fallbacks run.
 */
public class OplusZoomWindowInfo {
    /** Package shown in the zoom window; empty when none is. */
    public String zoomPkg = "";
    /** Whether the zoom window is shown in portrait. */
    public boolean c;
    /** Rotation of the zoom window; 0 is portrait. */
    public int b;

    @Override
    public String toString() {
        return "OplusZoomWindowInfo{" + zoomPkg + ", " + c + "}";
    }
}
