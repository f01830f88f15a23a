/*
 * Retries a request on network exceptions when the calling method carries CloudRetry with retry
 * type "1". intercept makes one plain attempt and returns any response as is, successful or not.
 * Only an exception judged a network error leads to retryRequest. That loop sleeps retryInterval
 * before each try and stops on success, on a non-network error, on a disconnected network from the
 * second try on, or after maxRetryCount tries.
 */
package cloud.landevex;

import com.heytap.cloudkit.libcommon.netrequest.CloudNetworkException;
import com.heytap.cloudkit.libcommon.netrequest.annotation.CloudRetry;

import java.io.IOException;
import java.io.InterruptedIOException;

import app.logging.Logger2;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import util.InterceptorHelper;
import util.NetworkUtil;

public class HttpRetryInterceptor implements Interceptor {

    private static final String TAG = "Interceptor.HttpRetry";

    /**
     * Only type "1" enables this check, and then the exception itself decides. Without "1", every
     * exception is rethrown to the caller.
     */
    public final boolean shouldRetryOnNetworkError(CloudRetry cloudRetry, Exception ex) {
        String[] retryTypes = cloudRetry.retryTypes();
        for (String type : retryTypes) {
            if (type.equals("1")) {
                return CloudNetworkException.isNetworkException(ex);
            }
        }
        return false;
    }

    /**
     * Tries are counted from 1, so maxRetryCount 3 gives at most three calls after the failed
     * first one, each preceded by a sleep.
     */
    public final Response retryRequest(CloudRetry cloudRetry, Interceptor.Chain chain, Request request) throws IOException {
        Response response = null;
        boolean shouldRetry = true;
        Exception errorException = null;
        for (int retryCount = 1; shouldRetry && retryCount <= cloudRetry.maxRetryCount(); retryCount++) {

            try {
                // The connectivity check is skipped when retryCount is 1, so the first retry runs
                // even when offline.
                if (retryCount > 1 && NetworkUtil.getInstance().isDisconnected()) {
                    Logger2.error(TAG, "NetWork is DisConnected no need to retry");
                    break;
                }
                String retryCountInfo = "mRetryInterval:" + cloudRetry.retryInterval() + " retryNum:" + retryCount;
                Logger2.info(TAG, "intercept wait for try " + retryCountInfo);
                // retryInterval计算间隔
                Thread.sleep(cloudRetry.retryInterval());
                Logger2.info(TAG, "intercept try " + retryCountInfo);
                if (response != null) {
                    response.close();
                }
                response = chain.proceed(request);
                // 请求成功，不再重试，也不再抛出之前的异常
                errorException = null;
                shouldRetry = false;
            } catch (InterruptedException error) {
                Logger2.error(TAG, "intercept retry interruptedException retryNum:" + retryCount + " " + error.getMessage());
                // Restores the interrupt flag and rethrows as InterruptedIOException, the
                // IOException type this method may throw.
                Thread.currentThread().interrupt();
                InterruptedIOException interruptedIOException = new InterruptedIOException(error.getMessage());
                interruptedIOException.initCause(error);
                throw interruptedIOException;
            } catch (Exception ex) {
                errorException = ex;
                Logger2.error(TAG, "intercept retry exception retryNum:" + retryCount + " " + ex.getMessage());
                shouldRetry = shouldRetryOnNetworkError(cloudRetry, ex);
                if (!shouldRetry) {
                    throw ex;
                }
            }
        }

        // When tries run out or the network drops, the last IOException is rethrown instead of
        // returning the empty response.
        if (errorException instanceof IOException) {
            throw (IOException) errorException;
        }

        return response;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        // 获取原始请求
        Request request = chain.request();
        // 获取重试注解配置
        CloudRetry cloudRetry = (CloudRetry) InterceptorHelper.getMethodAnnotation(request, CloudRetry.class);

        boolean retry = false;
        Response response = null;
        if (cloudRetry == null) {
            return chain.proceed(request);
        }
        // 先尝试正常请求
        try {
            response = chain.proceed(request);
            if (response.isSuccessful()) { // 成功的话直接返回
                return response;
            }
            // 处理异常做重试判断
        } catch (Exception ex) {
            // A network error (with type "1") sends control to the retry loop; any other exception
            // reaches the client.
            retry = shouldRetryOnNetworkError(cloudRetry, ex);
            // 抛出异常，Client处理
            if (!retry) {
                throw ex;
            }
        }
        if (retry) {
            // 重试都关闭response
            if (response != null) {
                response.close();
            }
            response = retryRequest(cloudRetry, chain, request);
        }
        return response;
    }

}
