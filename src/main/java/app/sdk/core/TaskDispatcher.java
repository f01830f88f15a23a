/*
 * Receives change events for download tasks keyed by string, as single entries or as maps of key
 * to DownloadInfo.
 */
package app.sdk.core;

import java.util.Map;

import download2.DownloadInfo;

public interface TaskDispatcher {

    public void insert(String key, DownloadInfo value);

    public void updateAll(Map list);

    public void update(String key, DownloadInfo value);

    public void deleteAll(Map list);

    public void insertAll(Map list);

    public void delete(String key, DownloadInfo value);
}
