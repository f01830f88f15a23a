package signing;

/**
 * Where the online-docs server is and how this app signs in to it. The values come from settings
 * (system properties) so that a run points the code at a server on this machine:
 * clouddocs.server (base URL), clouddocs.appKey and clouddocs.secretKey.
 */
public final class ServerConfig {
    private static final ServerConfig INSTANCE = new ServerConfig();

    private String baseUrl;
    private String appKey;
    private String secretKey;

    private ServerConfig() {
        initEnvironment();
    }

    public static ServerConfig getInstance() {
        return INSTANCE;
    }

    /** Reads the settings again; the next service built uses them. */
    public synchronized void initEnvironment() {
        // Without a trailing slash: the callers append paths that start with "/".
        String url = System.getProperty("clouddocs.server", "http://localhost");
        baseUrl = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
        appKey = System.getProperty("clouddocs.appKey", "");
        secretKey = System.getProperty("clouddocs.secretKey", "");
    }

    public synchronized String getBaseUrl() {
        return baseUrl;
    }

    /** The page that opens an online document for editing. */
    public synchronized String getWorkDocUrl() {
        return baseUrl + "/mobile-third-doc/edit";
    }

    /** The page the sign-in web flow redirects to with its code and state. */
    public synchronized String getLoginUrl() {
        return baseUrl + "/mobile-third-doc/login";
    }

    public synchronized String getAppKey() {
        return appKey;
    }

    public synchronized String getSecretKey() {
        return secretKey;
    }
}
