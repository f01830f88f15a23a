package com.oplus.app;

/*
 * Stand-in for com.oplus.app.OplusAppSwitchConfig (what an app-switch observer listens to), a platform addition of the phone maker's own Android that Robolectric's
 * Android lacks. It answers as a phone without that feature would, so the callers' fallbacks run.
 */
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OplusAppSwitchConfig {
    /** Type 1 lists activities, type 2 packages. */
    public final Map<Integer, List<String>> configs = new HashMap<>();

    public void addAppConfig(int type, List<String> names) {
        configs.put(type, new ArrayList<>(names));
    }
}
