// Stand-in for the ad SDK's app download engine (an ad service's app download, not rebuilt): it keeps
// its settings and listener and refuses every download, so callers report the download as not started.
package downloader;

import android.content.Context;

import download.DownloadConfig;
import download.DownloadListener;
import download.DownloadRequest;

public class DownloadManager {
    private DownloadConfig config;
    private DownloadListener listener;

    public DownloadManager(Context context) {
    }

    public void setConfig(DownloadConfig config) {
        this.config = config;
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    public void download(DownloadRequest request) {
        throw new IllegalStateException("no ad app download service");
    }
}
