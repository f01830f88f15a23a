/*
 * Receives lists of DeviceState2 when items are loaded, removed or updated.
 */
package app.filemanager.service;

import java.util.List;

import app.state.DeviceState2;

public interface ListCallback {
    void onLoaded(List<DeviceState2> items);

    void onRemoved(List<DeviceState2> items);

    void onUpdated(List<DeviceState2> items);
}
