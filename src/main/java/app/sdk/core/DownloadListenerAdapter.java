/*
 * Routes storage change events into DownloadManager's pending-task bookkeeping: single-key events
 * go to updateTask and bulk events to updateTasks. Deletes are turned into null values so those
 * keys leave the pending set.
 */
package app.sdk.core;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import download2.DownloadInfo;

public class DownloadListenerAdapter implements TaskDispatcher {

    public final DownloadManager manager;

    public DownloadListenerAdapter(DownloadManager manager) {
        this.manager = manager;
    }

    @Override
    public void insert(String key, DownloadInfo value) {
        DownloadManager.updateTask(this.manager, key, value);
    }

    @Override
    public void updateAll(Map list) {
        DownloadManager.updateTasks(this.manager, list);
    }

    @Override
    public void update(String key, DownloadInfo value) {
        DownloadManager.updateTask(this.manager, key, value);
    }

    @Override
    public void deleteAll(Map list) {
        // Each key is mapped to null, which syncPending treats as removal; HashMap allows the null
        // values. A null or empty list still re-runs the schedule-or-cancel check.
        Map temp = new HashMap();
        if (list != null && !list.isEmpty()) {
            final Set keys = list.keySet();
            for (Object key : keys) {
                temp.put((String) key, null);
            }
        }
        DownloadManager.updateTasks(this.manager, temp);
    }

    @Override
    public void insertAll(Map list) {
        DownloadManager.updateTasks(this.manager, list);
    }

    @Override
    public void delete(String key, DownloadInfo value) {
        DownloadManager.updateTask(this.manager, key, null);
    }
}
