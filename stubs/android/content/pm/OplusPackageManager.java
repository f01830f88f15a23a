package android.content.pm;

/*
 * Stand-in for android.content.pm.OplusPackageManager (removable system apps), a platform addition of the phone maker's own Android that Robolectric's
 * Android lacks. It answers as a phone without that feature would, so the callers' fallbacks run.
 */
import android.content.Context;

/** No app is removable: there is no info for any package. */
public class OplusPackageManager {
    private static final OplusPackageManager INSTANCE = new OplusPackageManager();

    public static OplusPackageManager getOplusPackageManager(Context context) {
        return INSTANCE;
    }

    public PackageInfo getEvsaTixInfo(String packageName) {
        return null;
    }
}
