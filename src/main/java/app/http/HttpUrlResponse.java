package app.http;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * The response of an open HttpURLConnection; closing it disconnects the connection.
 */
public class HttpUrlResponse implements HttpResponse {
    private final HttpURLConnection connection;

    public HttpUrlResponse(HttpURLConnection connection) {
        this.connection = connection;
    }

    @Override
    public String getContentType() {
        return connection.getContentType();
    }

    @Override
    public String getStatusMessage() {
        try {
            return connection.getResponseMessage();
        } catch (IOException e) {
            return e.toString();
        }
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return connection.getInputStream();
    }

    @Override
    public boolean isSuccessful() {
        try {
            int code = connection.getResponseCode();
            return code >= 200 && code < 300;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void close() {
        connection.disconnect();
    }
}
