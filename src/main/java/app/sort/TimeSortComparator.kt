/*
 * Orders files by durationCode through a shared instance in the same way as the size comparator:
 * compare goes through compareByTime to compareFiles, and the companion hands out grouped
 * comparators.
 */
package app.sort

import app.base.BaseFileBean
import java.util.Comparator

/**
 * 时间排序比较器
 */
open class TimeSortComparator : FileComparatorBase(), Comparator<BaseFileBean> {

    companion object TimeSortCompanion {

        fun getTimeComparator(asc: Boolean): Comparator<BaseFileBean> {
            // As with sizes, asc maps to the reversed grouped comparator, and rank order is
            // unchanged either way.
            return if (asc) {
                getInstance().getReversedTypeComparator()
            } else {
                getInstance().getTypeComparator()
            }
        }

        private val instance: TimeSortComparator = TimeSortComparator()

        fun getInstance(): TimeSortComparator = instance
    }

    open fun compareByTime(file: BaseFileBean, t1: BaseFileBean): Int {
        return compareFiles(file, t1, true)
    }

    override fun compare(o1: BaseFileBean, o2: BaseFileBean): Int {
        return compareByTime(o1, o2)
    }

    override fun compareFiles(o1: BaseFileBean, o2: BaseFileBean, fromImageLabel: Boolean): Int {
        // Returns only the sign of the durationCode difference; values 5 and 5 give 0.
        val lMax = when {
            o1.durationCode - o2.durationCode < 0 -> -1L
            o1.durationCode - o2.durationCode > 0 -> 1L
            else -> 0L
        }
        return lMax.toInt()
    }
}
