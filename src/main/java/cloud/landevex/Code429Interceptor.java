/*
 * Throttles individual endpoints after the server answers with body code 429, whose data gives a
 * hold-off in milliseconds. The hold-off and its start time are stored in a static map keyed by
 * the value of originRequest.url().d(). While an entry is live, later requests with the same key
 * get a local 100002 response with the remaining time, unless a force flag is set. An expired
 * entry is removed when the next request with its key arrives. The map is shared by every instance
 * and thread.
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
import java.util.concurrent.ConcurrentHashMap;

/**
 * 429：收到429响应后，在限制时长内对此具体接口直接构造本地响应
 */
public class Code429Interceptor extends AbstractCloudInterceptor {
    /**
     * Threads read and update entries without extra locking; an entry is written after a 429 and
     * removed once it has run out.
     */
    public static ConcurrentHashMap<String, LimitEntry> limitMap = new ConcurrentHashMap<>();

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        if (InterceptorHelper.shouldSkip(this, chain)) {
            return chain.proceed(chain.request());
        }

        Request originRequest = chain.request();
        String limitKey = originRequest.url().d();
        boolean isForceAllow = isForceAllowed(originRequest);
        boolean isUserForceMark = CloudHeaderInterceptor.isForceAllow();
        LimitEntry limitEntry = limitMap.get(limitKey);
        if (limitEntry != null) {
            long limitStartTime = limitEntry.limitStart;
            long limitDurationTime = limitEntry.limitDuration;
            // Example: start 10000, duration 5000 and now 12000 give isInDelayDuration true and a
            // delayRetryTime of 3000.
            boolean isInDelayDuration =
                    System.currentTimeMillis() < (limitStartTime + limitDurationTime) ;
            Logger2.debug("Interceptor.Code429", "Url in limitMap, isForceAllow:" + isForceAllow
                    + "  isUserForceMark:" + isUserForceMark
                    + "  isInDelayDuration:" + isInDelayDuration);
            // Force-allowed requests pass during the hold-off, but the entry is kept for everyone
            // else.
            if (!isForceAllow && !isUserForceMark && isInDelayDuration) {
                long delayRetryTime =
                        (limitStartTime + limitDurationTime) - System.currentTimeMillis();
                CloudBaseResponse localLimitResponse =
                        buildDelayResponse(100002, delayRetryTime);
                Response localLimitResponseFormatter =
                        buildJsonResponse(originRequest, localLimitResponse);
                Logger2.debug("Interceptor.Code429",
                        "return locallimitResponse:" + localLimitResponse.toString());
                return localLimitResponseFormatter;
            } else if (!isInDelayDuration) {
                // The two-argument remove deletes only while the key still maps to this entry, so
                // a fresh entry stored meanwhile by another thread survives.
                limitMap.remove(limitKey, limitEntry);
                Logger2.debug("Interceptor.Code429", "removed in limitmap: " + limitKey);
            }
        }

        Response originalResponse = chain.proceed(originRequest);

        // The body is checked whatever the HTTP status, unlike the 301, 402 and 428 handlers,
        // which require 200 first.
        CloudBaseResponse<Object> response = parseResponse(originRequest,
                originalResponse, new TypeToken<CloudBaseResponse<Object>>() {
                }.getType());


        if (response != null && 429 == response.code) {
            CloudBaseResponse<Long> timeResponse = parseResponse(
                    originRequest, originalResponse,
                    new TypeToken<CloudBaseResponse<Long>>() {
                    }.getType());

            LimitEntry entry = new LimitEntry();
            // A missing duration becomes 0, so the entry is already expired and the next request
            // is sent normally.
            entry.limitDuration =
                    timeResponse == null || timeResponse.data == null ? 0 : timeResponse.data;
            entry.limitStart = System.currentTimeMillis();
            limitMap.put(limitKey, entry);
            // The caller that hit the limit gets code 429 with the full duration, while later
            // blocked calls get 100002 with the time left.
            CloudBaseResponse localLimitResponse = buildDelayResponse(
                    429, entry.limitDuration);
            Response localLimitResponseFormatter =
                    buildJsonResponse(originRequest, localLimitResponse);
            originalResponse.close();
            Logger2.debug("Interceptor.Code429", "Server return 429 prepare to limit:"
                    + limitKey
                    + "  limitStartTime:" + entry.limitStart
                    + "  limitDuration:" + entry.limitDuration);
            return localLimitResponseFormatter;
        }
        return originalResponse;
    }

    /**
     * 构造的限制重试的响应
     */
    public final CloudBaseResponse buildDelayResponse(int origincode, long delayRetryTime) {
        CloudBaseResponse ret = new CloudBaseResponse();
        ret.code = origincode;
        ret.data = null;
        ret.errmsg = "request too frequently, still in delay duration, please retry after " +
                delayRetryTime + " millseconds";
        ret.delayRetryTime = delayRetryTime;
        return ret;
    }

    /**
     * Mutable holder whose fields are set before the entry is put into the map.
     */
    public static class LimitEntry {
        public long limitStart;
        public long limitDuration;
    }
}
