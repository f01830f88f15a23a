package com.oplus.content;

/*
 * Stand-in for com.oplus.content.OplusFeatureConfigManager (vendor feature flags), a platform addition of the phone maker's own Android that Robolectric's
 * Android lacks. The device's feature list is the system features the platform declares.
 */
public class OplusFeatureConfigManager {
    private static final OplusFeatureConfigManager INSTANCE = new OplusFeatureConfigManager();

    public static OplusFeatureConfigManager getInstance() {
        return INSTANCE;
    }

    public boolean hasFeature(String name) {
        android.app.Application app = android.app.ActivityThread.currentApplication();
        return name != null && app != null && app.getPackageManager().hasSystemFeature(name);
    }
}
