package com.heytap.cloudkit.libsync.ext;

import com.heytap.cloudkit.libcommon.config.CloudConfig;
import com.heytap.cloudkit.libcommon.netrequest.bean.CloudBaseResponse;
import com.heytap.cloudkit.libcommon.netrequest.converter.CloudGsonConverterFactory;
import com.heytap.cloudkit.libcommon.netrequest.error.CloudKitError;
import com.heytap.cloudkit.libsync.service.CloudSpaceInfo;

import java.util.concurrent.TimeUnit;

import cloud.landevex.Code301Interceptor;
import cloud.melberio.AccountAgent2;
import cloud.melberio.AccountInfo;
import fenvenia.CloudCallback;
import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.Header;

/*
 * Stand-in for the cloud-kit SDK's sync manager (vendor SDK; its server is not rebuilt). It keeps
 * the config and the account agent it is given and asks the cloud-kit server, reached through
 * CloudConfig's env host (the setting cloudkit.host), for the space of the signed-in account. The
 * request goes through the SDK's own 301 host interceptor and Gson converter (the SDK's client
 * factory stays out, see README).
 */
public final class CloudSyncManager {
    private static final CloudSyncManager INSTANCE = new CloudSyncManager();
    private static final String SPACE_PATH = "/cloudkit/v1/space/info";

    interface SpaceService {
        @GET(SPACE_PATH)
        Call<CloudBaseResponse<CloudSpaceInfo>> getSpaceInfo(@Header("token") String token);
    }

    private CloudConfig config;
    private AccountAgent2 accountAgent;
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS)
            .addInterceptor(new Code301Interceptor()).build();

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
        SpaceService service = new Retrofit.Builder().baseUrl(scheme + "://" + config.getEnv().getCnHost() + "/")
                .client(client).addConverterFactory(CloudGsonConverterFactory.create()).build()
                .create(SpaceService.class);
        try {
            Response<CloudBaseResponse<CloudSpaceInfo>> response =
                    service.getSpaceInfo(account[0].getToken() == null ? "" : account[0].getToken()).execute();
            CloudBaseResponse<CloudSpaceInfo> rsp = response.body();
            if (!response.isSuccessful() || rsp == null || rsp.code != 200 || rsp.data == null) {
                String detail = rsp != null ? rsp.errmsg : response.errorBody() == null ? "" : response.errorBody().string();
                CloudKitError error = CloudKitError.createByFormat(CloudKitError.GET_SPACE_INFO_ERROR,
                        String.valueOf(response.code()), detail);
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
