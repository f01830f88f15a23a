/*
 * Retries a request once when the server reports an expired token. After the chain returns, the
 * body is parsed. On code 407 the account info is refreshed through CloudAccountManager, and if
 * that yields an AccountInfo the request is sent again with its token and the four CLOUD-KIT-ID
 * headers replaced by the new values. A failed refresh, any other code or an unparsed body returns
 * the first response.
 */
package cloud.landevex;

import com.google.gson.reflect.TypeToken;
import com.heytap.cloudkit.libcommon.netrequest.bean.CloudBaseResponse;

import java.io.IOException;

import cloud.melberio.AccountInfo;
import cloud.melberio.CloudAccountManager;
import cloudlog.Logger2;
import cloudutil.InterceptorHelper;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 当 token 过期时，刷新账号信息后立即重试
 */
public class TokenExpireRetryInterceptor extends AbstractCloudInterceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        if (InterceptorHelper.shouldSkipIntercept(this, chain)) {
            return chain.proceed(chain.request());
        }
        Request request = chain.request();
        Response response = chain.proceed(request);
        CloudBaseResponse cloudBaseResponse = parseResponse(request, response, new TypeToken<CloudBaseResponse<Object>>() {}.getType());
        if (cloudBaseResponse != null && cloudBaseResponse.code == 407) {
            String tag = "CloudTokenExpireRetryInterceptor";
            Logger2.i(tag, "token is expire");
            AccountInfo freshAccountInfo = CloudAccountManager.getInstance().refreshAccountInfo();

            Logger2.i(tag, "refreshToken result:" + (freshAccountInfo != null));
            if (freshAccountInfo != null) {
                // 使用新的账号信息修改 Header 后重试原请求
                Request.Builder builder = request.newBuilder();
                builder.header("CLOUD-KIT-TOKEN", freshAccountInfo.getToken());
                builder.header("CLOUD-KIT-ID-DEVICEID", freshAccountInfo.getDeviceId());
                builder.header("CLOUD-KIT-ID-BRAND", freshAccountInfo.getBrand());
                builder.header("CLOUD-KIT-ID-COUNTRY", freshAccountInfo.getCountry());
                builder.header("CLOUD-KIT-ID-UID", freshAccountInfo.getUserId());
                // The retry's response is returned as it comes, even if it reports 407 again;
                // there is no second refresh.
                return chain.proceed(builder.build());
            }
        }
        return response;
    }
}
