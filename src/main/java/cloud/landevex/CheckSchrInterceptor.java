/*
 * Makes sure requests carry a CLOUD-KIT-SCHR header by running one shared init request when the
 * header is missing, then retrying with signed headers. The first thread to flip the static
 * refreshing flag runs init and stores the outcome in initSuccess. It then wakes the threads that
 * queued a RefreshListener in waitingListeners. Those threads block for up to 20 seconds and then
 * read the same flag. On failure each caller gets a local JSON response built from initResponse or
 * from a 428 fallback. refreshing, initSuccess and the listener list are static, while
 * initResponse belongs to the instance.
 */
package cloud.landevex;

import android.text.TextUtils;

import com.heytap.cloudkit.libcommon.netrequest.CloudCommonService;
import com.heytap.cloudkit.libcommon.netrequest.CloudHttpProxy;
import com.heytap.cloudkit.libcommon.netrequest.bean.CloudBaseResponse;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import cloudinit.CloudInitUtil;
import cloudlog.Logger2;
import fenvenia.CloudServiceFactory;
import cloudutil.InterceptorHelper;
import okhttp3.Request;
import okhttp3.Response;

public class CheckSchrInterceptor extends AbstractCloudInterceptor {
    /**
     * 等待中的请求回调
     */
    public static List<RefreshListener> waitingListeners = new CopyOnWriteArrayList<>();
    /**
     * Decides which thread runs init. It is cleared before listeners are notified, so a thread
     * that checks it after that point does not wait at all.
     */
    public static volatile AtomicBoolean refreshing = new AtomicBoolean(false);
    public static volatile AtomicBoolean initSuccess = new AtomicBoolean(false);
    public static List<RefreshListener> getWaitingListeners() {
        return waitingListeners;
    }

    /**
     * Passed unchanged to the init call; it starts as null.
     */
    public static String initPath = null;

    public interface RefreshListener {
        void onRefresh(boolean isSuccess);
    }

    public volatile CloudBaseResponse initResponse = null;

    /**
     * The signature is computed over the request as it was before the headers were added, with the
     * same timestamp string that goes into CLOUD-KIT-TIMESTAMP, so the two headers always match.
     */
    private Request addSchrHeaders(Request originalRequest) {
        String timestamp = String.valueOf(ServerTime.currentTime());
        originalRequest = originalRequest.newBuilder()
                .g("CLOUD-KIT-SCHR", CloudRequestUtil.getSchr())
                .g("CLOUD-KIT-TIMESTAMP", timestamp)
                .g("CLOUD-KIT-SIGN", CloudRequestUtil.signRequest(originalRequest, "HMAC1_SK", timestamp))
                .build();
        return originalRequest;
    }

    /**
     * 阻塞等待其他请求发起的 init 接口的 callback
     */
    public final void awaitInitResult() {
        try {
            // 阻塞执行结果
            Logger2.d("Interceptor.CheckSchrArgs", Thread.currentThread() + " prepare to wait");
            // The listener is registered before refreshing is checked, so a refresh that ends
            // after the check still reaches this latch.
            final CountDownLatch latch = new CountDownLatch(1);
            final List<RefreshListener> waitingListeners = CheckSchrInterceptor.getWaitingListeners();
            waitingListeners.add(new RefreshListener() {
                @Override
                public void onRefresh(boolean isSuccess) {
                    Logger2.d("Interceptor.CheckSchrArgs", Thread.currentThread() + "other request, in callback to countdown: " + isSuccess);
                    // Each listener removes itself so the shared list does not keep growing across
                    // refreshes. Removing it during the loop in notifyRefreshListeners is allowed
                    // because a CopyOnWriteArrayList iterates over a snapshot.
                    getWaitingListeners().remove(this);
                    latch.countDown();
                }
            });

            // The thread waits only while a refresh is running. If the callback does not arrive
            // within 20 seconds, the caller falls through and reads initSuccess as it stands.
            if (refreshing.get()) {
                latch.await(20L, TimeUnit.SECONDS);
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag that await cleared, so callers further up can still see
            // the interruption.
            Thread.currentThread().interrupt();
            e.printStackTrace();
        }
    }

    public final CloudBaseResponse buildInitFailedResponse(int defaultCode) {
        CloudBaseResponse<Object> cloudBaseResponse = new CloudBaseResponse<>();
        cloudBaseResponse.code = defaultCode;
        cloudBaseResponse.data = null;
        cloudBaseResponse.errmsg = "init failed, client denied, code: " + defaultCode;
        return cloudBaseResponse;
    }

    /**
     * When initResponse exists it is returned in every branch; the branches differ only in their
     * log lines. Only a null initResponse produces the local body, for example code 428 with "init
     * failed, client denied, code: 428".
     */
    public final Response handleInitFailure(Request originalRequest) {
        CloudBaseResponse finalCloudBaseResponse;
        if (initResponse != null
                && initResponse.code == CloudHttpProxy.CloudProxyRspError.NETWORK_ERROR.getError()) {
            Logger2.d("Interceptor.CheckSchrArgs", "request init failed, network error");
            finalCloudBaseResponse = initResponse;
            return buildJsonResponse(originalRequest, finalCloudBaseResponse);
        } else if (initResponse != null && initResponse.code == 410) {
            Logger2.i("Interceptor.CheckSchrArgs", "cloud server is shut down");
            finalCloudBaseResponse = initResponse;
            return buildJsonResponse(originalRequest, finalCloudBaseResponse);
        } else {
            finalCloudBaseResponse = buildInitFailedResponse(428);
            return  buildJsonResponse(originalRequest,initResponse != null ? initResponse : finalCloudBaseResponse);
        }
    }

    @SuppressWarnings("DuplicatedCode")
    @Override
    public Response intercept(Chain chain) throws IOException {
        if (InterceptorHelper.shouldSkipIntercept(this, chain)) {
            return chain.proceed(chain.request());
        }

        Request originalRequest = chain.request();
        // needsInit is true whenever CLOUD-KIT-SCHR is empty or absent. A request that isNotInit
        // reports as exempt proceeds even without the header.
        boolean needSendInit = needsInit(originalRequest);
        boolean notNeedinitAnno = isNotInit(originalRequest);

        // 根据 needSendInit 和 notNeedinitAnno 值判断是否需要拦截
        if (!needSendInit || notNeedinitAnno) {
            Logger2.d("Interceptor.CheckSchrArgs", Thread.currentThread() + "not intercept, needSendInit:" + needSendInit
                    + ", notNeedinitAnno:" + notNeedinitAnno);
            return chain.proceed(originalRequest);
        }

        // Only the thread whose compareAndSet succeeds sends init. Every concurrent caller takes
        // the waiting branch until refreshing is set back to false.
        if (refreshing.compareAndSet(false, true)) {
            // 发起 init 请求
            Logger2.d("Interceptor.CheckSchrArgs", Thread.currentThread() + ", isRefreshing:" + refreshing.get() + "   got refresh init");
            boolean isNewInitSuccess = sendInitRequest();
            // initSuccess is written before refreshing is cleared and before listeners run, so a
            // woken waiter reads this round's outcome.
            initSuccess.set(isNewInitSuccess);
            refreshing.set(false);
            if (initSuccess.get()) {
                // 重试原请求
                Logger2.d("Interceptor.CheckSchrArgs", Thread.currentThread() + ", isInitSucess:" + initSuccess);
                Request retryRequest = addSchrHeaders(originalRequest);
                notifyRefreshListeners(true);
                return chain.proceed(retryRequest);
            } else {
                // init 失败，返回失败结果
                Logger2.d("Interceptor.CheckSchrArgs", Thread.currentThread() + ", isInitSucess:" + initSuccess + ", intercept fail,response:" + initResponse);
                notifyRefreshListeners(false);
                return handleInitFailure(originalRequest);
            }
        } else {
            // 不发起 init 请求
            awaitInitResult();
            // The size logged here can still include listeners that never received a callback,
            // because a listener is removed only inside onRefresh.
            Logger2.d("Interceptor.CheckSchrArgs", Thread.currentThread() + "other request, after await, waitsize: " + waitingListeners.size() + ", isInitSucess: " + initSuccess.get());
            if (initSuccess.get()) {
                // 添加头重试原请求
                Logger2.d("Interceptor.CheckSchrArgs", Thread.currentThread() + "other request retry same request");
                return chain.proceed(addSchrHeaders(originalRequest));
            } else {
                // init 失败，返回失败结果
                Logger2.d("Interceptor.CheckSchrArgs", Thread.currentThread() + "other request init failed, not retry, return initResponse：" + initResponse);
                return handleInitFailure(originalRequest);
            }
        }
    }

    public boolean needsInit(Request request) {
        String isSchrExpire = request.header("CLOUD-KIT-SCHR");
        if (TextUtils.isEmpty(isSchrExpire)) {
            return true;
        }
        return false;
    }

    public final boolean sendInitRequest() {
        CloudCommonService plainService = CloudServiceFactory.createPlainService(CloudCommonService.class);
        initResponse = CloudInitUtil.ensureConfigThenInit("Interceptor.CheckSchrArgs", plainService, initPath, false);
        // Init counts as successful only for code 200 together with non-empty data, and data is
        // read as a CharSequence. Any other result returns false, which leads to
        // handleInitFailure.
        if (200 == initResponse.code && !TextUtils.isEmpty((CharSequence) initResponse.data)) {
            Logger2.d("Interceptor.CheckSchrArgs", "sendInitRequestsucess");
            return true;
        }
        Logger2.d("Interceptor.CheckSchrArgs", "sendInitRequest" + " result:" + false);
        return false;
    }

    public final void notifyRefreshListeners(boolean isSuccess) {
        try {
            // A throw from one listener ends the loop. Listeners later in the list then get no
            // callback and wait out their 20-second timeout.
            for (RefreshListener listener : waitingListeners) {
                listener.onRefresh(isSuccess);
            }
        } catch (Throwable e) {
            Logger2.w("Interceptor.CheckSchrArgs", Thread.currentThread() + " triggerRefreshListener exception " + e.getMessage());
        }
    }
}
