/*
 * In-memory TaskStorage backed by a ConcurrentHashMap, logging each write when DebugLog is
 * enabled.
 */
package app.sdk.core;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import download2.DownloadInfo;
import logging.DebugLog;

public class MapTaskStorage implements TaskStorage {

    /**
     * ConcurrentHashMap rejects null keys and values, so insert, update and putAll must not be
     * given either.
     */
    public Map tasks = new ConcurrentHashMap();

    public MapTaskStorage() {
    }

    @Override
    public void insert(String key, DownloadInfo value) {
        if (DebugLog.isEnabled()) {
            DebugLog.log("oaps_sdk_storage", "insert: key: " + key + " value: " + (value == null ? null : value.toString()));
        }
        tasks.put(key, value);
    }

    @Override
    public Map getAll() {
        // Returns the live map rather than a copy, so callers see later writes and can iterate it
        // without ConcurrentModificationException.
        return tasks;
    }

    @Override
    public void putAll(Map list) {
        // A null or empty list is a no-op; otherwise every entry is logged before the bulk put.
        if (list != null && !list.isEmpty()) {
            if (DebugLog.isEnabled()) {
                Set keys = list.keySet();
                for (Object key : keys) {
                    DownloadInfo entryValue = (DownloadInfo) list.get(key);
                    DebugLog.log("oaps_sdk_storage", "map update: key: " + (String) key + " value: " + (entryValue == null ? null : entryValue.toString()));
                }
            }
            tasks.putAll(list);
        }
    }

    @Override
    public void update(String key, DownloadInfo value) {
        if (DebugLog.isEnabled()) {
            DebugLog.log("oaps_sdk_storage", "update: key: " + key + " value: " + (value == null ? null : value.toString()));
        }
        tasks.put(key, value);
    }

    @Override
    public DownloadInfo get(String key) {
        // Guards the null key, which ConcurrentHashMap.get would reject with a
        // NullPointerException.
        if (key == null) {
            return null;
        }
        return (DownloadInfo) tasks.get(key);
    }
}
