/*
 * Enforces a client-side sliding-window limit of at most the configured count of requests per
 * configured time span. Once the window is full, it returns a locally built error response instead
 * of calling the network. intercept makes the decision and records the request time while holding
 * the shared lock. shouldIntercept, isQpsExceeded and removeExpiredRequests all work on one static
 * list of request timestamps and rely on it running oldest to newest. Requests carrying either
 * force flag are recorded but never blocked, and a count of zero or missing config turns the limit
 * off.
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
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 限制客户端时间窗口内请求数量
 */
public class ClientQpsInterceptor extends AbstractCloudInterceptor {
    /**
     * Static, so every instance shares one window; it holds request start times in milliseconds,
     * appended by recordRequest and trimmed from the front by removeExpiredRequests.
     */
    public static volatile CopyOnWriteArrayList<Long> requestTimes = new CopyOnWriteArrayList<>();
    /**
     * Guards each check-then-append sequence on requestTimes; Java monitors are reentrant, so
     * shouldIntercept and recordRequest can lock again while intercept already holds it.
     */
    public static Object lock = new Object();

    /**
     * Resets the shared window, after which up to the configured count of requests pass before the
     * age check applies again.
     */
    public static void clearRequestTimes() {
        requestTimes.clear();
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        if (InterceptorHelper.shouldSkip(this, chain)) {
            return chain.proceed(chain.request());
        }
        Request originRequest = chain.request();
        boolean isForceAllow = isForceAllowed(originRequest);
        boolean isUserForceMark = CloudHeaderInterceptor.isForceAllow();
        // currRequestTime 用于判断窗口期的当前时间 & 加入队列的时间
        long currRequestTime = System.currentTimeMillis();
        boolean isExceedCount;
        // Deciding and appending under one lock keeps two threads from both seeing a free slot and
        // both being counted after it; a blocked request is not recorded, so it does not extend
        // the window.
        synchronized (lock) {
            isExceedCount = shouldIntercept(isForceAllow, currRequestTime);
            if (isForceAllow || isUserForceMark || !isExceedCount) {
                recordRequest(currRequestTime);
            }
        }
        Logger2.debug(getLogTag(), Thread.currentThread() + ", release lock or never unlock, " +
                "isForceAllow:" + isForceAllow + ", isUserForceMark:" + isUserForceMark + ", isExceedCount:" + isExceedCount+
                ", listSize: " + getRequestTimes().size() + ", currRequestTime:" + currRequestTime +
                ", clientQpsTime:" + getClientQpsTime());
        // Blocked only when neither force flag is set; the chain is not called and the body
        // carries code 100000 from buildLimitResponse.
        if (!isForceAllow && !isUserForceMark && isExceedCount) {
            Logger2.debug(getLogTag(), Thread.currentThread() + "intercept!!!!!!!!!");
            return buildJsonResponse(originRequest, buildLimitResponse());
        }
        Response response = chain.proceed(originRequest);
        Logger2.debug(getLogTag(), Thread.currentThread() + "not intercept");
        return response;
    }

    /**
     * 记录请求发起时间
     */
    public final void recordRequest(long currRequestTime) {
        // An exception from the append is logged and swallowed, so failing to record never fails
        // the request itself.
        try {
            synchronized (lock) {
                getRequestTimes().add(currRequestTime);
            }
        } catch (Exception e) {
            Logger2.debug(getLogTag(), Thread.currentThread() + ", addError:" + e.getMessage());
        }
    }

    /**
     * 判断是否需要拦截（列表数量达到限制时，取出时间队列头的时间检查）
     */
    public final boolean shouldIntercept(boolean isForceAllow, long currRequestTime) {
        // 客户端强制走网络标记
        boolean isUserForceMark = CloudHeaderInterceptor.isForceAllow();
        // 限制数量
        int clientQpsCount = getClientQpsCount();
        // Stays false when the limit is off, the list is still below the count, or a force flag is
        // set, and in those cases nothing is trimmed.
        boolean isExceedCount = false;
        try {
            // 列表里数据不足、未配置限制或强制走网络时，不需要校验
            if (getRequestTimes().size() >= clientQpsCount && clientQpsCount > 0 && !isForceAllow && !isUserForceMark) {
                Logger2.debug(getLogTag(), Thread.currentThread() + ", match qps " +
                        ", isForceAllow:" + isForceAllow + ", isUserForceMark:" + isUserForceMark +
                        ", listSize: " + getRequestTimes().size() + ", clientQpsCount:" + clientQpsCount);
                // The re-check under the lock covers callers that do not already hold it; when
                // called from intercept, the lock is already held and the check passes the same
                // way.
                synchronized (lock) {
                    // 拿到锁后再次确认
                    if (getRequestTimes().size() >= clientQpsCount && clientQpsCount > 0 && !isForceAllow && !isUserForceMark) {
                        Logger2.debug(getLogTag(), Thread.currentThread() + ", got lock!!!, match qps , " +
                                "isForceAllow:" + isForceAllow + ", isUserForceMark:" + isUserForceMark +
                                ", listSize: " + getRequestTimes().size() + ", clientQpsCount:" + clientQpsCount);
                        isExceedCount = isQpsExceeded(currRequestTime);
                    }
                    Logger2.debug(getLogTag(), Thread.currentThread() + ", isExceedCount：" + isExceedCount);

                    // Aged entries are dropped only when the request is allowed, making room for
                    // it; e.g. count 5, window 1000 ms, oldest at 0 and now 1200: not exceeded,
                    // and every entry at least 1000 ms old is removed.
                    if (!isExceedCount) {
                        removeExpiredRequests(currRequestTime);
                    }
                }
            }
        } catch (Exception e) {
            Logger2.debug(getLogTag(), Thread.currentThread() + ", error:" + e.getMessage());
        }
        return isExceedCount;
    }

    /**
     * 是否超出qps的限制
     */
    public final boolean isQpsExceeded(long currRequestTime) {
        boolean isExceedCount = false;
        long clientQpsTime = getClientQpsTime();
        int clientQpsCount = getClientQpsCount();
        if (getRequestTimes().size() >= clientQpsCount && clientQpsCount > 0) {
            // With count entries already present, the oldest one decides: if it is younger than
            // the window, count requests have happened inside it; e.g. window 1000, oldest 400,
            // now 1200 gives gap 800 < 1000, so the limit is exceeded.
            Long preRequestTime = getRequestTimes().get(0);
            long timeGap = currRequestTime - preRequestTime;
            if (timeGap < clientQpsTime) {
                isExceedCount = true;
                Logger2.debug(getLogTag(), Thread.currentThread() + ", match qps , " +
                        "set ExceedCount true, currRequestTime:" + currRequestTime +
                        ", preRequestTim" + preRequestTime + ", timeGap:" + timeGap +
                        ", clientQpsTime:" + clientQpsTime);
            } else {
                Logger2.debug(getLogTag(), Thread.currentThread() + ", match qps , not exceed!" + timeGap);
            }
        }
        return isExceedCount;
    }

    /**
     * 定位不符合要求的队列下标，清理这部分数据
     *
     * 在requestTimes List 里从后往前找到第一个满足以下条件的请求时间
     * （当前时间减该请求时间大于等于限制时间）的时间下标, 移除它及其之前的所有请求
     * note：list 排序，越往后的数据越近
     */
    public final void removeExpiredRequests(long currRequestTime) {
        long clientQpsTime = getClientQpsTime();

        // 从后往前 break，没有找到时下标为 -1
        int finalToRemovedIndex = -1;
        // Scans from newest to oldest and stops at the first entry whose age reaches the window,
        // so everything from index 0 through it is expired; e.g. [100, 300, 900], now 1200, window
        // 1000: gaps 300 and 900 pass, index 0 has gap 1100 and is removed.
        for (int index = getRequestTimes().size() - 1; index >= 0; index--) {
            long timeGap = currRequestTime - getRequestTimes().get(index);
            boolean isTimeExceedGap = timeGap >= clientQpsTime;
            if (index == 0 || getRequestTimes().size() - 1 == index) {
                Logger2.debug(getLogTag(), Thread.currentThread() + ", isTimeExceedGap:" + isTimeExceedGap
                        + ", index: " + index
                        + ", timeGap:" + timeGap);
            }
            // 从后往前第一个超出窗口期的元素
            if (timeGap >= clientQpsTime) {
                finalToRemovedIndex = index;
                Logger2.debug(getLogTag(), Thread.currentThread() + "break, isExceedGap:" + isTimeExceedGap
                        + ", &index: " + index
                        + ", timeGap:" + timeGap);
                break;
            }
        }
        Logger2.debug(getLogTag(), Thread.currentThread() + ", finalToRemovedIndex:" + finalToRemovedIndex);
        // -1 means no entry has aged out, and the list is left unchanged.
        if (finalToRemovedIndex >= 0 && finalToRemovedIndex < getRequestTimes().size()) {
            List<Long> toRemovedList = getRequestTimes().subList(0, finalToRemovedIndex + 1);
            getRequestTimes().removeAll(toRemovedList);
            Logger2.debug(getLogTag(), Thread.currentThread() + "list has toRemoved [0~" + (finalToRemovedIndex + 1)
                    + ") nowsize is: " + getRequestTimes().size());
        }
    }

    /**
     * 构造客户端qps限制的本地响应
     */
    public final CloudBaseResponse buildLimitResponse() {
        CloudBaseResponse response = new CloudBaseResponse();
        // Code 100000 marks the client-side QPS rejection in the JSON body that buildJsonResponse
        // wraps.
        response.code = 100000;
        response.data = null;
        response.errmsg = "request too frequently, client qps limit";
        return response;
    }

    /**
     * Missing server config or a missing clientQps section yields 0, which shouldIntercept and
     * isQpsExceeded treat as no limit.
     */
    public int getClientQpsCount() {
        if (CloudAppContext.getCloudServerConfig() == null || CloudAppContext.getCloudServerConfig().clientQps == null) {
            return 0;
        } else {
            return CloudAppContext.getCloudServerConfig().clientQps.count;
        }
    }

    /**
     * Window length in milliseconds, compared with differences of System.currentTimeMillis; a
     * value of 0 makes removeExpiredRequests stop at the newest entry whose time is not in the
     * future and drop it along with everything before it.
     */
    public long getClientQpsTime() {
        if (CloudAppContext.getCloudServerConfig() == null || CloudAppContext.getCloudServerConfig().clientQps == null) {
            return 0;
        } else {
            return CloudAppContext.getCloudServerConfig().clientQps.time;
        }
    }

    public CopyOnWriteArrayList<Long> getRequestTimes() {
        return requestTimes;
    }

    public String getLogTag() {
        return "Interceptor.ClientQps";
    }

}
