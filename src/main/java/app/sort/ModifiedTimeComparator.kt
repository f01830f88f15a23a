/*
 * Ranks recycle-bin entries by size, larger first, except when both are selected, where the
 * inherited collator order of display names applies; a selected entry on only one side counts as
 * size 0. The nested factory hands out the companion's single instance.
 */
package app.sort

import app.base.BaseFileBean
import data.RecycleFileWrapper

/**
 * 回收站文件比较：两个都 isSelected 时按名字比较，
 * 否则按文件大小比较，大的排在前面
 */
class ModifiedTimeComparator : ChineseFileComparator() {

    override fun compareFileInfo(fileOne: RecycleFileWrapper, fileTwo: RecycleFileWrapper, isAsc: Boolean): Int {
        return if (fileOne.isSelected && fileTwo.isSelected) {
            super.compareFileInfo(fileOne, fileTwo, isAsc)
        } else {
            // file size.
            val result = (if (!fileOne.isSelected) fileOne.size else 0L) - (if (!fileTwo.isSelected) fileTwo.size else 0L)
            if (result < 0) {
                1
            } else if (result > 0) {
                -1
            } else 0
        }
    }

    companion object {
        val factory4 = TimeComparatorFactory()
        val instance5 = ModifiedTimeComparator()

    }

    class TimeComparatorFactory {
        fun getTimeComparator(isAsc: Boolean): Comparator<BaseFileBean> {
            return getInstance().genRecycleFileComparator(isAsc) as Comparator<BaseFileBean>
        }

        fun getInstance(): ModifiedTimeComparator {
            return instance5
        }
    }
}
