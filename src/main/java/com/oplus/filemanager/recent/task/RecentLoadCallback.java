/*
 * Callback contract for recent-file loads: success with list, failure, or invalid result.
 */
package com.oplus.filemanager.recent.task;

import java.util.List;

/**
 * 回调方法
 */
public interface RecentLoadCallback {
    void loadSucc(int generate, List list);

    void loadFail(int generate, Object json);

    void loadInvalid();
}
