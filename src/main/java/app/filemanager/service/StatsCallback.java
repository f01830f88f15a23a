package app.filemanager.service;

import bean.ThumbnailInfo;

public interface StatsCallback {
    /**
     * Delivers the ThumbnailInfo requested through TransferService.transferStats.
     */
    void onStatsReady(ThumbnailInfo stat);
}
