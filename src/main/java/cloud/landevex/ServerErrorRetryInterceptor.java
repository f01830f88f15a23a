/*
 * Repeats a request while the server answers with a 502, 503 or 504 status, or with a body whose
 * code is in a fixed list. This happens only when CloudRetry on the method, or else on the class,
 * includes retry type "2". The request is sent once before any check, and each retry waits longer
 * than the last. The body is inspected through parseResponse, which reads a buffered copy, so the
 * response returned to the caller stays readable.
 */
package cloud.landevex;

import com.google.gson.reflect.TypeToken;
import com.heytap.cloudkit.libcommon.netrequest.annotation.CloudRetry;
import com.heytap.cloudkit.libcommon.netrequest.bean.CloudBaseResponse;

import java.io.IOException;
import java.lang.reflect.Type;

import app.logging.Logger2;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import util.InterceptorHelper;

public class ServerErrorRetryInterceptor extends BaseResponseInterceptor {

    private static final String TAG = "CloudKitIOServerErrorInterceptor";

    /**
     * A null annotation, or no "2" in retryTypes, means the first response is returned untouched.
     */
    public final boolean hasServerErrorRetryType(CloudRetry cloudRetry) {
        if (null == cloudRetry) return false;
        String[] retryTypes = cloudRetry.retryTypes();
        for (String type : retryTypes) {
            if (type.equals("2")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gateway status codes count as server errors without reading the body. Otherwise, an
     * unparsable body, including any other non-200 status, is not retried; a parsed body is
     * retried only for the listed codes.
     */
    public final boolean isServerErrorResponse(Request originalRequest, Response response) {
        boolean needRetry = true;
        Type type = new TypeToken<CloudBaseResponse<Object>>() {
        }.getType();
        switch (response.code()) {
            case 504:
            case 503:
            case 502:
                Logger2.error(TAG, "http rsp code serverError " + response.code());
                return true;
        }
        CloudBaseResponse objResponse = parseResponse(originalRequest, response, type);
        if (objResponse == null) {
            Logger2.error(TAG, "objResponse is null");
            return false;
        }
        switch (objResponse.code) {
            case 9500:
            case 9504:
            case 9521:
            case 9550:
                needRetry = true;
                break;
            default:
                needRetry = false;
                break;
        }
        if (needRetry) {
            Logger2.error(TAG, "http rsp body code:" + objResponse.code);
        }
        return needRetry;
    }


    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        if (InterceptorHelper.shouldSkip(this, chain)) {
            return chain.proceed(chain.request());
        }
        Request originalRequest = chain.request();
        CloudRetry classRetry = (CloudRetry) InterceptorHelper.getClassAnnotation(originalRequest, CloudRetry.class);
        CloudRetry methodRetry = (CloudRetry) InterceptorHelper.getMethodAnnotation(originalRequest, CloudRetry.class);

        // A method-level annotation overrides the class-level one.
        CloudRetry cloudRetry = classRetry;
        if (methodRetry != null) {
            cloudRetry = methodRetry;
        }
        // 先请求一次, 如果碰到5xx或者指定的错误码就继续请求
        Response response = chain.proceed(originalRequest);
        if (!hasServerErrorRetryType(cloudRetry)) {
            return response;
        }
        int maxRetry = cloudRetry.maxRetryCount();
        long interval = cloudRetry.retryInterval();
        int currentTryCount = 1;
        try {
            // currentTryCount starts at 1, so maxRetry 3 allows at most three retries, four calls
            // in all.
            while (currentTryCount <= maxRetry && isServerErrorResponse(originalRequest, response)) {
                // The sleep grows linearly: with an interval of 1000 ms, the waits are 1000, 2000
                // and 3000 ms. The old response is closed only after the sleep, just before the
                // next call replaces it.
                Thread.sleep(currentTryCount * interval);
                response.close();
                Logger2.warn(TAG, "try currentTryCount:" + currentTryCount + ", url:" + originalRequest.url());
                response = chain.proceed(originalRequest);
                currentTryCount++;
            }
        } catch (InterruptedException e) {
            Logger2.error(TAG, "intercept try exception " + e + ", msg:" + e.getMessage());
            Thread.currentThread().interrupt();
        }
        return response;
    }

}
