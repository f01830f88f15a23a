/*
 * Receives the new collection each time the tracked items change.
 */
package com.oplus.filemanager.preview.core;

import java.util.Collection;

public interface ItemCollector {
    void onItemsChanged(Collection list);
}
