/*
 * Turns an HTTP response into a CloudBaseResponse of a caller-given type using Gson. It returns
 * null for a missing response, a non-200 code, a missing body or any parse failure, so callers
 * treat null as "cannot judge". The JSON is taken from the Base64 download header when that header
 * is present; otherwise it is read from the body without consuming it.
 */
package cloud.landevex;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.heytap.cloudkit.libcommon.netrequest.bean.CloudBaseResponse;

import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import app.logging.Logger2;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSource;

public abstract class BaseResponseInterceptor implements Interceptor {

    private static final String TAG = "CloudPreParseInterceptor";

    public Gson gson = new Gson();

    public CloudBaseResponse parseResponse(Request request, Response response, Type type) {
        if (response == null) {
            Logger2.error(TAG, "preParseResponse  null");
            return null;
        }
        if (200 != response.code()) {
            Logger2.error(TAG, "preParseResponse code is error, code:" + response.code());
            return null;
        }
        try {
            String base64Str = response.headers().get("CLOUD-KIT-OOS-DOWNLOAD");
            String jsonStr = null;
            // A non-empty header wins over the body, so synthetic responses built by
            // AbstractCloudInterceptor.buildJsonResponse are parsed from here.
            if (base64Str != null && !TextUtils.isEmpty(base64Str)) {
                jsonStr = new String(Base64.decode(base64Str, Base64.NO_WRAP));
            } else {
                if (response.body() == null) {
                    Logger2.error(TAG, "response.body is null");
                    return null;
                }
                // 先读取到Buffer
                BufferedSource source = response.body().source();
                // Buffers the whole body first; reading a clone of the buffer leaves the original
                // bytes in place, so the next consumer can still read the response.
                source.request(Long.MAX_VALUE);
                Buffer temp = source.buffer();
                Charset charSet = StandardCharsets.UTF_8;
                // 先克隆一个副本，拦截器中不能关闭流
                jsonStr = temp.clone().readString(charSet);
            }
            return gson.fromJson(jsonStr, type);
        } catch (Exception e) {
            Logger2.error(TAG, "preParseResponse exception :" + Log.getStackTraceString(e));
        }
        return null;
    }

}
