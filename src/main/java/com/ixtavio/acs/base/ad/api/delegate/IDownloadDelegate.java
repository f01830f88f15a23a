/*
 * Backend contract that DownloadUtils forwards to: start a download, set a listener, and
 * clearDownloadMatInfo by id.
 */
package com.ixtavio.acs.base.ad.api.delegate;

import download.DownloadListener;
import download.DownloadRequest;

public interface IDownloadDelegate {
    void clearDownloadMatInfo(long id);

    boolean download(DownloadRequest request);

    void setDownloadListener(DownloadListener listener);
}
