/*
 * Starts URI and stats transfers whose results arrive asynchronously through UriCallback or
 * StatsCallback.
 */
package app.filemanager.service;

import android.net.Uri;

public interface TransferService {
    void transferUri(String item, String target, Uri data, String mimeType, int action, int category, UriCallback callback);

    void transferStats(String path, String files, int indicator, int size, StatsCallback callback);
}
