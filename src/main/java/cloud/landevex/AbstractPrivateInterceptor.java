/*
 * Logs requests and always passes them on, never blocking them. Requests that InterceptorHelper
 * says to skip, and requests whose fourth entry from p() is not "private" (case ignored), go
 * straight down the chain. Private requests are logged with their local active and maxCount values
 * and then proceed. Subclasses set the instance maxCount and logTag through the constructor.
 */
package cloud.landevex;

import com.heytap.cloudkit.libcommon.netrequest.bean.CloudServerConfig;

import java.io.IOException;
import java.util.List;

import cloudcontext.CloudAppContext;
import cloudlog.Logger2;
import cloudutil.InterceptorHelper;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Private 类型接口的拦截器基类，目前不拦截，只记录日志后继续请求
 */
public abstract class AbstractPrivateInterceptor extends AbstractCloudInterceptor {
    public static final Object lock = new Object();
    public final int maxCount;
    public final String logTag;

    public AbstractPrivateInterceptor(int maxCount, String logTag) {
        this.maxCount = maxCount;
        this.logTag = logTag;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        if (InterceptorHelper.shouldSkipIntercept(this, chain)) {
            return chain.proceed(chain.request());
        }
        Request request = chain.request();
        List<String> pathSegments = request.url().p();
        // With fewer than four entries the owner is empty, so such URLs count as not private and
        // proceed with the "not intercept" log.
        String owner = pathSegments.size() >= 4 ? pathSegments.get(3) : "";
        boolean isPrivate = "private".equalsIgnoreCase(owner);
        if (!isPrivate) {
            Logger2.d(logTag, "not intercept  isPrivate:" + isPrivate);
            return chain.proceed(request);
        }
        String token = request.header("CLOUD-KIT-TOKEN");
        boolean active = false;
        int maxCount = 0;
        CloudServerConfig serverConfig = CloudAppContext.getCloudServerConfig();
        Logger2.d(logTag, "not intercept config active:" + active + ", maxCount:" + maxCount);
        return chain.proceed(request);
    }

}
