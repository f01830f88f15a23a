/*
 * Recovers from a server-side clock mismatch. When a 200 response carries body code 402, its data
 * is taken as the server time, TimeUtils is corrected with it, and the request is re-signed and
 * sent once more. Other HTTP statuses, other body codes, and a missing or non-positive time return
 * the original response unchanged.
 */
package cloud.landevex;

import com.google.gson.reflect.TypeToken;
import com.heytap.cloudkit.libcommon.netrequest.bean.CloudBaseResponse;

import app.logging.Logger2;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import util.InterceptorHelper;

import java.io.IOException;

public class Code402Interceptor extends BaseResponseInterceptor {

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        if (InterceptorHelper.shouldSkip(this, chain)) {
            return chain.proceed(chain.request());
        }
        Request originRequest = chain.request();
        Response originalResponse = chain.proceed(originRequest);

        if (200 != originalResponse.code()) {
            return originalResponse;
        }
        CloudBaseResponse<Object> response = parseResponse(originRequest, originalResponse, new TypeToken<CloudBaseResponse<Object>>() {
        }.getType());

        // 判断是否接口返回的是时间错误402
        if (response == null || 402 != response.code) {
            return originalResponse;
        }

        // 从响应的data中获取服务器时间
        long replacedTime = 0L;
        CloudBaseResponse<Long> timeResponse = parseResponse(originRequest, originalResponse, new TypeToken<CloudBaseResponse<Long>>() {
        }.getType());
        // data is a boxed Long, so the null check avoids unboxing a missing value; replacedTime
        // then stays 0 and the retry is skipped.
        if (null != timeResponse && null != timeResponse.data) {
            replacedTime = timeResponse.data;
        }

        Logger2.debug("Interceptor.Code402", " Server return 402 need to replace time:" + replacedTime);
        if (replacedTime <= 0) {
            return originalResponse;
        }

        // 1. 校正时间
        TimeUtils.correctTime(replacedTime, 0L);
        // 2. 更新请求head，重新签名
        Request newRequest = signRequest(originRequest);
        // 3. 发起新的原请求
        // 手动close 原响应
        Logger2.debug("Interceptor.Code402", " send new request after replace request and sign");
        // The time is corrected before signRequest runs, so the new timestamp and signature use
        // the corrected clock; the first response is closed, and the retried one is returned
        // without a second 402 check.
        originalResponse.close();
        Response originalResponse2 = chain.proceed(newRequest);
        return originalResponse2;
    }

    /**
     * Timestamp and signature come from the same currTime string, and the signature is computed
     * over the original request by CloudHeaderInterceptor.signRequest with the "HMAC1_SK"
     * argument.
     */
    public final Request signRequest(Request originRequest) {
        String currTime = String.valueOf(TimeUtils.getCurrentTime());
        return originRequest.newBuilder()
                .g("CLOUD-KIT-TIMESTAMP", currTime)
                .g("CLOUD-KIT-SIGN", CloudHeaderInterceptor.signRequest(originRequest, "HMAC1_SK", currTime))
                .build();
    }
}
