/*
 * Blocks requests when the function scope says cloud use is disabled for the account or the
 * device. The scope is read from CloudSpClient. When it is absent, it is fetched under a lock and
 * cached there, and a failed fetch becomes the request's own result. Once the scope is known, a
 * disabled account gets a local 100007 response and a disabled device a local 100008 response.
 * Otherwise the request proceeds.
 */
package cloud.landevex;

import com.heytap.cloudkit.libcommon.netrequest.bean.CloudBaseResponse;
import com.heytap.cloudkit.libsync.service.FunctionScopeRsp;

import java.io.IOException;

import cloudinit.CloudInitUtil;
import cloudlog.Logger2;
import cloud.calveto.CloudSpClient;
import cloudutil.InterceptorHelper;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 根据 functionScope 来拦截禁用的 api
 */
@SuppressWarnings("rawtypes")
public class RegionStateInterceptor extends AbstractCloudInterceptor {

    /**
     * item names what is denied, for example "this device is not allow to use cloud server".
     */
    public final CloudBaseResponse buildRegionDeniedResponse(int errCode, String item) {
        CloudBaseResponse<Object> cloudBaseResponse = new CloudBaseResponse<>();
        cloudBaseResponse.code = errCode;
        cloudBaseResponse.data = null;
        cloudBaseResponse.errmsg = "this " + item + " is not allow to use cloud server";
        return cloudBaseResponse;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        if (InterceptorHelper.shouldSkipIntercept(this, chain)) {
            return chain.proceed(chain.request());
        }
        Request originalRequest = chain.request();
        Logger2.d("CloudCheckRegionStateInterceptor", "originalRequest url:" + originalRequest.url());

        FunctionScopeRsp functionScopeRsp = CloudSpClient.getInstance().getFunctionScope();
        if (functionScopeRsp == null) {
            // The scope is read again inside the lock, so of several threads arriving together
            // only the first fetches and the rest use its cached result. The lock is on this
            // instance.
            synchronized (this) {
                functionScopeRsp = CloudSpClient.getInstance().getFunctionScope();
                if (functionScopeRsp == null) {
                    CloudBaseResponse<FunctionScopeRsp> rsp = CloudInitUtil.requestFunctionScope();
                    // A non-200 code or null data returns rsp itself as the JSON body. Nothing is
                    // cached in that case, so the next request fetches again.
                    if (rsp.code != 200) {
                        return buildJsonResponse(originalRequest, rsp);
                    }
                    FunctionScopeRsp data = rsp.data;
                    if (data == null) {
                        return buildJsonResponse(originalRequest, rsp);
                    }
                    functionScopeRsp = data;
                    Logger2.d("CloudCheckRegionStateInterceptor", "set functionScopeRsp :" + functionScopeRsp);
                    CloudSpClient.getInstance().setFunctionScope(functionScopeRsp);
                }
            }
        }

        // The account check runs before the device check. When cloud is disabled but neither flag
        // is set, the request still proceeds.
        if (!functionScopeRsp.isCloudEnabled()) {
            if (functionScopeRsp.isCloudRegionStateAccountDisabled()) {
                CloudBaseResponse cloudBaseResponse = buildRegionDeniedResponse(100007, "account");
                Logger2.i("CloudCheckRegionStateInterceptor", cloudBaseResponse.errmsg);
                return buildJsonResponse(originalRequest, cloudBaseResponse);
            } else if (functionScopeRsp.isCloudRegionStateDeviceDisabled()) {
                CloudBaseResponse cloudBaseResponse = buildRegionDeniedResponse(100008, "device");
                Logger2.i("CloudCheckRegionStateInterceptor", cloudBaseResponse.errmsg);
                return buildJsonResponse(originalRequest, cloudBaseResponse);
            }
        }

        Logger2.d("CloudCheckRegionStateInterceptor", "proceed, " + functionScopeRsp);
        return chain.proceed(originalRequest);
    }
}
