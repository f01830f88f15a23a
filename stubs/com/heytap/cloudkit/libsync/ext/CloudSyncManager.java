package com.heytap.cloudkit.libsync.ext;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.heytap.cloudkit.libcommon.config.CloudConfig;
import com.heytap.cloudkit.libcommon.netrequest.bean.CloudBaseResponse;
import com.heytap.cloudkit.libcommon.netrequest.error.CloudKitError;
import com.heytap.cloudkit.libsync.service.CloudSpaceInfo;

import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

import cloud.melberio.AccountAgent2;
import cloud.melberio.AccountInfo;
import fenvenia.CloudCallback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/*
 * Stand-in for the cloud-kit SDK's sync manager (vendor SDK; its server is not rebuilt). It keeps
 * the config and the account agent it is given and asks the cloud-kit server, reached through
 * CloudConfig's env host (the setting cloudkit.host), for the space of the signed-in account.
 */
public final class CloudSyncManager {
    private static final CloudSyncManager INSTANCE = new CloudSyncManager();
    private static final String SPACE_PATH = "/cloudkit/v1/space/info";

    private CloudConfig config;
    private AccountAgent2 accountAgent;
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS).build();

    private CloudSyncManager() {
    }

    public static CloudSyncManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(CloudConfig config, AccountAgent2 accountAgent) {
        this.config = config;
        this.accountAgent = accountAgent;
    }

    /** Answers on the calling thread: onSuccess with the account's space, or onError. */
    public void getCloudSpaceInfo(CloudCallback<CloudSpaceInfo> callback) {
        if (config == null || accountAgent == null) {
            callback.onError(CloudKitError.createByFormat(CloudKitError.GET_SPACE_INFO_ERROR, "-1", "not init"));
            return;
        }
        final AccountInfo[] account = new AccountInfo[1];
        accountAgent.getSignInAccount(info -> account[0] = info);
        if (account[0] == null || !account[0].isLogin()) {
            callback.onError(CloudKitError.createNotLoginError());
            return;
        }
        String scheme = config.isEnableHttp() ? "http" : "https";
        Request request = new Request.Builder()
                .url(scheme + "://" + config.getEnv().getCnHost() + SPACE_PATH)
                .header("token", account[0].getToken() == null ? "" : account[0].getToken())
                .build();
        try (Response response = client.newCall(request).execute()) {
            String body = response.body() == null ? "" : response.body().string();
            Type type = new TypeToken<CloudBaseResponse<CloudSpaceInfo>>() { }.getType();
            CloudBaseResponse<CloudSpaceInfo> rsp = new Gson().fromJson(body, type);
            if (!response.isSuccessful() || rsp == null || rsp.code != 200 || rsp.data == null) {
                CloudKitError error = CloudKitError.createByFormat(CloudKitError.GET_SPACE_INFO_ERROR,
                        String.valueOf(response.code()), rsp == null ? body : rsp.errmsg);
                CloudKitError.setServerRspInfo(error, rsp);
                callback.onError(error);
                return;
            }
            callback.onSuccess(rsp.data);
        } catch (Exception e) {
            callback.onError(CloudKitError.createByFormat(CloudKitError.NETWORK_ERROR, "-1", e.getMessage()));
        }
    }
}
