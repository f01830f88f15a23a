/*
 * Stops locally any request that needs a token but lacks one. A request is checked when its fourth
 * entry from p() is "private" (case ignored) or when its CloudCheckToken annotation has value
 * true. A checked request with a non-empty CLOUD-KIT-TOKEN header proceeds. A checked request with
 * an empty or absent header gets a JSON body with code 100003 and no network call is made.
 */
package cloud.landevex;

import android.text.TextUtils;

import com.heytap.cloudkit.libcommon.netrequest.annotation.CloudCheckToken;
import com.heytap.cloudkit.libcommon.netrequest.bean.CloudBaseResponse;

import java.io.IOException;
import java.util.List;

import cloudlog.Logger2;
import cloudutil.InterceptorHelper;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 检查请求头中的 token
 * <p>
 * 当请求有 CloudCheckToken 注解，或 url 中的 owner 为 private 时才检查；
 * token 为空时本地拦截，返回缺少参数的错误
 */
public class CheckTokenInterceptor extends AbstractCloudInterceptor {

    /**
     * letter is the name quoted in the message, for example missing args "CLOUD-KIT-TOKEN", please
     * check and relogin.
     */
    public final CloudBaseResponse buildMissingArgResponse(String letter) {
        CloudBaseResponse<Object> cloudBaseResponse = new CloudBaseResponse<>();
        cloudBaseResponse.code = 100003;
        cloudBaseResponse.data = null;
        cloudBaseResponse.errmsg = "missing args \"" + letter + "\", please check and relogin";
        return cloudBaseResponse;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public Response intercept(Chain chain) throws IOException {

        if (InterceptorHelper.shouldSkipIntercept(this, chain)) {
            return chain.proceed(chain.request());
        }

        Request request = chain.request();
        CloudCheckToken annotation = InterceptorHelper.getAnnotation(request, CloudCheckToken.class);
        List<String> pathSegments = request.url().p();
        String owner = pathSegments.size() >= 4 ? pathSegments.get(3) : "";
        boolean isPrivate = "private".equalsIgnoreCase(owner);
        // An annotation with value false counts the same as having none, so only the path decides.
        boolean isCheckToken = (annotation != null && annotation.value());
        if (!isPrivate && !isCheckToken) {
            Logger2.d("Interceptor.CheckToken", "not intercept  isPrivate:" + isPrivate + ", isCheckToken:" + isCheckToken);
            return chain.proceed(request);
        }
        String token = request.header("CLOUD-KIT-TOKEN");
        if (!TextUtils.isEmpty(token)) {
            Logger2.d("Interceptor.CheckToken", "not intercept  token not empty");
            return chain.proceed(request);
        }
        Logger2.d("Interceptor.CheckToken", "intercept  and return localResponse");
        CloudBaseResponse localResponse = buildMissingArgResponse("CLOUD-KIT-TOKEN");
        Response response = buildJsonResponse(request, localResponse);
        return response;

    }
}
