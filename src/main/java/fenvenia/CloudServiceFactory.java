/*
 * Creates Retrofit service proxies from the provider's Retrofits and works out the base URLs they
 * use. The scheme is http only when the cloud config enables it, and https otherwise. The host
 * comes from the configured CloudEnv: the CN host only when the device region mark is "cn", and
 * the overseas host otherwise.
 */
package fenvenia;

import android.content.Context;

import cloudcontext.CloudAppContext;

import com.heytap.cloudkit.libcommon.config.CloudEnv;
import com.heytap.cloudkit.libcommon.utils.CloudDeviceInfoUtil;
import com.heytap.cloudkit.libsync.service.CloudIOFile;
import com.heytap.cloudkit.libsync.service.FunctionScopeRsp;

import app.logging.Logger2;

import okhttp3.HttpUrl;

import util.CipherUtil;

public abstract class CloudServiceFactory {

    /**
     * Decoded once, during class initialization.
     */
    public static final String encodedPathA = CipherUtil.decode("q~}gvy{f?sb{?vwd<es|k}~<q}\u007F");
    public static final String encodedPathB = CipherUtil.decode("q~}gvy{f?sb{?fwaf<es|k}~<q}\u007F");
    public static final String encodedPathC = CipherUtil.decode("q~}gvy{f?sb{?u~<zwkfsb\u007F}p{<q}\u007F");
    public static final String encodedPathD = CipherUtil.decode("q~}gvy{f?sb{?u~<zwkfsb\u007F}p{~w<q}\u007F");
    public static final String encodedPathE = CipherUtil.decode("q~}gvy{f?zfb`wsb{?u~<zwkfsb\u007F}p{<q}\u007F");
    public static final String encodedPathF = CipherUtil.decode("q~}gvy{f?zfb`wsb{?u~<zwkfsb\u007F}p{~w<q}\u007F");


    public static Object createCloudService(Class serviceClass) {
        return CloudRetrofitProvider.getInstance().getDefaultRetrofit().create(serviceClass);
    }

    public static Object createIoService(Class serviceClass, CloudIOFile file) {
        // The file's type and limit type select the cached IO Retrofit, building it on first use.
        return CloudRetrofitProvider.getInstance().getIoRetrofit(file.getType(), file.getLimitType()).create(serviceClass);
    }

    public static Object createSupportService(Class serviceClass) {
        return CloudRetrofitProvider.getInstance().getSupportRetrofit().create(serviceClass);
    }

    public static Object createPlainService(Class serviceClass) {
        // Builds a fresh client and Retrofit on every call, unlike the other service factories.
        return CloudRetrofitProvider.getInstance().createCurrentRetrofit().create(serviceClass);
    }

    /**
     * build baseUrl
     */
    public static String buildBaseUrl(Context context) {
        String urlScheme;
        boolean enableHttp = CloudAppContext.getCloudConfig() != null && CloudAppContext.getCloudConfig().isEnableHttp();
        urlScheme = enableHttp ? "http" : "https";
        String host = "";
        // Example: with an env set and region mark "us", the result is the chosen scheme, then
        // "://", then the env's overseas host. A null config or null env falls back to the RELEASE
        // CN host with the scheme chosen above.
        if (CloudAppContext.getCloudConfig() != null && CloudAppContext.getCloudConfig().getEnv() != null) {
            String regionMark = CloudDeviceInfoUtil.getDeviceRegionMark(context);
            CloudEnv env = CloudAppContext.getCloudConfig().getEnv();
            Logger2.info("CloudHostMgr", "getDefaultEnv:" + env);
            host = env.getCnHost();
            if (!"cn".equals(regionMark)) {
                Logger2.info("CloudHostMgr", "use OverseasHost");
                host = env.getOverseasHost();
            }
            host = urlScheme + "://" + host;
        } else {
            Logger2.error("CloudHostMgr", "getDefaultEnv error use CloudEnv.RELEASE");
            host = urlScheme + "://" + CloudEnv.RELEASE.getCnHost();
        }
        return host;
    }

    public static String selectHostUrl(HttpUrl t, FunctionScopeRsp.HttpHost httpHost) {
        // Any URL whose text contains "cloudkit-support", as the support base URL does, maps to
        // the support host; all others map to the api host.
        if (t.toString().contains("cloudkit-support")) {
            return httpHost.support;
        }
        return httpHost.api;
    }

    public static String getSupportBaseUrl() {
        boolean enableHttp = CloudAppContext.getCloudConfig() != null && CloudAppContext.getCloudConfig().isEnableHttp();
        String urlScheme = enableHttp ? "http" : "https";
        // The host is the bare name "cloudkit-support", the same text selectHostUrl checks for.
        return urlScheme + "://" + "cloudkit-support";
    }

}
