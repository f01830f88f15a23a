/*
 * Keeps the ids from the current selection that also appear in itemMap, appends them to
 * selectedIds, and passes them with childrenList to addSelectedItems.
 */
package com.oplus.filemanager.recent.ui

import app.result.RecentFileEntity

internal fun collectMatchingIds(
    model: MainRecentViewModel,
    itemMap: HashMap<Int, RecentFileEntity>,
    selectedIds: ArrayList<Int>,
    childrenList: List<RecentFileEntity>,
) {
    // Throws if selectionLiveData holds null.
    val state = model.selectionLiveData.value!!

    for (id in state.selectedItems) {
        if (itemMap.containsKey(id)) {
            selectedIds.add(id)
        }
    }

    model.addSelectedItems(childrenList, selectedIds)
}
