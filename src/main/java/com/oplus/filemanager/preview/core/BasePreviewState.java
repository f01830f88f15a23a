/*
 * Keeps one load timestamp for a preview info view. Clearing stamps the current uptime, any
 * visibility change resets it to null, and getLoadTime reports it.
 */
package com.oplus.filemanager.preview.core;

import android.os.SystemClock;

import app.base.BaseFileBean;

import java.util.Collection;

public abstract class BasePreviewState implements PreviewInfoView {
    public Long lastUpdateTime = null;

    public void setLastUpdateTime(Long fromTimeLong) {
        lastUpdateTime = fromTimeLong;
    }

    @Override
    public void clearInfo() {
        // Uptime stops during deep sleep, so this value compares only with other uptime readings.
        setLastUpdateTime(SystemClock.uptimeMillis());
    }

    @Override
    public void setInfoVisible(boolean visible) {
        // Resets for both true and false.
        setLastUpdateTime(null);
    }

    @Override
    public void setFileBean(BaseFileBean fileBean) {
        PreviewInfoView.super.setFileBean(fileBean);
    }

    @Override
    public Long getLoadTime() {
        return lastUpdateTime;
    }

    @Override
    public void onItemsChanged(Collection collection) {
        PreviewInfoView.super.onItemsChanged(collection);
    }
}
