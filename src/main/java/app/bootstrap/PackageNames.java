/*
 * Returns two fixed package-name strings typed as Object, so callers needing a String must cast.
 */
package app.bootstrap;

public abstract class PackageNames {
    public static Object getPlatformPackage() {
        return "com.heytap.appplatform";
    }

    public static Object getDispatcherPackage() {
        return "com.heytap.appplatform.dispatcher";
    }
}
