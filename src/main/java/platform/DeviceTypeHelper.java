package platform;

import app.compat2.FeatureCompat;

/**
 * Which graphics platform the device offers: 1 where the phone maker's OS provides its own
 * drawing additions (smooth round corners), 0 on a generic Android.
 */
public final class DeviceTypeHelper {

    private DeviceTypeHelper() {
    }

    public static int getSupportType() {
        return FeatureCompat.isAosp() ? 0 : 1;
    }
}
