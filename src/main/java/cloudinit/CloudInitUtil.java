/*
 * Fetches and caches the CloudKit function scope, loads the server config and runs the init
 * request that yields the schr header value. Function scope is read from the CloudSpClient cache
 * first and fetched over the network only on a miss, with a successful fetch written back to that
 * cache. Server config goes into CloudAppContext memory and CloudSpClient, and the schr value goes
 * into CloudHeaderInterceptor; later calls read these shared stores to decide whether to skip
 * network requests. ensureConfigThenInit ties the steps together: it makes sure a config is
 * present and only then runs init.
 */
package cloudinit;

import android.text.TextUtils;

import cb.ProcessUtil;
import cb.ThreadUtil;

import com.heytap.cloudkit.libcommon.netrequest.CloudCommonService;
import com.heytap.cloudkit.libcommon.netrequest.CloudHttpProxy;
import com.heytap.cloudkit.libcommon.netrequest.bean.CloudBaseResponse;
import com.heytap.cloudkit.libcommon.netrequest.bean.CloudInitRequest;
import com.heytap.cloudkit.libcommon.netrequest.bean.CloudServerConfig;
import com.heytap.cloudkit.libcommon.netrequest.error.CloudKitError;
import com.heytap.cloudkit.libsync.service.CloudDataType;
import com.heytap.cloudkit.libsync.service.FunctionScopeRsp;

import cloudlog.Logger2;

import fenvenia.CloudCallback;
import fenvenia.CloudServiceFactory;

import cloud.landevex.CloudHeaderInterceptor;

import cloudcontext.CloudAppContext;

import cloud.calveto.CloudSpClient;

import ab.CrossProcessDataUtil;

/**
 * CloudKit 帮助类
 */
public abstract class CloudInitUtil {

    /**
     * Creates a new plain service on each call and runs getFunctionScope synchronously through
     * CloudHttpProxy; loadFunctionScope treats a null result as GET_FUNCTION_SCOPE_ERROR.
     */
    public static CloudBaseResponse requestFunctionScope() {
        CloudCommonService syncService = CloudServiceFactory.createPlainService(CloudCommonService.class);
        return CloudHttpProxy.execute(syncService.getFunctionScope());
    }

    /**
     * Hands the whole cache-or-network lookup to ThreadUtil.runInBackground, so the callback runs
     * on whatever thread that utility uses rather than the caller's.
     */
    public static void fetchFunctionScope(CloudCallback callback) {
        ThreadUtil.runInBackground(() -> loadFunctionScope(callback));
    }

    /**
     * A null callback is allowed; when one is given, every path calls exactly one of onSuccess or
     * onError exactly once.
     */
    public static void loadFunctionScope(CloudCallback callback) {
        FunctionScopeRsp scope = CloudSpClient.getInstance().getFunctionScope();
        if (scope != null) {
            Logger2.info("CloudInitUtil", "getFunctionScope from local cache");
            if (callback != null) {
                callback.onSuccess(scope);
            }
            // A cache hit ends here, so no network request is made while CloudSpClient holds a
            // scope.
            return;
        }
        Logger2.info("CloudInitUtil", "getFunctionScope from net");
        CloudBaseResponse response = requestFunctionScope();
        if (response == null) {
            Logger2.error("CloudInitUtil", "getFunctionScope response is null");
            if (callback != null) {
                callback.onError(CloudKitError.GET_FUNCTION_SCOPE_ERROR);
            }
            return;
        }
        // Only code 200 counts as success, and even then a null data body is reported as an error.
        if (response.code == 200) {
            FunctionScopeRsp result = (FunctionScopeRsp) response.data;
            if (result == null) {
                Logger2.error("CloudInitUtil", "getFunctionScope is null");
                if (callback != null) {
                    callback.onError(CloudKitError.GET_FUNCTION_SCOPE_ERROR);
                }
            } else {
                Logger2.verbose("CloudInitUtil", "getFunctionScope result " + result);
                // Caching before the callback means the next loadFunctionScope call returns from
                // the local-cache branch.
                CloudSpClient.getInstance().setFunctionScope(result);
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }
        } else {
            // The error message is built from the server's code and errmsg, for example code 500
            // with its errmsg, and setServerRspInfo then attaches the response to the error.
            CloudKitError error = CloudKitError.createByFormat(CloudKitError.GET_FUNCTION_SCOPE_ERROR, String.valueOf(response.code), response.errmsg);
            CloudKitError.setServerRspInfo(error, response);
            Logger2.error("CloudInitUtil", "getFunctionScope error" + error);
            if (callback != null) {
                callback.onError(error);
            }
        }
    }

    /**
     * A null response, a non-200 code or a null body is returned unchanged and leaves all stored
     * state alone; callers only see a 200 code, so a 200 with null data looks like success to
     * ensureConfigThenInit.
     */
    public static CloudBaseResponse requestServerConfig(String logTag, CloudCommonService configService, String appProcessName) {
        Logger2.info(logTag, "requestConfig");
        CloudBaseResponse<CloudServerConfig> response = CloudHttpProxy.execute(configService.requestConfig());
        if (response == null || (200 != response.code)) {
            Logger2.info(logTag, "requestConfig status error: " + (response == null ? "null" : (response.code + "")));
            return response;
        }
        if (response.data == null) {
            Logger2.info(logTag, "requestConfig body error: " + response);
            return response;
        }
        CloudServerConfig cloudServerConfig = response.data;
        CloudAppContext.setCloudServerConfig(cloudServerConfig);
        Logger2.debug(logTag, "setCloudServerConfig:" + cloudServerConfig);
        CloudSpClient spClient = CloudSpClient.getInstance();
        spClient.setServerConfig(cloudServerConfig);
        // The server config also sets Logger2's daily cap on log check reports, so a new config
        // changes logging limits right away.
        Logger2.setMaxLogCheckReportInOneDay(cloudServerConfig.maxLogCheckReportInOneDay);
        // The shutdown flag is written only from the remote process; see saveShutdownConfig.
        saveShutdownConfig(cloudServerConfig.shutdownSyncService, appProcessName);
        return response;
    }

    public static CloudBaseResponse requestInitFromNet(CloudCommonService initService) {
        return requestInit("requestInit", initService, true);
    }

    /**
     * The network is used when needNetRequestInit is true or no schr is stored; pushRegId is the
     * app id, or an empty string so it is never null.
     */
    public static CloudBaseResponse requestInit(String logTag, CloudCommonService initService, boolean needNetRequestInit) {
        Logger2.info(logTag, "requestInit in Interceptor");
        CloudInitRequest request = new CloudInitRequest();
        String appId = CloudAppContext.getAppId();
        request.pushRegId = TextUtils.isEmpty(appId) ? "" : appId;
        CloudBaseResponse<String> response;

        // For example, with schr already set and needNetRequestInit false, the local branch runs;
        // with schr empty, the network runs whatever the flag says.
        if (TextUtils.isEmpty(CloudHeaderInterceptor.getSchr()) || needNetRequestInit) {
            response = CloudHttpProxy.execute(initService.requestInit(request));

            if (response == null || (200 != response.code)) {
                Logger2.info(logTag, "requestInitInInterceptor status error: " + (response == null ? "null" : (response.code + "")));
            } else {
                if (TextUtils.isEmpty(response.data)) {
                    Logger2.info(logTag, "requestInitInInterceptor body error: " + response);
                } else {
                    // Only a non-empty body replaces schr, so a failed or empty reply keeps the
                    // previous value while still returning the raw response, which may be null.
                    CloudHeaderInterceptor.setSchr(response.data);
                }
            }
        } else {
            // 本地已有 schr 且不强制请求网络时，直接构造本地响应
            response = new CloudBaseResponse<>();
            response.code = 200;
            response.data = CloudHeaderInterceptor.getSchr();
            response.errmsg = "create local rsp init success 200";
            Logger2.info(logTag, "create local rsp body: " + response + "code:" + response.code);
        }
        return response;
    }

    /**
     * 保存此次拉取的shutdownSyncService数据
     *
     * @param shutdownSyncService   服务器拉取下发的全局关闭同步开关
     * @param appProcessName        当前进程名
     */
    public static void saveShutdownConfig(boolean shutdownSyncService, String appProcessName) {
        // Processes that ProcessUtil does not report as remote skip saving entirely.
        if (ProcessUtil.isRemoteProcess(appProcessName)) {
            try {
                // Any exception from the cross-process save is caught and logged, and the info
                // line below runs even after a failure.
                CrossProcessDataUtil.saveDataNeedCrossProcess("cloudkit_key_shutdown_sync", shutdownSyncService, CloudDataType.PUBLIC);
            } catch (Exception e) {
                Logger2.error("CloudInitUtil", "saveDataNeedCrossProcess exception " + e.getMessage());
            }
            Logger2.info("CloudInitUtil", "remote process save shutdown config:" + shutdownSyncService);
        }
    }

    /**
     * The config request runs only when CloudAppContext holds no config; if it returns null or a
     * non-200 code, init is never attempted.
     */
    public static CloudBaseResponse ensureConfigThenInit(String logTag, CloudCommonService initService, String appProcessName, boolean needNetRequestInit) {
        boolean requestSuccess = true;
        CloudServerConfig config = CloudAppContext.getCloudServerConfig();
        CloudBaseResponse configResponse = null;
        if (config == null) {
            Logger2.info(logTag, "local server config is null go to requestconfig");
            configResponse = requestServerConfig(logTag, initService, appProcessName);
            if (configResponse == null || configResponse.code != 200) {
                requestSuccess = false;
            }
        } else {
            Logger2.info(logTag, "server config in memory");
        }
        if (!requestSuccess) {
            Logger2.info(logTag, "request config fail return null: " + requestSuccess);
            // A fresh response is returned instead of null, copying code and errmsg from the
            // config response when one exists.
            CloudBaseResponse response1 = new CloudBaseResponse();
            if (configResponse != null) {
                response1.code = configResponse.code;
                response1.errmsg = configResponse.errmsg;
            }
            return response1;
        } else {
            return requestInit(logTag, initService, needNetRequestInit);
        }
    }
}
