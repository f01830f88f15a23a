/*
 * Gzip-compresses an outgoing request body when the server config enables it and the body is
 * larger than the configured size. Requests with no body or an existing Content-Encoding header
 * are sent unchanged. So are all requests made while the config or its gzip section is missing.
 * The compressed body is produced while it is being written, so its length is not known in
 * advance.
 */
package cloud.landevex;

import com.heytap.cloudkit.libcommon.netrequest.bean.CloudServerConfig;

import cloudcontext.CloudAppContext;
import app.logging.Logger2;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

import java.io.IOException;

/**
 * 请求体超过配置大小时，对请求体进行gzip压缩
 */
public class GzipRequestInterceptor implements Interceptor {
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request originalRequest = chain.request();
        // An existing Content-Encoding header means the body is already encoded, so compressing it
        // again is skipped.
        if (originalRequest.body() == null
                || originalRequest.header("Content-Encoding") != null) {
            Logger2.debug("Interceptor.GzipRequest", "not interceptor!");
            return chain.proceed(originalRequest);
        }

        CloudServerConfig.Gzip gzip =
                CloudAppContext.getCloudServerConfig() == null ?
                        null : CloudAppContext.getCloudServerConfig().gzip;
        if (gzip == null) {
            Logger2.debug("Interceptor.GzipRequest", "not interceptor!  gzip config null");
            return chain.proceed(originalRequest);
        }

        // contentLength() may be -1 for bodies of unknown size, which is not greater than any
        // non-negative threshold, so such bodies are sent uncompressed.
        long bodyLength = originalRequest.body().contentLength();
        if (gzip.enable && bodyLength > gzip.size) {
            Request compressedRequest = originalRequest.newBuilder()
                    .g("Content-Encoding", "gzip")
                    .method(originalRequest.method(), createGzipBody(originalRequest.body()))
                    .build();
            // The logged new size is always -1 because createGzipBody reports no length.
            Logger2.debug("Interceptor.GzipRequest", "compressed, body size from " + bodyLength
                    + " to " + compressedRequest.body().contentLength());
            return chain.proceed(compressedRequest);
        } else {
            Logger2.debug("Interceptor.GzipRequest", "not interceptor!  " + gzip.enable
                    + " ,bodylength: " + bodyLength + " ,serverSize:" + gzip.size);
            return chain.proceed(originalRequest);
        }

    }


    /**
     * 压缩后的长度事先未知，所以返回 -1
     **/
    public final RequestBody createGzipBody(final RequestBody body) {
        return new RequestBody() {
            @Override
            public long contentLength() {
                // -1 tells OkHttp the length is unknown, so the body is sent without a fixed
                // Content-Length header.
                return -1;
            }

            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                BufferedSink gzipSink = Okio.buffer(
                        new GzipSink(sink));
                body.writeTo(gzipSink);
                // Closing flushes the remaining compressed data and writes the gzip trailer;
                // without it the sent body would be incomplete.
                gzipSink.close();
            }
        };
    }

}
