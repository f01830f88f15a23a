package net;

import java.io.Closeable;
import java.nio.charset.StandardCharsets;

/** Status, headers and the whole body of one HTTP exchange. */
public final class HttpResponse implements Closeable {
    public final int statusCode;
    public final HttpHeaders headers;
    public final byte[] body;

    public HttpResponse(int statusCode, HttpHeaders headers, byte[] body) {
        this.statusCode = statusCode;
        this.headers = headers;
        this.body = body;
    }

    public boolean isSuccessful() {
        return statusCode >= 200 && statusCode < 300;
    }

    public String bodyString() {
        return body == null ? "" : new String(body, StandardCharsets.UTF_8);
    }

    @Override
    public void close() {
    }

    @Override
    public String toString() {
        return "HttpResponse{statusCode=" + statusCode + ", bytes=" + (body == null ? 0 : body.length) + "}";
    }
}
