/*
 * Acts only on requests with a CloudSwitchInterceptor annotation while a switch state exists; all
 * other requests pass through. The second entry from p() gives the service name, and the fourth
 * gives the data type through CloudDataType.get. Private data with the switch closed is answered
 * locally with 100006 and its URL is reported. Everything else goes to the server, and a 200
 * response whose parsed body has code 412 is replaced by a local 100006 response.
 */
package cloud.landevex;

import com.google.gson.reflect.TypeToken;
import com.heytap.cloudkit.libcommon.netrequest.annotation.CloudSwitchInterceptor;
import com.heytap.cloudkit.libcommon.netrequest.bean.CloudBaseResponse;
import com.heytap.cloudkit.libsync.service.CloudDataType;

import java.io.IOException;
import java.util.List;

import cloudlog.Logger2;
import fenvenia.NetInterceptReporter;
import cloudswitch.SwitchManager;
import cloudutil.InterceptorHelper;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 检查配置了CloudSwitchInterceptor注解的请求
 * 如果是私有数据且开关关闭，则本地拦截返回
 * 否则先发起请求，然后根据结果判断开关是否关闭，若已关闭，则拦截并返回
 **/
@SuppressWarnings("rawtypes")
public class SwitchCloseInterceptor extends AbstractCloudInterceptor {

    public final CloudBaseResponse buildSwitchCloseResponse(int errCode, String scene) {
        CloudBaseResponse<Object> cloudBaseResponse = new CloudBaseResponse<>();
        cloudBaseResponse.code = errCode;
        cloudBaseResponse.data = null;
        cloudBaseResponse.errmsg = "cloud switch close " + scene + " intercept";
        return cloudBaseResponse;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        CloudSwitchInterceptor annotation = InterceptorHelper.getAnnotation(request, CloudSwitchInterceptor.class);
        if (annotation == null) { // 非 CloudSwitchInterceptor 请求
            return chain.proceed(chain.request());
        } else if (((SwitchManager.getInstance().getSwitchState()) == null)) { // 开关状态为空时不拦截
            return chain.proceed(chain.request());
        }

        String serviceName = null;
        CloudDataType cloudDataType = null;
        List<String> pathSegments = request.url().p();
        // Paths with fewer than four entries leave both values null. Such requests never take the
        // local branch and always go to the server.
        if (pathSegments.size() >= 4) {
            serviceName = pathSegments.get(1);
            cloudDataType = CloudDataType.get(pathSegments.get(3));
        }

        if (cloudDataType == CloudDataType.PRIVATE && SwitchManager.getInstance().isSwitchClosed()) { // 私有数据，则所有接口本地拦截直接返回
            String url = request.url().d();
            Logger2.i("Interceptor.SwitchClose", "local SwitchClose  intercept " + serviceName + " url:" + url);
            CloudBaseResponse cloudBaseResponse = buildSwitchCloseResponse(100006, "local");
            // The same url string that was just logged is passed to NetInterceptReporter.
            NetInterceptReporter.reportInterceptedUrl(url); // 上报被拦截的url
            return buildJsonResponse(request, cloudBaseResponse);
        }
        // 剩下的都请求服务器
        Response response = chain.proceed(chain.request());
        if (200 != response.code()) {
            // 服务器错误不拦截
            return response;
        }

        // 预解析
        CloudBaseResponse cloudBaseResponse = parseResponse(request, response, new TypeToken<CloudBaseResponse<Object>>() {
        }.getType());
        // A body that does not parse leaves the server response as it came.
        if (cloudBaseResponse == null) {
            Logger2.w("Interceptor.SwitchClose", "preParseResponse cloudBaseResponse is null");
            return response;
        }

        if (412 != cloudBaseResponse.code) {
            // 开关未关闭，则不拦截
            return response;
        }

        // 开关已关闭
        Logger2.i("Interceptor.SwitchClose", "server SwitchClose intercept");
        // Only code 412 leads to replacement. The server body is dropped and the local one names
        // the scene, giving "cloud switch close server intercept".
        cloudBaseResponse = buildSwitchCloseResponse(100006, "server");
        // 重新构建 response
        response = buildJsonResponse(request, cloudBaseResponse);
        return response;
    }
}
