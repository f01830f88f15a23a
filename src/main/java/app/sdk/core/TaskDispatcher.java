package app.sdk.core;

import java.util.Map;

import download2.DownloadInfo;

/**
 * Receives storage change events; DownloadListenerAdapter uses them to keep the download timeouts
 * in step.
 */
public interface TaskDispatcher {

    public void dispatchInsert(String key, DownloadInfo value);

    public void dispatchPutAll(Map list);

    public void dispatchUpdate(String key, DownloadInfo value);

    public void dispatchReset(Map list);

    public void dispatchReplaceAll(Map list);

    public void dispatchRemove(String key, DownloadInfo value);
}
