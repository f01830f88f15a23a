/*
 * Answers every request with a local JSON response (code 100004) until the static ctaAccepted flag
 * is set true through setCtaAccepted. After that, requests pass through unchanged. The flag is
 * volatile and shared by all instances, so a change made on one thread is seen by requests on
 * every other thread. It starts as false.
 */
package cloud.landevex;

import com.heytap.cloudkit.libcommon.netrequest.bean.CloudBaseResponse;

import java.io.IOException;

import cloudlog.Logger2;
import okhttp3.Request;
import okhttp3.Response;

/**
 * cta 受理未受理策略：未受理 cta 时拦截所有请求，并返回本地错误结果
 */
public class CtaInterceptor extends AbstractCloudInterceptor {
    public static volatile boolean ctaAccepted;

    public static boolean isCtaAccepted() {
        return ctaAccepted;
    }

    public static void setCtaAccepted(boolean mCtaAccepted) {
        ctaAccepted = mCtaAccepted;
    }

    public final CloudBaseResponse buildCtaResponse() {
        CloudBaseResponse<Object> cloudBaseResponse = new CloudBaseResponse<>();
        cloudBaseResponse.code = 100004;
        cloudBaseResponse.data = null;
        // The current flag value is appended to the message, so the response shows which value
        // caused the block.
        cloudBaseResponse.errmsg = "you must first call CloudSyncManager.getInstance().startCloudSyncService() or CloudSyncManager.getInstance().setEnableCtaRequest(true)，then call other function！！！，"
                + " cta value is：" + ctaAccepted;
        return cloudBaseResponse;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (!ctaAccepted) {
            Logger2.d("Interceptor.cta", "intercept!!!! accept cta mark is:" + ctaAccepted);
            return buildJsonResponse(request,buildCtaResponse());
        }
        return chain.proceed(request);
    }
}
