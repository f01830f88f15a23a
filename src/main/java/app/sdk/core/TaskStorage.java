/*
 * Keyed store of DownloadInfo with single and bulk writes and lookup by key.
 */
package app.sdk.core;

import java.util.Map;

import download2.DownloadInfo;

public interface TaskStorage {

    public void insert(String key, DownloadInfo value);

    public Map getAll();

    public void putAll(Map list);

    public void update(String key, DownloadInfo value);

    public DownloadInfo get(String key);
}
