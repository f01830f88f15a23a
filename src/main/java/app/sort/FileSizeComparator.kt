/*
 * Ranks recycle-bin entries by recycleDate, newer first, except when both are selected, where the
 * inherited collator order of display names applies; a selected entry on only one side counts as
 * date 0. The nested factory returns the companion's single instance.
 */
package app.sort

import app.base.BaseFileBean
import data.RecycleFileWrapper

/**
 * 回收站文件比较：两个都 isSelected 时按名字比较，
 * 否则按回收时间比较，时间大的排在前面
 */
class FileSizeComparator : ChineseFileComparator() {


    override fun compareFileInfo(fileOne: RecycleFileWrapper, fileTwo: RecycleFileWrapper, isAsc: Boolean): Int {
        return if (fileOne.isSelected && fileTwo.isSelected) {
            super.compareFileInfo(fileOne, fileTwo, isAsc)
        } else {
            // recycle date.
            val result = (if (!fileOne.isSelected) fileOne.recycleDate else 0L) - (if (!fileTwo.isSelected) fileTwo.recycleDate else 0L)
            // Example: dates 200 and 100 give 100, so the result is -1 and the newer entry leads.
            if (result < 0) {
                1
            } else if (result > 0) {
                -1
            } else 0
        }
    }

    companion object {
        val factory3 = SizeComparatorFactory()
        val instance4 = FileSizeComparator()
    }

    class SizeComparatorFactory {
        fun getSizeComparator(isAsc: Boolean): Comparator<BaseFileBean> {
            return getInstance().genRecycleFileComparator(isAsc) as Comparator<BaseFileBean>
        }

        fun getInstance(): FileSizeComparator {
            return instance4
        }
    }
}
