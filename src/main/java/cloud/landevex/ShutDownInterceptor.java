/*
 * Answers every request locally with code 100005 while the server config's temporaryShutDown flag
 * is set, and otherwise lets it through. The config is read from CloudAppContext on each request,
 * so a change takes effect on the next call. A null config counts as not shut down.
 */
package cloud.landevex;

import com.heytap.cloudkit.libcommon.netrequest.bean.CloudBaseResponse;
import com.heytap.cloudkit.libcommon.netrequest.bean.CloudServerConfig;

import java.io.IOException;

import cloudcontext.CloudAppContext;
import cloudlog.Logger2;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 服务端配置临时关闭时禁用所有操作
 */
public class ShutDownInterceptor extends AbstractCloudInterceptor {


    public final CloudBaseResponse buildShutDownResponse() {
        CloudBaseResponse<Object> cloudBaseResponse = new CloudBaseResponse<>();
        cloudBaseResponse.code = 100005;
        cloudBaseResponse.data = null;
        cloudBaseResponse.errmsg = "Server cloud config temporary shutdown!!!";
        return cloudBaseResponse;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        CloudServerConfig cloudServerConfig = CloudAppContext.getCloudServerConfig();
        if (cloudServerConfig != null && cloudServerConfig.temporaryShutDown) {
            Logger2.d("Interceptor.shutDown", "intercept!!!");
            return buildJsonResponse(request, buildShutDownResponse());

        }
        // Logs null when no config is loaded, which tells that case apart from an explicit false.
        Logger2.d("Interceptor.shutDown", "not intercept, serer Config:"
                + (cloudServerConfig == null ? null : cloudServerConfig.temporaryShutDown));

        return chain.proceed(request);
    }
}
