/*
 * Response view with content type, status message, body stream and success flag; Closeable, so
 * callers close it.
 */
package app.http;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public interface HttpResponse extends Closeable {

    String getContentType();

    String getStatusMessage();

    InputStream getInputStream() throws IOException;

    boolean isSuccessful();

}
