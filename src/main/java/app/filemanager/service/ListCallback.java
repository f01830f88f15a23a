package app.filemanager.service;

import java.util.List;

/**
 * Each method receives the batch of affected items as a raw List.
 */
public interface ListCallback {
    void onLoaded(List items);

    void onRemoved(List items);

    void onUpdated(List items);
}
