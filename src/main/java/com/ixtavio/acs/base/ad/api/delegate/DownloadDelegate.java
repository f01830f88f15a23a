/*
 * Default IDownloadDelegate that passes DownloadRequest objects to a DownloadManager configured in
 * the constructor. The manager is held in a static field, so each new instance replaces the
 * manager that all instances use.
 */
package com.ixtavio.acs.base.ad.api.delegate;

import android.content.Context;

import com.ixtavio.overseas.ad.api.utils.AdLogUtils;

import downloader.DownloadManager;

import download.DownloadConfig;
import download.DownloadListener;
import download.DownloadRequest;

public class DownloadDelegate implements IDownloadDelegate {
    private static final String TAG = "DownloadDelegate";
    private DownloadListener iDownloadListener = null;
    private static volatile DownloadManager mManager = null;

    public DownloadDelegate(final Context context) {
        mManager = new DownloadManager(context);
        DownloadConfig config = new DownloadConfig();
        config.setMaxTaskCount(3);
        config.setThreadCount(5);
        config.setDebugMode(false);
        config.setProgressParams(0.02f, 100, 8192);
        mManager.setConfig(config);
    }

    @Override // com.ixtavio.acs.base.ad.api.delegate.IDownloadDelegate
    public boolean download(DownloadRequest request) {
        try {
            AdLogUtils.d(TAG, "download...");
            mManager.download(request);
            return true;
        } catch (Exception e) {
            AdLogUtils.w(TAG, "download...", e);
            return false;
        }
    }

    @Override // com.ixtavio.acs.base.ad.api.delegate.IDownloadDelegate
    public void setDownloadListener(DownloadListener listener) {
        AdLogUtils.d(TAG, "setDownloadListener..." + listener);
        if (this.iDownloadListener == null) {
            mManager.setListener(listener);
            this.iDownloadListener = listener;
        }
    }

    @Override // com.ixtavio.acs.base.ad.api.delegate.IDownloadDelegate
    public void clearDownloadMatInfo(long id) {
    }
}
