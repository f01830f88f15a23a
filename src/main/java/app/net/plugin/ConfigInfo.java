package app.net.plugin;

/**
 * Supplies the app id, region, app key and endpoint.
 */
public interface ConfigInfo {

    /**
     * 获取app的id
     *
     * @return app's id
     */
    String getAppId();


    /**
     * @return app's region
     */
    String getRegion();


    /**
     * app key
     */
    String getAppKey();


    /**
     * endpoint
     *
     * @return endpoint
     */
    String getEndpoint();
}
