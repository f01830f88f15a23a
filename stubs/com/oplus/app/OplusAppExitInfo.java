package com.oplus.app;

/*
 * Stand-in for com.oplus.app.OplusAppExitInfo (an app-switch event), a platform addition of the phone maker's own Android that Robolectric's
 * Android lacks. It answers as a phone without that feature would, so the callers' fallbacks run.
 */
import android.content.Intent;
import android.os.Bundle;

public class OplusAppExitInfo {
    public Intent intent;
    public String targetName;
    public Bundle extension = new Bundle();

    @Override
    public String toString() {
        return "OplusAppExitInfo{" + targetName + ", " + intent + "}";
    }
}
