/*
 * Recovers from body code 428 on a 200 response by re-running init and replaying the request with
 * fresh auth headers, for up to three attempts per call. A per-thread counter tracks the attempts
 * and is reset to zero in the finally block, so the thread's next call starts from zero. If no
 * attempt succeeds, the last response is parsed and closed. It is then replaced by a locally built
 * JSON response whose code and message come from that last 428 body or from the failed init
 * response.
 */
package cloud.landevex;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.heytap.cloudkit.libcommon.netrequest.CloudCommonService;
import com.heytap.cloudkit.libcommon.netrequest.CloudHttpProxy;
import com.heytap.cloudkit.libcommon.netrequest.bean.CloudBaseResponse;
import com.heytap.cloudkit.libcommon.utils.CloudDeviceInfoUtil;

import cloud.melberio.CloudAccountManager;
import cloudinit.CloudInitUtil;
import fenvenia.CloudServiceFactory;
import app.elvavel.CalraDexRouteController;
import cloudcontext.CloudAppContext;
import app.logging.Logger2;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import util.InterceptorHelper;

import java.io.IOException;
import java.util.Objects;

public class Code428Interceptor extends AbstractCloudInterceptor {

    /**
     * Passed to CloudInitUtil.ensureConfigThenInit on each re-init; it is null until setInitKey is
     * called.
     */
    public static String initKey;

    /**
     * Per-thread, so concurrent requests on different threads each keep their own attempt count.
     */
    public ThreadLocal<Integer> retryCount = ThreadLocal.withInitial(() -> createRetryCount());

    public static Integer createRetryCount() {
        return 0;
    }

    public static void setInitKey(String _initKey) {
        initKey = _initKey;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        if (InterceptorHelper.shouldSkip(this, chain)) {
            return chain.proceed(chain.request());
        }
        Request originRequest = chain.request();
        Response originalResponse = chain.proceed(originRequest);
        if (200 != originalResponse.code()) {
            Logger2.debug("Interceptor.Code428", "not intercept, " + Thread.currentThread() + ", Code:" + originalResponse.code());
            return originalResponse;
        }
        //识别428本身错误码要存在
        if (!is428Response(originRequest, originalResponse)) {
            return originalResponse;
        }
        Response refreshRetryResponse = originalResponse;

        int count = retryCount.get() == null ? 0 : retryCount.get();
        boolean isInitSuccess = false;
        // hasRetried limits the shortcut below to the first pass; every later pass calls init.
        boolean hasRetried = false;
        CloudBaseResponse initBaseResponse = null;
        try {
        while (count < 3) {
            count++;
            retryCount.set(count);
            Logger2.debug("Interceptor.Code428", Thread.currentThread() + " got refresh init, currentValue:" + count);

            // schr已与原请求不同且尚未重试过时，直接用新的schr重试，否则重新init
            if (!Objects.equals(originRequest.header("CLOUD-KIT-SCHR"), CloudHeaderInterceptor.getSchr()) && !hasRetried) {
                // The schr has changed since this request was built, so the request is replayed
                // with the current one without running init again.
                isInitSuccess = true;
            } else {
                // Init runs synchronously on this thread and counts as successful only with code
                // 200 and non-empty data.
                initBaseResponse = sendInitRequest();
                isInitSuccess = 200 == initBaseResponse.code && !TextUtils.isEmpty((CharSequence) initBaseResponse.data);
                Logger2.info("Interceptor.Code428", Thread.currentThread() + "sendInitRequest result:" + isInitSuccess);
            }
            if (isInitSuccess) {
                // Headers are rebuilt from the current schr, time and magic value, so the replay
                // carries the state produced by init.
                Request newRequest = addAuthHeaders(originRequest);
                // The previous response is closed before each replay, so only the latest one stays
                // open.
                refreshRetryResponse.close();
                refreshRetryResponse = chain.proceed(newRequest);
                // Success needs both the W() check and a body code other than 428.
                if (refreshRetryResponse.W() && !is428Response(originRequest, refreshRetryResponse)) {
                    Logger2.info("Interceptor.Code428", Thread.currentThread() + ", isInitSucess and retry originalRequest success");
                    retryCount.set(0);
                    // 重试成功 直接返回
                    return refreshRetryResponse;
                } else {
                    Logger2.info("Interceptor.Code428", Thread.currentThread() + ", isInitSucess and retry originalRequest still 428");
                }
                hasRetried = true;
            } else if (null != initBaseResponse && initBaseResponse.code == CloudHttpProxy.CloudProxyRspError.NETWORK_ERROR.getError()) {
                // 如果是断网就break
                Logger2.info("Interceptor.Code428", Thread.currentThread() + " network error, no need to sendInitRequest");
                // A network error from init stops further attempts, and its code is later copied
                // into the local response.
                break;
            }
        }
        } finally {
            // Runs even when an exception escapes, so the thread's next request does not start
            // with a used-up count.
            retryCount.set(0);
        }
        Logger2.debug("Interceptor.Code428", Thread.currentThread() + "retry init failed,, return isInitSuccess:" + isInitSuccess);
        // The last response is parsed before it is closed, and its content reaches the caller only
        // through buildJsonResponse.
        CloudBaseResponse<Object> response = parseResponse(originRequest, refreshRetryResponse, new TypeToken<CloudBaseResponse<Object>>() {
        }.getType());
        refreshRetryResponse.close();
        if (isInitSuccess && response != null && response.code == 428) {
            response.errmsg = "schr:" + CloudHeaderInterceptor.getSchr() + ", token: " + CloudAccountManager.getInstance().getToken() + ", init-time:" + CloudHeaderInterceptor.getInitTime() +
                    ", appversion:" + CloudDeviceInfoUtil.getIntegrationAppVersionCode(CloudAppContext.getAppContext());
        }

        //使用initresponse的状态码
        if (!isInitSuccess && null != initBaseResponse) {
            // When init itself failed, its code and message override the 428 body; an empty body
            // is created first if parsing returned null.
            if (response == null) {
                response = new CloudBaseResponse<>();
            }
            response.code = initBaseResponse.code;
            response.errmsg = initBaseResponse.errmsg;
        }
        return buildJsonResponse(originRequest, response);
    }

    private Request addAuthHeaders(Request originRequest) {
        String currTime = String.valueOf(TimeUtils.getCurrentTime());
        return originRequest.newBuilder()
                .g("CLOUD-KIT-SCHR", CloudHeaderInterceptor.getSchr())
                .g("CLOUD-KIT-TIMESTAMP", currTime)
                .g("CLOUD-KIT-MAGIC", CalraDexRouteController.getMgc())
                .g("CLOUD-KIT-SIGN", CloudHeaderInterceptor.signRequest(originRequest, "HMAC1_SK", currTime))
                .build();
    }

    /**
     * Parses the body as a generic response; a failed parse or any other code counts as not 428.
     */
    public final boolean is428Response(Request originRequest, Response response) {
        CloudBaseResponse<Object> baseResponse = parseResponse(originRequest, response, new TypeToken<CloudBaseResponse<Object>>() {
        }.getType());
        if (baseResponse != null && 428 == baseResponse.code) {
            Logger2.debug("Interceptor.Code428", "intercept " + Thread.currentThread() + ", ServerCode:" + baseResponse.code);
            return true;
        }
        return false;
    }

    /**
     * 重新发送init请求
     */
    public final CloudBaseResponse sendInitRequest() {
        // Delegates to CloudInitUtil with this interceptor's log tag, a plain CloudCommonService
        // from CloudServiceFactory and the stored initKey.
        return CloudInitUtil.ensureConfigThenInit("Interceptor.Code428",
                CloudServiceFactory.createPlainService(CloudCommonService.class), initKey, true);
    }
}
