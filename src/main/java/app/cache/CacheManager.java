/*
 * Keeps two static, unsynchronized raw HashMaps shared across the process; clearCaches empties
 * both, and skips tempCache if it was set to null.
 */
package app.cache;

import java.util.HashMap;

public abstract class CacheManager {
    public static final HashMap memoryCache = new HashMap<>();

    public static HashMap tempCache = new HashMap<>();

    public static void clearCaches() {

        if (memoryCache != null) {
            memoryCache.clear();
        }

        if (tempCache != null) {
            tempCache.clear();
        }
    }
}
