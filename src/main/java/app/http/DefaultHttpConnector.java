/*
 * Issues a GET request for a URL and returns the live connection wrapped as an HttpResponse.
 */
package app.http;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class DefaultHttpConnector implements HttpConnector {

    @Override
    public HttpResponse open(String url) throws IOException {
        // A URL whose connection is not HTTP makes this cast throw ClassCastException.
        HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
        httpURLConnection.setRequestMethod("GET");
        httpURLConnection.connect();
        return new HttpUrlResponse(httpURLConnection);
    }
}
