// Stand-in for the web-view SDK's handler of a landing page's script calls (the web-view SDK is not in
// the tree): the members the landing page activity answers.
package webbridge;

public interface IWebActionHandler {
    void closeWebviewActivity();

    double[] getLocation();

    String getImei();

    String getAnId();

    String getMac();

    String getInstantSdkVer();

    String getInstantVer();

    String getCryptValueByKey(String key, String defaultValue);

    boolean forceJsInit();

    boolean launchAppPage(String packageName);

    boolean launchAppHomePage(String packageName);

    boolean launchBrowserViewPage(String url);

    void launchMarketDLPage(String schema, String market, String appPkg, String action, String paramInfo,
            String activity, boolean forbidUseMarketRules);

    void launchMarketDLPage(String schema, String market, String appPkg, String action, boolean isVerifyApp);

    String getJsSign();

    void launchInstant(String qukaData, String pkgName, String quickAppName, String quickAppPath, String pcSource);
}
