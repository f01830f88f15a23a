/*
 * Keeps only the entries whose time falls in a window that ends at the start of tomorrow and
 * reaches back one, three, seven or thirty days, chosen by the filter item's id. applyFilter
 * computes the window, logs it through printTimeDuration, then tests each entry with
 * matchesTimeRange. That method reads recycleDate for recycle entries and dateModified for other
 * entries, and for a SearchLabelBean it delegates to filterLabelInTimeRange.
 * filterLabelInTimeRange removes out-of-range children from the label in place, so filtering
 * changes the labels passed in.
 */
package com.oplus.filemanager.category.globalsearch.manager.filter

import com.velvatra.common.utils.FileLogger
import app.base.BaseFileBean
import com.oplus.filemanager.category.globalsearch.bean.SearchLabelBean
import data.RecycleFileWrapper
import java.io.File
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * 时间过滤实现
 *
 */
class TimeFilter : FilterStrategy {

    /**
     * 根据筛选项过滤数据列表
     *
     * @param filterItem 筛选项
     * @param dataList 待筛选的数据列表
     * @return 筛选后的数据列表
     */
    override fun applyFilter(filterItem: FilterItem, dataList: List<BaseFileBean>): List<BaseFileBean> {
        // Today's local date at 23:59:59. Calendar.set leaves the millisecond field at its current
        // value, so the rounding below is needed.
        val calendarEndTime = Calendar.getInstance().apply {
            set(get(Calendar.YEAR), get(Calendar.MONTH), get(Calendar.DAY_OF_MONTH), 23, 59, 59)
        }.timeInMillis
        val fileTimeDuration: Long
        // 截止到当天结束（取整到秒后再加一秒）
        val endTime = (calendarEndTime / 1000) * 1000 + 1000

        // Ids 1, 2, 4 and 8 pick windows of 1, 3, 7 and 30 days. Any other id returns the same
        // dataList instance unchanged.
        return when (filterItem.id) {
            1 -> {
                // 一天的毫秒数
                fileTimeDuration = 86400000L
                // On a 24-hour day this is today 00:00:00, so only entries from today pass.
                val startTime = endTime - fileTimeDuration
                printTimeDuration(startTime, endTime)
                dataList.filter { fileBean ->
                    matchesTimeRange(fileBean, startTime, endTime)
                } as MutableList<BaseFileBean>
            }

            2 -> {
                // The window covers today and the two days before it.
                fileTimeDuration = 3 * 86400000L
                val startTime = endTime - fileTimeDuration
                printTimeDuration(startTime, endTime)
                dataList.filter { fileBean ->
                    matchesTimeRange(fileBean, startTime, endTime)
                } as MutableList<BaseFileBean>
            }

            4 -> {
                // The window covers today and the six days before it.
                fileTimeDuration = 7 * 86400000L
                val startTime = endTime - fileTimeDuration
                printTimeDuration(startTime, endTime)
                dataList.filter { fileBean ->
                    matchesTimeRange(fileBean, startTime, endTime)
                } as MutableList<BaseFileBean>
            }

            8 -> {
                // The window covers today and the 29 days before it.
                fileTimeDuration = 30 * 86400000L
                val startTime = endTime - fileTimeDuration
                printTimeDuration(startTime, endTime)
                dataList.filter { fileBean ->
                    matchesTimeRange(fileBean, startTime, endTime)
                } as MutableList<BaseFileBean>
            }

            else -> dataList
        }
    }

    /**
     * 打印筛选的时间段
     *
     * @param startTime 开始时间（毫秒）
     * @param endTime 结束时间（毫秒）
     */
    fun printTimeDuration(startTime: Long, endTime: Long) {
        // A new formatter is made on each call with the default locale and time zone, so the
        // logged bounds are local times.
        val sdf: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        FileLogger.debugWithTag(TAG, "start: ${sdf.format(Date(startTime))}, end: ${sdf.format(Date(endTime))}")
    }

    companion object {
        private const val TAG = "FilterTimeDataHelper"

        /**
         * 判断文件是否在指定时间范围内（startTime <= time < endTime）。
         * 分类标签按其内部文件是否至少有一个落入范围判定。
         */
        fun matchesTimeRange(fileBean: BaseFileBean, startTime: Long, endTime: Long): Boolean {
            // The label case is checked first. `until` makes the end exclusive: a time equal to
            // startTime passes, and a time equal to endTime fails.
            return when (fileBean) {
                is SearchLabelBean -> filterLabelInTimeRange(fileBean, startTime, endTime)
                is RecycleFileWrapper -> fileBean.recycleDate in startTime until endTime
                else -> fileBean.dateModified in startTime until endTime
            }
        }

        fun filterLabelInTimeRange(labelBean: SearchLabelBean, startTime: Long, endTime: Long): Boolean {
            // An explicit iterator lets children be removed during traversal. The children
            // collection must therefore support remove through its iterator.
            labelBean.children.iterator().run {
                while (hasNext()) {
                    val filePathValue = this.next().filePath
                    // The time is read from disk, not from the bean. File.lastModified returns 0
                    // for a missing file, which lies before any window here, so such children are
                    // removed.
                    val fileLastModifiedTime = File(filePathValue).lastModified()
                    if (fileLastModifiedTime !in startTime until endTime) {
                        this.remove()
                    }
                }
            }
            FileLogger.verboseWithTag("FilterTimeDataHelper",
                "filterData checkLabelIsInTimeDuration label = ${labelBean.labelEntity.labelName}, " +
                        "satisfiedCount = ${labelBean.children.size}")
            // Returns true when at least one child survives. A label with no children returns
            // false.
            return labelBean.children.size > 0
        }
    }
}
