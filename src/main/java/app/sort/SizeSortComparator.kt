/*
 * Orders files by size through a shared instance that is both a FileComparatorBase and a plain
 * Comparator, whose compare delegates through compareSize to compareFiles.
 */
package app.sort

import app.base.BaseFileBean
import java.util.Comparator

/**
 * 文件大小排序比较器
 */
open class SizeSortComparator : FileComparatorBase(), Comparator<BaseFileBean> {

    companion object SizeSortCompanion {

        /**
         * asc selects the reversed grouped comparator and false selects the forward one;
         * directories lead in both cases.
         */
        fun getSizeComparator(asc: Boolean): Comparator<BaseFileBean> {
            return if (asc) {
                getInstance().getReversedTypeComparator()
            } else getInstance().getTypeComparator()
        }

        private val instance: SizeSortComparator = SizeSortComparator()

        fun getInstance(): SizeSortComparator = instance

        val defaultComparator: Comparator<BaseFileBean> = getInstance().getReversedTypeComparator()
    }

    open fun compareSize(file: BaseFileBean, t1: BaseFileBean): Int {
        return compareFiles(file, t1, true)
    }

    override fun compare(o1: BaseFileBean, o2: BaseFileBean): Int {
        return compareSize(o1, o2)
    }

    override fun compareFiles(o1: BaseFileBean, o2: BaseFileBean, fromImageLabel: Boolean): Int {
        // The result is the sign of the size difference as -1, 0 or 1; sizes 10 and 30 give -1.
        val lMax = when {
            o1.size - o2.size < 0 -> -1L
            o1.size - o2.size > 0 -> 1L
            else -> 0L
        }
        return lMax.toInt()
    }
}
