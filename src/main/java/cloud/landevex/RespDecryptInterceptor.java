/*
 * Decrypts the response body for requests that carry a CloudNeedEncrypt annotation, after the rest
 * of the chain has run. Responses with code 222, with W() false, or with no body are returned
 * untouched. Otherwise the body text is decrypted with AES in CTR mode using the static key and IV
 * from CryptoUtils, and the result is wrapped as a JSON body.
 */
package cloud.landevex;

import android.text.TextUtils;

import com.heytap.cloudkit.libcommon.netrequest.annotation.CloudNeedEncrypt;

import java.io.IOException;

import cloudlog.Logger2;
import cloudutil.CryptoUtils;
import cloudutil.InterceptorHelper;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 解密response的数据
 */
public class RespDecryptInterceptor implements Interceptor {
    public static byte[] aesKey = CryptoUtils.keyBytes;
    public static byte[] aesIv = CryptoUtils.ivBytes;
    public final MediaType jsonMediaType = MediaType.g("application/json; charset=UTF-8");

    public final String cipherTransform = "AES/CTR/NoPadding";

    @SuppressWarnings("ConstantConditions")
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        CloudNeedEncrypt annotation = InterceptorHelper.getAnnotation(request, CloudNeedEncrypt.class);
        if (annotation == null) {
            // 不需要解密
            return response;
        }

        if (222 == response.code()) {
            // do nothing
            return response;
        }

        if (!response.W() || response.body() == null) {
            Logger2.w("Interceptor.RespDecrypt", "response body is null");
            return response;
        }

        // string() reads the body to the end, so both outcomes below have to build a new body.
        // When the decrypted text is empty, the original text is wrapped again instead of
        // returning the spent response.
        String jsonString = response.body().string();
        String decryptedBody = CryptoUtils.decrypt(cipherTransform, jsonString, aesKey, aesIv);
        if (TextUtils.isEmpty(decryptedBody)) {
            Logger2.w("Interceptor.RespDecrypt", "intercept decryptedBody is empty");
            return response.newBuilder().body(ResponseBody.create(jsonMediaType, jsonString)).build();
        }
        ResponseBody responseBody = ResponseBody.create(jsonMediaType, decryptedBody);
        return response.newBuilder().body(responseBody).build();
    }

}
