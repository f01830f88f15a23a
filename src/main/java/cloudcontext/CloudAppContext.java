/*
 * Keeps process-wide cloud state in static fields: the application context, app id, client config
 * and server config. init stores the context and client config, and fetchCloudServerConfig
 * requests a server config when none is stored yet. The server config is volatile so that a value
 * stored by one thread is seen by others.
 */
package cloudcontext;

import android.content.Context;

import com.heytap.cloudkit.libcommon.config.CloudConfig;
import com.heytap.cloudkit.libcommon.netrequest.CloudCommonService;
import com.heytap.cloudkit.libcommon.netrequest.bean.CloudServerConfig;

import app.oplus2.OplusProps;

import cloud.landevex.CloudHeaderInterceptor;

import cloudinit.CloudInitUtil;

import fenvenia.CloudServiceFactory;

import app.logging.Logger2;

public abstract class CloudAppContext {

    public static String appId;
    public static Context appContext;
    public static CloudConfig cloudConfig;
    /**
     * Volatile so that the unlocked null check in fetchCloudServerConfig reads the latest stored
     * value.
     */
    public static volatile CloudServerConfig cloudServerConfig;

    public static Context getAppContext() {
        return appContext;
    }

    public static String getAppId() {
        return appId;
    }

    public static CloudConfig getCloudConfig() {
        return cloudConfig;
    }

    public static CloudServerConfig getCloudServerConfig() {
        return cloudServerConfig;
    }

    /**
     * Requests the server config when none is cached yet, then returns the cached value.
     */
    public static CloudServerConfig fetchCloudServerConfig() {
        // The check is repeated inside the lock so that threads that queued on the lock skip the
        // request once a config has been stored.
        if (cloudServerConfig == null) {
            synchronized (CloudServerConfig.class) {
                if (cloudServerConfig == null) {
                    Logger2.log("CloudAppContext", "getCloudServerConfigByRequest requestConfig");
                    final CloudCommonService service = CloudServiceFactory.createPlainService(CloudCommonService.class);
                    CloudInitUtil.requestServerConfig("CloudAppContext", service, "");
                }
            }
        }
        // Returns whatever the field holds after the request call, so the result is null unless a
        // config was stored by then.
        return cloudServerConfig;
    }

    public static void init(Context context, CloudConfig config) {
        // Stores the application-wide context rather than the one passed in, so the stored context
        // is not tied to the calling component's lifetime; passing a null context throws here.
        appContext = context.getApplicationContext();
        setCloudConfig(config);
    }

    public static void setAppId(String id) {
        appId = id;
    }

    public static void setCloudConfig(CloudConfig config) {
        // Sets a static key and records the init time before storing the config, so both are in
        // place once the config is set.
        OplusProps.decodeKey = "b3A=";
        CloudHeaderInterceptor.setInitTime(System.currentTimeMillis());
        cloudConfig = config;
    }

    public static void setCloudServerConfig(CloudServerConfig config) {
        cloudServerConfig = config;
    }

    public static void setAppContext(Context ctx) {
        appContext = ctx;
    }
}
