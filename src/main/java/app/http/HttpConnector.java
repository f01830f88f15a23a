/*
 * Opens a URL as an HttpResponse; DefaultHttpConnector sends a GET.
 */
package app.http;

import java.io.IOException;

public interface HttpConnector {

    HttpResponse open(String downloadUrl) throws IOException;
}
