/*
 * Abstract selection backend keyed by K. Subclasses supply batch select and deselect, mode and
 * membership queries, and drag-drop permission. Single-item select and deselect wrap the key in a
 * one-element list and call the batch methods.
 */
package com.oplus.dropdrag;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

@Keep
public abstract class SelectionDelegate<K> {
    abstract public boolean deselectItems(ArrayList<K> keys);

    public final boolean deselectItem(K key) {
        return deselectItems(kotlin.collections.CollectionsKt.arrayListOf(key));
    }

    abstract public boolean selectItems(ArrayList<K> keys);

    public final boolean selectItem(K key) {
        return selectItems(kotlin.collections.CollectionsKt.arrayListOf(key));
    }

    abstract public boolean canDragDrop();

    public final boolean isAnyItemSelected() {
        List<K> selectionList = getSelectionList();
        // Returns false outside select mode even when items are listed, and tolerates a null list.
        return (isInSelectMode() && selectionList != null && !selectionList.isEmpty());
    }

    abstract public List<K> getSelectionList();

    abstract public boolean isInSelectMode();

    abstract public boolean isItemSelected(K key);

    abstract public boolean enterSelectionMode(K key);

    public SelectionTracker.LAYOUT_TYPE getLayoutType() {
        return SelectionTracker.LAYOUT_TYPE.LIST;
    }
}
