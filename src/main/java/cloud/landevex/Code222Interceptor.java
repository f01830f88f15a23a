/*
 * Handles HTTP status 222 by decoding the body as Base64, decrypting it into a key with
 * KeyDecryptor, storing the key in KeyStore and sending the same request once more. Any other
 * status, a null body or an empty decrypt result returns the first response as it is.
 */
package cloud.landevex;

import android.text.TextUtils;
import android.util.Base64;

import app.logging.Logger2;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import util.KeyDecryptor;
import util.KeyStore;

import java.io.IOException;

public class Code222Interceptor implements Interceptor {

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request originRequest = chain.request();
        Response originalResponse = chain.proceed(originRequest);
        if (222 != originalResponse.code()) {
            Logger2.debug("Interceptor.Code222", "not intercept");
            return originalResponse;
        }
        if (originalResponse.body() == null) {
            Logger2.debug("Interceptor.Code222", "Server Code 222 but body null return.");
            return originalResponse;
        }

        String key = KeyDecryptor.decrypt(Base64.decode(originalResponse.body().bytes(), Base64.NO_WRAP));

        if (TextUtils.isEmpty(key)) {
            Logger2.debug("Interceptor.Code222", "decode key failed then return");
            return originalResponse;
        }

        KeyStore.setKey(key);


        Logger2.debug("Interceptor.Code222", "Server Code 222 create newRequest proceed request.");
        // The retry's response is returned directly without a second check for 222, so each call
        // retries at most once.
        return chain.proceed(originRequest.newBuilder().build());
    }
}
