/*
 * Turns date groups of recent files into the flat row list, file list and key map the view model
 * shows. Each group is first marked as a group row and given its cached expanded state, and
 * addFilesToList then appends its files. A second pass fills in missing file sizes and indexes
 * every file by key. All results are handed to setAllData in one call.
 */
package com.oplus.filemanager.recent.ui

import app.base.BaseFileBean
import app.result.BaseRecentEntity
import app.result.ExpandGroupItemEntity
import app.result.RecentFileEntity
import com.velvatra.common.utils.Logger
import com.oplus.filemanager.recent.utils.GroupDateCache
import java.io.File
import java.util.HashMap

class RecentDataBuildTask(
    private val list: List<ExpandGroupItemEntity>?, 
    private val model: MainRecentViewModel
) {
    suspend operator fun invoke() {
        // A null or empty source clears all three lists but keeps the current scan mode, and
        // returns before any building.
        if (this.list == null || this.list.size <= 0) {
            this.model.setAllData(
                mutableListOf(),
                mutableListOf(),
                mutableListOf(),
                this.model.scanModeState
            )
            return
        }
        val currentList = this.list!!
        val baseRecentEntityList = mutableListOf<BaseRecentEntity>()
        var position = 0
        for (index in 0 until currentList.size) {
            val item = currentList[index]
            // Entries with no group are skipped, but index still counts them, so a group's
            // position is its index in the full source list.
            val groupItem = item.group ?: continue
            // The expanded state comes from the date cache rather than the entity, so expansion
            // survives rebuilds of the list.
            val isExpanded = GroupDateCache.isGroupExpanded(groupItem.dateKey)
            groupItem.isChecked = isExpanded
            // 900 标记分组项
            item.setTypeRaw(900)
            groupItem.setTypeRaw(900)
            groupItem.position = index
            this.model.setItemState(item, index, isExpanded)
            baseRecentEntityList.add(groupItem)
            // position is threaded through each group: addFilesToList returns the position where
            // the next group's files start.
            position = this.model.addFilesToList(
                baseRecentEntityList,
                item,
                groupItem,
                index,
                position
            )
        }
        val mutableList = mutableListOf<RecentFileEntity>()
        val hashMap = HashMap<Int, RecentFileEntity>()
        val expandList = currentList
        for (expandItem in expandList) {
            for (fileEntity in expandItem.getChildren()) {
                // A size of 0 is treated as not yet known and read from disk. lastModified is
                // turned from milliseconds into seconds, e.g. 1700000000123 becomes 1700000000. A
                // failure is only logged, and the entity is still added.
                if (fileEntity.size == 0L) {
                    try {
                        val file = File(fileEntity.absolutePath)
                        fileEntity.size = file.length()
                        fileEntity.lastModified = file.lastModified() / 1000
                    } catch (e: Exception) {
                        Logger.e(
                            "MainRecentViewModel",
                            e.message
                        )
                    }
                }
                mutableList.add(fileEntity)
                // Files with the same key all stay in mutableList, but only the last one stays in
                // the map.
                hashMap[this.model.getItemKey(fileEntity)] = fileEntity
            }
        }
        val mutableList2 = ArrayList<Int>()
        val viewState = model.selectionLiveData.value
        if (viewState != null) {
            val allItems = viewState.fileList
            if (allItems.isNotEmpty()) {
                // Matching ids are collected on the IO dispatcher only when a selection state with
                // a non-empty file list exists; otherwise an empty id list is passed.
                kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
                    collectMatchingIds(model, hashMap, mutableList2, mutableList)
                }
            }
        }
        // The key map is copied into a new HashMap typed for BaseFileBean values.
        this.model.setAllData(
            currentList.toMutableList(),
            baseRecentEntityList,
            mutableList,
            this.model.scanModeState,
            mutableList2,
            HashMap<Int, BaseFileBean>(hashMap)
        )
    }
}
