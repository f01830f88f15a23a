/*
 * Moves traffic to a new host when the server signals a host change through a 200 response whose
 * JSON body has code 301 and the host name in data. The host is kept in a static volatile field.
 * From then on, every request passing through has its URL host rewritten before it is sent, and
 * its response is returned without inspection. clearReplacedHost restores normal handling.
 */
package cloud.landevex;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.heytap.cloudkit.libcommon.netrequest.bean.CloudBaseResponse;

import app.logging.Logger2;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

/**
 * 服务端返回301时替换host并重发请求，替换后的host对之后的所有请求生效
 */
public class Code301Interceptor extends BaseResponseInterceptor {
    // 替换的host
    public volatile static String sNewHost;

    public static void setReplacedHost(String newHost) {
        Code301Interceptor.sNewHost = newHost;
    }

    public static void clearReplacedHost() {
        Code301Interceptor.sNewHost = null;
    }

    /**
     * Only the host part of the URL changes; scheme, port, path and query stay as they were.
     */
    public final Request replaceHost(Request orginRequest, String newHost) {
        HttpUrl newUrl = orginRequest.url().newBuilder().host(newHost).build();
        return orginRequest.newBuilder().url(newUrl).build();
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request originRequest = chain.request();

        // 全局处理
        if (!TextUtils.isEmpty(sNewHost)) {
            Logger2.debug("Interceptor.Code301", "sHost_301_ReTurned not null, all request need to replace host:" + sNewHost);
            return chain.proceed(replaceHost(originRequest, sNewHost));
        }

        Response originalResponse = chain.proceed(originRequest);

        // The redirect signal lives in the JSON body of a successful HTTP response, not in the
        // HTTP status.
        if (200 != originalResponse.code()) {
            return originalResponse;
        }
        CloudBaseResponse<Object> response = parseResponse(originRequest, originalResponse, new TypeToken<CloudBaseResponse<Object>>() {
        }.getType());

        // 判断是否接口返回的是host重定向301
        if (response == null || 301 != response.code) {
            return originalResponse;
        }

        // 从响应的data中获取新host
        CloudBaseResponse<String> hostResponse = parseResponse(originRequest, originalResponse, new TypeToken<CloudBaseResponse<String>>() {
        }.getType());
        // A failed parse or null data gives an empty host, which leaves the original response
        // untouched.
        String newHost = hostResponse == null ? "" : hostResponse.data;
        Logger2.debug("Interceptor.Code301", "Server return 301 need to replace host and replay request, newhost is: " + newHost);
        if (TextUtils.isEmpty(newHost)) {
            return originalResponse;
        }
        // The host is stored before the retry, so requests entering from other threads afterwards
        // go straight to the new host.
        setReplacedHost(newHost);
        // 发起新的原请求
        // 手动close 原响应
        Request newReq = replaceHost(originRequest, newHost);
        Response newResponse = chain.proceed(newReq);
        originalResponse.close();
        Logger2.debug("Interceptor.Code301", "send new request after replace hosturl");
        return newResponse;
    }
}
