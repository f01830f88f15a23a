package sysprop;

import android.os.SystemProperties;

/**
 * Reads the system properties where no vendor wrapper class serves: a failed read gives null, or
 * the default for booleans.
 */
public final class FallbackPropertyReader {
    private FallbackPropertyReader() {
    }

    public static String read(String key, String def) {
        return readProperty(key, def);
    }

    public static String readProperty(String key, String def) {
        try {
            return SystemProperties.get(key, def);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static boolean readBooleanProperty(String key, boolean def) {
        try {
            return SystemProperties.getBoolean(key, def);
        } catch (RuntimeException e) {
            return def;
        }
    }
}
