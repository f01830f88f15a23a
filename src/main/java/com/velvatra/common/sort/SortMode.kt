/*
 * Enum of sort popup configurations: each constant pairs a mutable list of sort ids with the array
 * resource that lists its popup labels.
 */
package com.velvatra.common.sort

import androidx.annotation.ArrayRes
import com.velvatra.common.ArrayResourceIds
import app.sort.SortGroups

enum class SortMode(var orderIndexArray: MutableList<Int>,@ArrayRes val displayId : Int) {
    DEFAULT(SortGroups.getDefaultSortIds(), ArrayResourceIds.sort_popup_item_list),
    LOCAL_DOCS(SortGroups.getExtendedSortIds(), ArrayResourceIds.last_open_time_sort_popup_item_list),
    RECYCLE_BIN(SortGroups.getFullSortIds(), ArrayResourceIds.recycle_sort_popup_item_list),
    TENCENT_DOCS(SortGroups.getRecycleSortIds(), ArrayResourceIds.tencent_docs_sort_popup_item_list),
    KINGSOFT_DOCS(SortGroups.getLocalSortIds(), ArrayResourceIds.kingsoft_docs_sort_popup_item_list),
    ALBUM(SortGroups.getKingsoftSortIds(), ArrayResourceIds.album_docs_sort_popup_item_list),
    REMOTE_MAC(SortGroups.getRemoteSortIds(), ArrayResourceIds.remote_mac_sort_popup_item_list);

    /**
     * Maps a popup position to its sort id and throws for an index outside the list.
     */
    fun getSortMode(index: Int): Int{
        return orderIndexArray[index]
    }

    /**
     * Reverse lookup: returns the popup position of a sort id, or -1 when this mode does not offer
     * that id.
     */
    fun indexOf(orderIndex: Int): Int{
        return orderIndexArray.indexOf(orderIndex)
    }
}
