/*
 * Looks up two related installed packages through PackageManager to find which one is present and
 * what version code it reports. Package names come from PackageNames: the primary name is read
 * once at class load, and the secondary name is fetched on each call. The path arrays are constant
 * lists, each extending the previous one by one entry.
 */
package app.sdk.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public abstract class PackageUtils
{
    public static final String primaryPackage;
    public static final String[] basePaths = new String[] { "/dt", "/dtd", "/search", "/searchd", "/home" };
    public static final String[] predownPaths = new String[] { "/dt", "/dtd", "/search", "/searchd", "/home", "/predown" };
    public static final String[] webPaths = new String[] { "/dt", "/dtd", "/search", "/searchd", "/home", "/predown", "/web" };
    
    static {
        primaryPackage = PackageNames.getPrimaryPackage();
    }
    
    /**
     * Tries the secondary package first and falls back to the primary one only on
     * NameNotFoundException. A result of 0 means no version could be read, so callers must treat 0
     * as not installed.
     */
    public static int getVersionCode(final Context context) {
        int versionCode = 0;
        try {
            final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(PackageNames.getSecondaryPackage(), 0);
            if (packageInfo != null) {
                versionCode = packageInfo.versionCode;
                return versionCode;
            }
        }
        catch (Exception ex) {
            // Fall back to the other package only when the first one is not installed
            if (ex instanceof PackageManager.NameNotFoundException) {
                try {
                    final PackageInfo packageInfo2 = context.getPackageManager().getPackageInfo(PackageNames.getPrimaryPackage(), 0);
                    if (packageInfo2 != null) {
                        versionCode = packageInfo2.versionCode;
                    }
                }
                catch (Exception ex2) {}
            }
        }
        return versionCode;
    }
    
    /**
     * Returns false whenever the version is 0, even when the threshold n is 0 or negative.
     */
    public static boolean isVersionAtLeast(final Context context, final int n) {
        final int versionCode = getVersionCode(context);
        return versionCode != 0 && versionCode >= n;
    }
    
    /**
     * Checks the primary package before the secondary one, the reverse of getVersionCode's order,
     * and returns null when neither is installed.
     */
    public static String findInstalledPackage(final Context context) {
        if (isPackageInstalled(context, PackageUtils.primaryPackage)) {
            return PackageUtils.primaryPackage;
        }
        if (isPackageInstalled(context, PackageNames.getSecondaryPackage())) {
            return PackageNames.getSecondaryPackage();
        }
        return null;
    }
    
    /**
     * Any exception thrown by the lookup counts as not installed.
     */
    public static boolean isPackageInstalled(final Context context, final String s) {
        try {
            if (context.getPackageManager().getPackageInfo(s, 8192) != null) {
                return true;
            }
        }
        catch (Exception ex) {}
        return false;
    }
}
