/*
 * Blocks requests locally during a server-configured deny window. If the current time lies between
 * the clientForbidden start and end times, inclusive, a local JSON response with code 100001 is
 * returned and the network is not called. Requests with either force flag go through, and so does
 * every request when the config or its clientForbidden section is missing.
 */
package cloud.landevex;

import com.heytap.cloudkit.libcommon.netrequest.bean.CloudBaseResponse;

import cloudcontext.CloudAppContext;
import app.logging.Logger2;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import util.InterceptorHelper;

import java.io.IOException;
import java.util.Random;

public class DeniedTimeInterceptor extends AbstractCloudInterceptor {
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        if (InterceptorHelper.shouldSkip(this, chain)) {
            return chain.proceed(chain.request());
        }

        Request originRequest = chain.request();
        boolean isForceAllow = isForceAllowed(originRequest);
        boolean isUserForceMark = CloudHeaderInterceptor.isForceAllow();
        // Compared as epoch milliseconds from System.currentTimeMillis, so the configured bounds
        // must use the same unit.
        long currentTime = System.currentTimeMillis();
        long deniedStartTime = getDeniedStartTime();
        long deniedEndTime = getDeniedEndTime();
        boolean isInDeniedDuration = currentTime >= deniedStartTime &&
                currentTime <= deniedEndTime;

        Logger2.debug("Interceptor.DeniedTime", "isForceAllow :" + isForceAllow + ", " +
                "isUserForceMark:" + isUserForceMark + ", isInDeniedDuration:" + isInDeniedDuration +
                ", begin：" + deniedStartTime + ", end:" + deniedEndTime +
                ", curr:" + currentTime);
        if (!isForceAllow && !isUserForceMark && isInDeniedDuration) {
            CloudBaseResponse deniedResponse = buildDeniedResponse();
            Response deniedResponseFomatter = buildJsonResponse(originRequest, deniedResponse);
            Logger2.debug("Interceptor.DeniedTime", "intercept !!!!!!!!! :" + deniedResponse.toString());
            return deniedResponseFomatter;
        } else {
            return chain.proceed(originRequest);
        }
    }

    /**
     * Returns 0 when config is absent; with both bounds at 0, no positive current time falls
     * inside the window.
     */
    public final long getDeniedStartTime() {
        if (CloudAppContext.getCloudServerConfig() == null || CloudAppContext.getCloudServerConfig().clientForbidden == null) {
            return 0;
        } else {
            return CloudAppContext.getCloudServerConfig().clientForbidden.startTime;
        }
    }

    public final long getDeniedEndTime() {
        if (CloudAppContext.getCloudServerConfig() == null || CloudAppContext.getCloudServerConfig().clientForbidden == null) {
            return 0;
        } else {
            return CloudAppContext.getCloudServerConfig().clientForbidden.endTime;
        }
    }

    /**
     * 构造服务端禁止时段内的本地响应
     */
    public final CloudBaseResponse buildDeniedResponse() {
        CloudBaseResponse ret = new CloudBaseResponse();
        ret.code = 100001;
        ret.data = null;
        ret.errmsg = "in server deny duration time";

        // 禁止时长外再增加随机0~4h
        long denyDelayRetryTime =
                new Random().nextInt(1000*60*60*4) + getDeniedEndTime() - getDeniedStartTime();
        // Suggested retry delay is the window length plus a random 0 to just under 4 hours
        // (nextInt bound 14,400,000 ms), spreading retries apart; e.g. a 2-hour window yields
        // between 2 hours and just under 6 hours.
        ret.delayRetryTime = denyDelayRetryTime;
        return ret;
    }
}
