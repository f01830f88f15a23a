/*
 * Delivers an int result code with an optional resulting Uri.
 */
package app.filemanager.service;

import android.net.Uri;

public interface UriCallback {
    void onResult(int code, Uri data);
}
