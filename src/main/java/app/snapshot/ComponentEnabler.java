package app.snapshot;

import android.content.Context;
import android.os.Build;

/**
 * How documents reach the office app's snapshot service: as content Uris from Android Q on (other
 * apps can no longer read the paths of shared storage), as file paths before.
 */
public final class ComponentEnabler {
    private static volatile ComponentEnabler instance;

    private final boolean uriMode;

    private ComponentEnabler(Context context) {
        uriMode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static ComponentEnabler getInstance(Context context) {
        if (instance == null) {
            synchronized (ComponentEnabler.class) {
                if (instance == null) {
                    instance = new ComponentEnabler(context);
                }
            }
        }
        return instance;
    }

    public boolean isUriMode() {
        return uriMode;
    }

    public boolean isPathMode() {
        return !uriMode;
    }
}
