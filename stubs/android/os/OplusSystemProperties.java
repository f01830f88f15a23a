package android.os;

/*
 * Stand-in for android.os.OplusSystemProperties (the vendor property store), a platform addition of the phone maker's own Android that Robolectric's
 * Android lacks. It answers as a phone without that feature would, so the callers' fallbacks run.
 */
/** The vendor store holds nothing here: every read gives its default. */
public class OplusSystemProperties {
    public static String get(String key, String def) {
        return def;
    }

    public static String get(String key) {
        return "";
    }

    public static boolean getBoolean(String key, boolean def) {
        return def;
    }

    public static int getInt(String key, int def) {
        return def;
    }
}
