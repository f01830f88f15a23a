/*
 * Two-step callback: loading code reports that it has started, then passes the raw result list.
 */
package com.oplus.filemanager.cardwidget.recent.controller.loader;

import java.util.List;

public interface RecentCardLoadCallback {
    void onLoadStart();
    void onLoadSuccess(List result);
}
