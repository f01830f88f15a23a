// Stand-in for the ad monitor SDK (third-party ad tracking, not rebuilt): a monitor URL is sent as it
// is, through the SDK's own monitor report (placeholders filled, one GET) on a worker thread.
package com.ixtavio.cmn.biz.monitor;

import android.content.Context;

import com.ixtavio.acs.base.ad.api.utils.MonitorReportUtils;

import java.util.Collections;

import kotlin.Unit;

import threading.ThreadUtils;

public final class MonitorManager {
    private static final MonitorManager INSTANCE = new MonitorManager();

    private MonitorManager() {
    }

    public static MonitorManager getInstance() {
        return INSTANCE;
    }

    public String buildMonitorUrl(Context context, String url, MonitorEvent event) {
        return url;
    }

    public void sendMonitor(Context context, String url, MonitorEvent event) {
        ThreadUtils.runOnWorker(() -> {
            MonitorReportUtils.reportMonitor(context, Collections.singletonList(url));
            return Unit.INSTANCE;
        });
    }
}
