// Stand-in for the web-view SDK's ad strategy (the web-view SDK and the ad service are not rebuilt): it
// holds no device identifiers and opens no other app, so each answer is empty or "not done".
package strategy;

import android.app.Activity;
import android.content.Context;

import java.io.Serializable;

public class AdStrategy implements Serializable {
    public double[] getLocation(Context context) {
        return null;
    }

    public String getImei(Context context) {
        return "";
    }

    public String getAnId(Context context) {
        return "";
    }

    public String getMac(Context context) {
        return "";
    }

    public String getInstantSdkVer() {
        return "";
    }

    public String getInstantVer(Context context) {
        return "";
    }

    public String getCryptValueByKey(Context context, String key, String defaultValue) {
        return defaultValue;
    }

    public boolean launchAppPage(Activity activity, String packageName) {
        return false;
    }

    public boolean launchAppHomePage(Activity activity, String packageName) {
        return false;
    }

    public boolean launchBrowserViewPage(Activity activity, String url) {
        return false;
    }

    public void launchMarketDLPage(Activity activity, String schema, String market, String appPkg, String action,
            String paramInfo, String page, boolean forbidUseMarketRules) {
    }

    public void launchMarketDLPage(Activity activity, String schema, String market, String appPkg, String action,
            boolean isVerifyApp) {
    }

    public void launchInstant(Activity activity, String qukaData, String pkgName, String quickAppName,
            String quickAppPath, String pcSource) {
    }
}
