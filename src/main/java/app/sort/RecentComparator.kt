/*
 * Orders recent files by a sort mode kept in one companion variable that every instance shares.
 * For two selected files, mode 9 compares dateModified ascending, and any other mode calls the
 * inherited natural name order with the arguments swapped, reversing it. Otherwise size decides
 * ascending, with a selected file counting as 0.
 */
package app.sort

import app.base.BaseFileBean

/**
 * 最近使用的文件的比较器
 *
 */
class RecentComparator : ChineseFileComparator() {


    init {
        // Each construction resets the shared mode to 0, which affects every instance.
        factory5.resetSortOrder()
    }

    override fun compareFiles(fileOne: BaseFileBean, fileTwo: BaseFileBean, isAsc: Boolean): Int {
        return if(fileOne.isSelected && fileTwo.isSelected) {
            if(sortOrder == 9) {
                val result = fileOne.dateModified - fileTwo.dateModified
                if (result < 0) -1
                else if(result > 0) 1
                else 0
            }else super.compareFiles(fileTwo, fileOne, isAsc)
        }else{
            // file size.
            val result = (if(!fileOne.isSelected) fileOne.size else 0L) - (if(!fileTwo.isSelected) fileTwo.size else 0L)
            if (result < 0) -1
            else if(result > 0) 1
            else 0
        }
    }

    class RecentComparatorFactory {
        fun getComparator(isAsc: Boolean): Comparator<BaseFileBean> {
            return if (isAsc) getInstance().getReversedTypeComparator()
            else getInstance().getTypeComparator()
        }

        fun getInstance(): RecentComparator{
            return instance6
        }


        fun resetSortOrder(){
            sortOrder = 0
        }

        fun setSortOrder(sortType: Int) {
            sortOrder = sortType
        }

    }

    companion object {
        val factory5 = RecentComparatorFactory()
        private var sortOrder: Int = 0
        /**
         * Must stay after factory5, since the init block calls factory5 while the companion is
         * still being initialized.
         */
        val instance6 = RecentComparator()
        val recentComparator = instance6.getReversedTypeComparator()

    }

}
