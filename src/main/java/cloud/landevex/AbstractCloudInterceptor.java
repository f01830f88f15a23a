/*
 * Adds annotation lookups to the response-parsing base class, plus a way to answer a request
 * locally without any network call. Subclasses read the force-allow and not-init flags from the
 * calling method's annotations, and a missing annotation counts as false. They can also build a
 * synthetic 200 response that carries a JSON object twice: as the body, and as Base64 in the
 * download header.
 */
package cloud.landevex;

import android.util.Base64;

import com.heytap.cloudkit.libcommon.netrequest.annotation.CloudForceAllow;
import com.heytap.cloudkit.libcommon.netrequest.annotation.CloudNotInit;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import util.InterceptorHelper;

public abstract class AbstractCloudInterceptor extends BaseResponseInterceptor {

    /**
     * Same header name that BaseResponseInterceptor.parseResponse checks before it falls back to
     * the body.
     */
    public final String oosDownloadHeader = "CLOUD-KIT-OOS-DOWNLOAD";
    public final MediaType jsonMediaType = MediaType.get("application/json; charset=UTF-8");

    public boolean isForceAllowed(Request request) {
        CloudForceAllow forceAllow = (CloudForceAllow) InterceptorHelper.getMethodAnnotation(request, CloudForceAllow.class);
        return forceAllow != null ? forceAllow.value() : false; // 标注是否可以强制请求
    }

    public boolean isNotInit(Request request) {
        CloudNotInit notInit = (CloudNotInit) InterceptorHelper.getMethodAnnotation(request, CloudNotInit.class);
        return notInit != null ? notInit.value() : false;
    }

    /**
     * Base64 uses NO_WRAP so the header value holds no line breaks; parseResponse decodes this
     * header in preference to the body.
     */
    public Response buildJsonResponse(Request request, Object data) {
        String responseStr = gson.toJson(data);
        String base64str = new String(Base64.encode(responseStr.getBytes(), Base64.NO_WRAP));
        ResponseBody responseBody = ResponseBody.create(jsonMediaType, responseStr);
        return new Response.Builder()
                .body(responseBody)
                .request(request)
                .header(oosDownloadHeader, base64str)
                .protocol(Protocol.HTTP_1_1)
                .code(200)
                .message("")
                .build();
    }
}
