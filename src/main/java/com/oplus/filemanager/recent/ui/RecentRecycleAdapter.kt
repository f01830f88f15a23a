/*
 * Base adapter for recent rows, holding the flat row list and the date groups it came from.
 * updateData replaces both together with the selection keys. Item count and ids are derived from
 * getItems2, which holds the same list as dataList. The helper methods locate groups and their
 * files.
 */
package com.oplus.filemanager.recent.ui

import android.content.Context
import app.result.BaseRecentEntity
import app.result.ExpandGroupItemEntity
import app.result.RecentFileEntity
import app.result.RecentGroupEntity
import com.velvatra.common.base.BaseSelectionRecycleAdapter

abstract class RecentRecycleAdapter(context: Context) : BaseSelectionRecycleAdapter(context) {

    companion object {
        /**
         * Shared by every adapter instance because it lives in the companion object.
         */
        var gridSpanCount: Int = 6
    }

    /**
     * Replaced only through updateData, which keeps it and getItems2 pointing at the same list.
     */
    var dataList: MutableList<BaseRecentEntity> = mutableListOf()
        private set

    /**
     * The date groups the rows come from; a row's position is the index of its group here.
     */
    var groupItems: MutableList<ExpandGroupItemEntity> = mutableListOf()
        private set

    var viewMode: Int = 2

    fun getDataItems(): MutableList<BaseRecentEntity> = dataList

    override fun getItemCount(): Int {
        @Suppress("UNCHECKED_CAST")
        val items = getItems2()
        // One extra row follows the items as a footer; an empty list shows no footer and counts 0.
        return if (items.isEmpty()) 0 else items.size + 1
    }

    /**
     * Ids stay stable across refreshes: a file uses its path hash, and a group uses the hash of
     * dateKey and title. A footer row past the items uses a constant.
     */
    override fun getItemId(position: Int): Long {
        @Suppress("UNCHECKED_CAST")
        return if (position < getItems2().size) {
            when (val item = getItems2()[position]) {
                is RecentFileEntity -> item.absolutePath.hashCode().toLong()
                is RecentGroupEntity -> (item.dateKey + "_" + item.displayTitle).hashCode().toLong()
                else -> position.toLong()
            }
        } else {
            // 906 为页脚类型，使用固定 id
            if (getItemViewType(position) == 906) {
                -881247378L
            } else {
                position.toLong()
            }
        }
    }

    fun updateData(
        groupList: List<ExpandGroupItemEntity>,
        recentList: MutableList<BaseRecentEntity>,
        selectKeyList: List<Any?>
    ) {
        this.groupItems = groupList.toMutableList()
        this.dataList = recentList
        setItems2(recentList)
        // Selection keys are assigned after the rows, so they apply to the new list before the
        // refresh.
        items = selectKeyList
        // The groups, the rows and the selection keys all change together, so the whole list
        // is refreshed.
        notifyDataSetChanged()
    }

    /**
     * An unchecked group yields an empty list; otherwise every non-null child is collected in
     * order.
     */
    fun collectGroupItems(
        item: ExpandGroupItemEntity,
        groupItem: RecentGroupEntity,
        endPosition: Int
    ): MutableList<RecentFileEntity> {
        val selectedList = mutableListOf<RecentFileEntity>()
        if (!groupItem.isChecked) return selectedList
        val children = item.getChildren()
        for (i in 0 until children.size) {
            children[i]?.let { selectedList.add(it) }
        }
        return selectedList
    }

    /**
     * Returns -99 when startIndex is past the end, and the index of the next type 900 row when
     * there is one. Otherwise it returns items.size. For example, with 5 items, start 1 and no
     * group in 2..4, it returns 5. A start on the last index never enters the loop and returns 0.
     */
    fun findNextGroupIndex(groupItem: RecentGroupEntity?, startIndex: Int): Int {
        @Suppress("UNCHECKED_CAST")
        val items = getItems2()
        if (startIndex >= items.size) return -99
        for (i in startIndex + 1 until items.size) {
            // 900 为分组项类型
            if ((items[i] as? BaseRecentEntity)?.type == 900) return i
            if (i == items.size - 1) return items.size
        }
        return 0
    }
}
