/*
 * Points each non-skipped request at the HTTP address from the FunctionScopeRsp held by
 * CloudSpClient, replacing only the scheme, host and port. When that object or its address is
 * missing, or the replaced URL cannot be parsed, no network call is made. Instead a local 200
 * response is returned whose JSON carries an error code, so callers see the failure through the
 * normal body-parsing path.
 */
package cloud.landevex;

import com.heytap.cloudkit.libcommon.netrequest.bean.CloudBaseResponse;
import com.heytap.cloudkit.libsync.service.FunctionScopeRsp;

import java.io.IOException;

import cloud.calveto.CloudSpClient;
import fenvenia.CloudServiceFactory;
import app.logging.Logger2;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import util.InterceptorHelper;

public class ReplaceHostInterceptor extends AbstractCloudInterceptor {
    
    private static final String TAG = "CloudReplaceHostInterceptor";

    /**
     * Builds an error body with no data and the reason prefixed by "error reason: ";
     * buildJsonResponse then serializes it into both the body and the download header.
     */
    public final CloudBaseResponse buildErrorResponse(int errCode, String errMsg) {
        CloudBaseResponse baseResponse = new CloudBaseResponse();
        baseResponse.code = errCode;
        baseResponse.data = null;
        baseResponse.errmsg = "error reason: " + errMsg;
        return baseResponse;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        if (InterceptorHelper.shouldSkip(this, chain)) {
            return chain.proceed(chain.request());
        }
        Request originalRequest = chain.request();
        Logger2.info(TAG, "originalRequest url:" + originalRequest.url());

        // 修改http层host，使用functionScopeRsp->httpAddr
        FunctionScopeRsp functionScopeRsp = CloudSpClient.getInstance().getFunctionScopeRsp();
        if (functionScopeRsp == null) {
            Logger2.error(TAG, "functionScopeRsp is null");
            return buildJsonResponse(originalRequest, buildErrorResponse(100009, "functionScopeRsp is null"));
        }
        String httpHost = functionScopeRsp.getHttpAddr();
        if (httpHost == null) {
            Logger2.error(TAG, "httpAddr is null");
            return buildJsonResponse(originalRequest, buildErrorResponse(100009, "httpAddr is null"));
        }
        // replaceHost returns a string, which is parsed again below, so only its scheme, host and
        // port are applied to the original URL.
        String newUrl = CloudServiceFactory.replaceHost(originalRequest.url(), httpHost);
        Logger2.info(TAG, "originalRequest url:" + originalRequest.url() + " newUrl:" + newUrl + " httpHost: " + httpHost);
        Request.Builder newRequest = originalRequest.newBuilder();
        // 做一次替换
        HttpUrl originalHost = originalRequest.url();
        HttpUrl newBaseUrl = HttpUrl.parse(newUrl);
        // HttpUrl.parse returns null for a string it cannot parse, for example one without an http
        // or https scheme; this case is answered with error code 100010 instead of an exception.
        if (newBaseUrl == null) {
            Logger2.error(TAG, "newBaseUrl is null");
            return buildJsonResponse(originalRequest, buildErrorResponse(100010, "newBaseUrl is null"));
        }
        HttpUrl newUrl2 = originalHost.newBuilder()
                .scheme(newBaseUrl.scheme()) // 协议
                .host(newBaseUrl.host()) // 域名
                .port(newBaseUrl.port()) // 端口
                .build();
        newRequest = newRequest.url(newUrl2);
        return chain.proceed(newRequest.build());
    }
}
