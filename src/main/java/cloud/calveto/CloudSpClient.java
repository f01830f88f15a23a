/*
 * Stores and reads small cloud-sync settings through a content provider in the app's own package,
 * so every read and write is a cross-process call. The typed helpers build a Bundle holding the
 * key, plus a data-type string for int and long values, and hand it to callProvider, which opens
 * an unstable provider client, invokes the named method and closes the client. When no app context
 * is available or the call fails, writers do nothing and readers return null, false or the given
 * default. Object values such as the server config and the function scope are stored as JSON
 * strings, and the function scope also carries a save time that is checked against a TTL.
 */
package cloud.calveto;

import android.annotation.SuppressLint;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.RemoteException;
import android.text.TextUtils;

import cloud.melberio.CloudAccountManager;
import cloudcontext.CloudAppContext;
import app.logging.Logger2;
import cloudutil.CipherUtil;
import cloudutil.JsonUtil;

import com.heytap.cloudkit.libcommon.netrequest.bean.CloudServerConfig;
import com.heytap.cloudkit.libcommon.provider.CloudAcrossProcDataProvider;
import com.heytap.cloudkit.libcommon.utils.CloudDeviceInfoUtil;
import com.heytap.cloudkit.libsync.service.CloudDataType;
import com.heytap.cloudkit.libsync.service.FunctionScopeRsp;
import com.heytap.cloudkit.libsync.service.ReportDbInfo;

/**
 * 客户端跨进程 sp 管理类
 * <p>
 * 注：注意这里的每次操作 sp 都是一次客户端进程和服务端进程跨进程通信，无法控制其频率，请按需使用
 */

public class CloudSpClient {

    private static final String TAG_CLOUD_ACROSS_PROC_SP = "CloudAcrossProcSpMgr";
    /**
     * Bundle keys under which the key, value and data type travel in each call; reads take the
     * value back from the reply under the same value key.
     */
    private static final String BUNDLE_KEY_SPKEY = "bundle_key_spkey";
    private static final String BUNDLE_KEY_SPVALUE = "bundle_key_spvalue";
    private static final String BUNDLE_KEY_SPDATATYPE = "bundle_key_spdatatype";
    /**
     * Used both as a stored key and as a marker: string reads and writes skip debug logging when
     * the key equals it, ignoring case.
     */
    private static final String RSA_PUBLIC_KEY = "cloudkit_key_rsa_public_k";

    private CloudSpClient() {

    }

    /**
     * Returns the single shared instance held by InstanceHolder.
     */
    public static CloudSpClient getInstance() {
        return CloudSpClient.InstanceHolder.INSTANCE;
    }

    /**
     * Null means the cloud context is not initialised yet; every caller checks for it and becomes
     * a no-op or returns a default.
     */
    public final ContentResolver getResolver() {
        Context appContext = CloudAppContext.getAppContext();
        if (appContext == null) {
            return null;
        }
        ContentResolver resolver = appContext.getContentResolver();
        if (resolver == null) {
            return null;
        }
        return resolver;
    }

    public final Uri buildProviderUri() {
        String className = CloudAcrossProcDataProvider.class.getSimpleName();
        String authority = CloudAppContext.getAppContext().getPackageName() + "." + className;
        String path = "CallMETHOD";
        return Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/" + path);
    }

    /**
     * @description 将用户id存到SP
     */
    public void setUserId(String userId) {
        // getUserId passes the stored value through the same CipherUtil.convert on the way back.
        putStringValue("setString", "cloud_sp_key_userid", CipherUtil.convert(userId));
    }

    /**
     * @description 从SP获取用户id
     */
    public String getUserId() {
        return CipherUtil.convert(getString("getString", "cloud_sp_key_userid"));
    }

    /**
     * 获取RSA公钥字符串
     */
    public String getRsaPublicKey() {
        return getString("getString", RSA_PUBLIC_KEY);
    }

    public void setRsaPublicKey(String rsaPublicKey) {
        putStringValue("setString", RSA_PUBLIC_KEY, rsaPublicKey);
    }

    /**
     * @param reportDbInfo 待上报meta库信息
     * @description 设置待上报meta库信息
     */
    public void setNeedReportMetaDbInfo(ReportDbInfo reportDbInfo) {
        if (reportDbInfo == null) {
            // A null info is stored as an empty string rather than removed; what the getter then
            // returns depends on how JsonUtil.fromJson handles empty input.
            putStringValue("setString", "cloudkit_key_need_report_meta_db_info", "");
        } else {
            putStringValue("setString", "cloudkit_key_need_report_meta_db_info", JsonUtil.toJson(reportDbInfo));
        }
    }

    /**
     * 获取待上报meta库信息
     */
    public ReportDbInfo getNeedReportMetaDbInfo() {
        ReportDbInfo dbInfo = (ReportDbInfo) JsonUtil.fromJson(getString("getString", "cloudkit_key_need_report_meta_db_info"), ReportDbInfo.class);
        return dbInfo;
    }

    /**
     * 获取当前服务端配置
     */
    public CloudServerConfig getServerConfig() {
        CloudServerConfig config = (CloudServerConfig) JsonUtil.fromJson(getString("getString", "cloudkit_key_server_config"), CloudServerConfig.class);
        return config;
    }

    public void setServerConfig(CloudServerConfig config) {
        putStringValue("setString", "cloudkit_key_server_config", JsonUtil.toJson(config));
    }


    public void setDeviceId(String deviceId) {
        putStringValue("setString", "key_server_request_header_device_id", deviceId);
    }

    public String getDeviceId() {
        return getString("getString", "key_server_request_header_device_id");
    }

    public boolean isShutdownSync() {
        return getBoolean("getBoolean", "cloudkit_key_shutdown_sync");
    }

    /**
     * 设置功能服务定制
     */
    public void setFunctionScope(FunctionScopeRsp functionScopeRsp) {
        if (functionScopeRsp == null) {
            // An empty string marks the entry as absent, and getFunctionScope returns null for it.
            putStringValue("setString", buildScopeKey(), "");
            return;
        }
        // The save time is stamped before serialising so that getFunctionScope can judge the
        // entry's age.
        functionScopeRsp.setCurrentSaveTime(System.currentTimeMillis());
        String json = JsonUtil.toJson(functionScopeRsp);
        putStringValue("setString", buildScopeKey(), json);
    }

    /**
     * 获取功能服务缓存
     */
    public FunctionScopeRsp getFunctionScope() {
        String json = getString("getString", buildScopeKey());
        // Checked before parsing, so a cleared entry or a failed read returns null without
        // invoking the JSON parser.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        FunctionScopeRsp rsp = (FunctionScopeRsp) JsonUtil.fromJson(json, FunctionScopeRsp.class);
        if (rsp == null) {
            return null;
        }
        CloudServerConfig serverConfig = getServerConfig();
        // The TTL comes from the server config, or else 86400000 ms (24 hours). The entry expires
        // once its age reaches the TTL: saved at t and read at t + 86400000, it is deleted and
        // null is returned.
        long expiredTime = serverConfig != null ? serverConfig.stateCacheTtlMillSeconds : 86400000L;
        boolean expired = (System.currentTimeMillis() - rsp.getCurrentSaveTime()) >= expiredTime;
        if (expired) {
            Logger2.warn(TAG_CLOUD_ACROSS_PROC_SP, "delete FunctionScopeRsp when expired");
            // Clearing writes an empty string, so the next read returns null without parsing.
            CloudSpClient.getInstance().setFunctionScope(null);
            return null;
        }
        return rsp;
    }


    /**
     * The scope cache is kept per account and per device region, as "<userId>_<regionMark>_new".
     */
    public final String buildScopeKey() {
        return CloudAccountManager.getInstance().getAccountInfo().getUserId() + "_" +
                CloudDeviceInfoUtil.getDeviceRegionMark(CloudAppContext.getAppContext()) + "_" + "new";
    }


    public void setMaxCheckReportCount(int maxCount) {
        // These report counters use the PUBLIC data type and default to 0 on read.
        getInstance().setInt("cloudkit_key_log_max_check_report_count", maxCount, CloudDataType.PUBLIC);
    }

    public int getMaxCheckReportCount() {
        return getInstance().getInt("cloudkit_key_log_max_check_report_count", CloudDataType.PUBLIC, 0);
    }

    public void setCheckReportCount(int maxCount) {
        getInstance().setInt("cloudkit_key_log_check_report_count", maxCount, CloudDataType.PUBLIC);
    }

    public int getCheckReportCount() {
        return getInstance().getInt("cloudkit_key_log_check_report_count", CloudDataType.PUBLIC, 0);
    }

    public void setLastLogCheckReportTs(long ts) {
        setLong("cloudkit_key_last_log_check_report_ts", ts, CloudDataType.PUBLIC);
    }

    public long getLastLogCheckReportTs() {
        return getLong("cloudkit_key_last_log_check_report_ts", CloudDataType.PUBLIC,0);
    }

    /**
     * Fire-and-forget: the provider's reply is ignored and failures are only logged inside
     * callProvider. methodName selects the provider method, and the value is always sent as a
     * string.
     */
    public final void putStringValue(String methodName, String key, String value) {
        ContentResolver resolver = getResolver();
        if (resolver == null) {
            //not init cloud..
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_KEY_SPKEY, key);
        // The RSA key's value is kept out of debug logs; every other key is logged with its value
        // and the process id.
        if (!RSA_PUBLIC_KEY.equalsIgnoreCase(key)) {
            Logger2.debug(TAG_CLOUD_ACROSS_PROC_SP, "setString, PId: " + android.os.Process.myPid() + ", key: " + key + ", value: " + value);
        }
        bundle.putString(BUNDLE_KEY_SPVALUE, value);
        callProvider(resolver, methodName, null, bundle, "setString");
    }

    /**
     * Returns null in several cases that callers cannot tell apart: no resolver, no reply bundle,
     * or an exception. A reply without the value key also gives null.
     */
    public final String getString(String methodName, String key) {
        ContentResolver resolver = getResolver();
        if (resolver == null) {
            // not init cloud..
            return null;
        }
        Bundle inputBundle = new Bundle();
        inputBundle.putString(BUNDLE_KEY_SPKEY, key);
        try {
            Bundle result = callProvider(resolver, methodName, null, inputBundle, "getString");
            if (result == null) {
                Logger2.error(TAG_CLOUD_ACROSS_PROC_SP, "getString methodName:" + methodName + ", result is null");
                return null;
            }
            String value = result.getString(BUNDLE_KEY_SPVALUE);
            if (!RSA_PUBLIC_KEY.equalsIgnoreCase(key)) {
                Logger2.debug(TAG_CLOUD_ACROSS_PROC_SP, "getString, PId: " + android.os.Process.myPid() + ", key: " + key + ", value: " + value);
            }
            return value;
        } catch (Exception e) {
            Logger2.error(TAG_CLOUD_ACROSS_PROC_SP, "getString error " + e);
        }
        return null;
    }

    /**
     * Every failure yields false, the same as a stored false, so callers such as isShutdownSync
     * cannot tell an error from an off switch.
     */
    public final boolean getBoolean(String methodName, String key) {
        ContentResolver resolver = getResolver();
        if (resolver == null) {
            // not init cloud..
            return false;
        }
        Bundle inputBundle = new Bundle();
        inputBundle.putString(BUNDLE_KEY_SPKEY, key);
        try {
            Bundle result = callProvider(resolver, methodName, null, inputBundle, "getBoolean");
            if (result == null) {
                Logger2.error(TAG_CLOUD_ACROSS_PROC_SP, "getBoolean methodName:" + methodName + ", result is null");
                return false;
            }
            boolean value = result.getBoolean(BUNDLE_KEY_SPVALUE);
            Logger2.debug(TAG_CLOUD_ACROSS_PROC_SP, "getBoolean, PId: " + android.os.Process.myPid() + ", key: " + key + ", value: " + value);
            return value;
        } catch (Exception e) {
            Logger2.error(TAG_CLOUD_ACROSS_PROC_SP, "getBoolean error " + e.toString());
            return false;
        }
    }

    /**
     * The provider method is fixed to "setInt", and the data-type string travels in the bundle
     * beside the key.
     */
    public void setInt(String key, int value, CloudDataType dataType){
        ContentResolver resolver = getResolver();
        if (resolver == null) {
            //not init cloud..
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_KEY_SPKEY, key);
        bundle.putString(BUNDLE_KEY_SPDATATYPE, dataType.getType());
        bundle.putInt(BUNDLE_KEY_SPVALUE, value);
        Logger2.debug(TAG_CLOUD_ACROSS_PROC_SP, "setInt, PId: " + android.os.Process.myPid() + ", key: " + key + ", value: " + value + ", " + dataType);
        callProvider(resolver, "setInt", null, bundle, "setInt");
    }

    public void setLong(String key, long value, CloudDataType dataType){
        ContentResolver resolver = getResolver();
        if (resolver == null) {
            //not init cloud..
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_KEY_SPKEY, key);
        bundle.putString(BUNDLE_KEY_SPDATATYPE, dataType.getType());
        bundle.putLong(BUNDLE_KEY_SPVALUE, value);
        Logger2.debug(TAG_CLOUD_ACROSS_PROC_SP, "setLong, PId: " + android.os.Process.myPid() + ", key: " + key + ", value: " + value + ", " + dataType);
        callProvider(resolver, "setLong", null, bundle, "setLong");
    }

    /**
     * defaultInt is used only when there is no resolver, no reply or an exception; a reply without
     * the value key gives 0, since Bundle.getInt defaults to 0.
     */
    public int getInt(String key, CloudDataType dataType, int defaultInt){
        ContentResolver resolver = getResolver();
        if (resolver == null) {
            // not init cloud..
            return defaultInt;
        }
        Bundle inputBundle = new Bundle();
        inputBundle.putString(BUNDLE_KEY_SPKEY, key);
        inputBundle.putString(BUNDLE_KEY_SPDATATYPE, dataType.getType());
        try {
            Bundle result = callProvider(resolver, "getInt", null, inputBundle, "getInt");
            if (result == null) {
                Logger2.error(TAG_CLOUD_ACROSS_PROC_SP, "getInt  result is null, defaultValue:" + defaultInt);
                return defaultInt;
            }
            int value = result.getInt(BUNDLE_KEY_SPVALUE);
            Logger2.debug(TAG_CLOUD_ACROSS_PROC_SP, "getInt, PId: " + android.os.Process.myPid() + ", key: " + key + ", value: " + value);
            return value;
        } catch (Exception e) {
            Logger2.error(TAG_CLOUD_ACROSS_PROC_SP, "getString error " + e.toString());
        }
        return defaultInt;
    }

    /**
     * Same fallback rules as getInt: a reply that lacks the value key gives 0L, not defaultLong.
     */
    public long getLong(String key, CloudDataType dataType, long defaultLong){
        ContentResolver resolver = getResolver();
        if (resolver == null) {
            // not init cloud..
            return defaultLong;
        }
        Bundle inputBundle = new Bundle();
        inputBundle.putString(BUNDLE_KEY_SPKEY, key);
        inputBundle.putString(BUNDLE_KEY_SPDATATYPE, dataType.getType());
        try {
            Bundle result = callProvider(resolver, "getLong", null, inputBundle, "getLong");
            if (result == null) {
                Logger2.error(TAG_CLOUD_ACROSS_PROC_SP, "getLong  result is null, defaultValue:" + defaultLong);
                return defaultLong;
            }
            long value = result.getLong(BUNDLE_KEY_SPVALUE);
            Logger2.debug(TAG_CLOUD_ACROSS_PROC_SP, "getLong, PId: " + android.os.Process.myPid() + ", key: " + key + ", value: " + value);
            return value;
        } catch (Exception e) {
            Logger2.error(TAG_CLOUD_ACROSS_PROC_SP, "getLong error " + e.toString());
        }
        return defaultLong;
    }

    /**
     * Acquires a fresh unstable client for each call, so the death of the provider process
     * surfaces as DeadObjectException instead of bringing this process down. The client is closed
     * in finally on every path, and any failure, or an unavailable provider, returns null.
     */
    public final Bundle callProvider(ContentResolver resolver, String methodName, String arg, Bundle bundle, String tag) {
        Bundle result = null;
        ContentProviderClient providerClient = null;
        try {
            providerClient = resolver.acquireUnstableContentProviderClient(buildProviderUri());
            if (providerClient == null) {
                return null;
            }
            result = providerClient.call(methodName, arg, bundle);
        } catch (DeadObjectException e) {
            Logger2.error(TAG_CLOUD_ACROSS_PROC_SP, tag + " Provider died but we survive: " + e.getMessage());
        } catch (RemoteException e) {
            Logger2.error(TAG_CLOUD_ACROSS_PROC_SP, tag + " Remote call failed: " + e);
        } catch (Exception e) {
            Logger2.error(TAG_CLOUD_ACROSS_PROC_SP, tag + " error " + e);
        } finally {
            if (providerClient != null) {
                providerClient.close();
            }
        }
        return result;
    }

    /**
     * Holder idiom: INSTANCE is built during this class's initialisation, which the JVM runs once
     * and thread-safely, so getInstance needs no locking.
     */
    public abstract static class InstanceHolder {
        @SuppressLint("StaticFieldLeak")
        public static final CloudSpClient INSTANCE = new CloudSpClient();
    }
}
