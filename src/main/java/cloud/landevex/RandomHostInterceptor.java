/*
 * Rewrites the scheme, host and port of requests whose method carries CloudRandomHost, keeping the
 * path and query, and passes every request on to the chain. A CLOUD-KIT-USER-ROUTE header selects
 * the host through CalraDexRouteController.getUserRouteHost, unless the URL carries the
 * x-kit-process query parameter. Without the header, or when that parameter is present, a host is
 * picked from the configured download domains.
 */
package cloud.landevex;

import android.text.TextUtils;

import com.heytap.cloudkit.libcommon.netrequest.annotation.CloudRandomHost;

import java.io.IOException;

import app.elvavel.CalraDexRouteController;
import cloud.melberio.CloudAccountManager;
import cloudcontext.CloudAppContext;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import util.HashUtil;
import util.InterceptorHelper;

public class RandomHostInterceptor extends AbstractCloudInterceptor {


    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        if (InterceptorHelper.shouldSkip(this, chain)) {
            return chain.proceed(chain.request());
        }
        Request originalRequest = chain.request();
        Request.Builder newRequest = originalRequest.newBuilder();

        newRequest.a("CLOUD-KIT-MAGIC", CalraDexRouteController.getMagic());
        newRequest.a("CLOUD-KIT-UHASH", HashUtil.hash(CloudAccountManager.getInstance().getAccountInfo().getUid()));

        CloudRandomHost randomHost = (CloudRandomHost) InterceptorHelper.getMethodAnnotation(originalRequest, CloudRandomHost.class);
        if (randomHost != null) {
            HttpUrl originalHost = originalRequest.url();
            final String RESET_ROUTE_KEY = "x-kit-process";
            final String userRoute = originalRequest.header("CLOUD-KIT-USER-ROUTE");
            final String resetValue = originalHost.queryParameter(RESET_ROUTE_KEY);

            HttpUrl newBaseUrl = null;
            // Example: a request with a route header and no x-kit-process uses the route host; the
            // same request with x-kit-process=1 falls through to the download domains.
            if (TextUtils.isEmpty(resetValue) && !TextUtils.isEmpty(userRoute)) {
                newBaseUrl = HttpUrl.parse(CalraDexRouteController.getUserRouteHost(userRoute));
            } else if (CloudAppContext.getDomainConfig() != null) {
                String downLoadHost = CalraDexRouteController.getRandomHost(CloudAppContext.getDomainConfig().ioDownloadDomains);
                // An empty pick leaves newBaseUrl null, and HttpUrl.parse also returns null for an
                // unparsable string; either way the original URL is kept below.
                newBaseUrl = !TextUtils.isEmpty(downLoadHost) ? HttpUrl.parse(downLoadHost) : null;
            }

            if (newBaseUrl != null) {
                // Only scheme, host and port come from the chosen base; path and query, including
                // x-kit-process, stay as in the original URL. port() gives the scheme default, for
                // example 443 for https, when the base names none.
                HttpUrl newUrl = originalHost.newBuilder()
                        .scheme(newBaseUrl.scheme()) // 协议
                        .host(newBaseUrl.host()) // 域名
                        .port(newBaseUrl.port()) // 端口
                        .build();
                newRequest = newRequest.url(newUrl);
            } else {
                newRequest = newRequest.url(originalHost);
            }
        }

        return chain.proceed(newRequest.build());
    }

}
