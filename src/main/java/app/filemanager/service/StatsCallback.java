package app.filemanager.service;

import app.state.DeviceStats;

public interface StatsCallback {
    /**
     * Delivers the DeviceStats requested through TransferService.transferStats.
     */
    void onStatsReady(DeviceStats stat);
}
