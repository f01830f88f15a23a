/*
 * Static checks on installed host packages by version code, used to decide whether a request's
 * host can be served; a missing package counts as version 0.
 */
package app.sdk.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.Map;

import builder.ParamBuilder;

public abstract class PackageUtils2 {

    public static int getVersionCode(Context context) {
        return getVersionCodeOf(context, HostPackages.gameCenterPackage());
    }

    /**
     * Only NameNotFoundException is caught and yields 0; any other exception propagates.
     */
    public static int getVersionCodeOf(Context context, String pkg){
        PackageInfo pi = null;
        try {
            pi = context.getPackageManager().getPackageInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return pi != null ? pi.versionCode : 0;
    }

    /**
     * Non-"mk" hosts always pass; at 5320 or above, "mk" passes, and below it only when the
     * request has no url. Example: version 5200 with a url returns false.
     */
    public static boolean canUseMk(Context context,Map request) {
        if (!"mk".equals(UriParams.of(request).getHost())){
            return true;
        }
        if (getMkVersionCode(context) >= 5320) {
            return true;
        }
        String url = ParamBuilder.of(request).getUrl();
        return TextUtils.isEmpty(url);
    }

    /**
     * Tries marketPackage, then fallbackMarketPackage only when the first is not found; any other
     * failure, or both packages missing, gives 0.
     */
    public static int getMkVersionCode(Context context) {
        PackageInfo pi = null;
        try {
            pi = context.getPackageManager().getPackageInfo(HostPackages.marketPackage(), 0);
        } catch (Exception e) {
            if (e instanceof PackageManager.NameNotFoundException) {
                try {
                    pi = context.getPackageManager().getPackageInfo(HostPackages.fallbackMarketPackage(), 0);
                } catch (Exception e3) {
                }
            }
        }
        return pi != null ? pi.versionCode : 0;
    }
    
    public static boolean isPackageInstalled(Context context, String pkgName) {
        boolean isInstalled = false;
        try {
            PackageManager pm = context.getPackageManager();
            // Any exception leaves the result false.
            PackageInfo pInfo = pm.getPackageInfo(pkgName, PackageManager.GET_UNINSTALLED_PACKAGES);
            if(null != pInfo ){
                isInstalled = true;
            }
        } catch (Exception e) {
        }
        return isInstalled;
    }

    public static boolean canUseGc(Context context, Map request){
        if ("gc".equals(UriParams.of(request).getHost())){
            // Example: a "gc" request with version 7200 is refused and 7300 passes; other hosts
            // always pass.
            if(getVersionCodeOf(context,HostPackages.gameCenterPackage()) < 7300){
                return false;
            }
        }
        return true;
    }
}
