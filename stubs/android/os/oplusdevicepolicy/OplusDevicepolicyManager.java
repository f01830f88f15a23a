package android.os.oplusdevicepolicy;

/*
 * Stand-in for android.os.oplusdevicepolicy.OplusDevicepolicyManager (enterprise customisation flags), a platform addition of the phone maker's own Android that Robolectric's
 * Android lacks. It answers as a phone without that feature would, so the callers' fallbacks run.
 */
/** No customisation is set: every read gives its default. */
public class OplusDevicepolicyManager {
    private static final OplusDevicepolicyManager INSTANCE = new OplusDevicepolicyManager();

    public static OplusDevicepolicyManager getInstance() {
        return INSTANCE;
    }

    public boolean getBoolean(String name, int type, boolean def) {
        return def;
    }
}
