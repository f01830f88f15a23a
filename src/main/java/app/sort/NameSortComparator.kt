/*
 * Orders files by name-related criteria on top of ChineseFileComparator, through one shared
 * instance. The companion's sortFlags and sortType drive the behaviour; they are shared by all
 * instances and read on every comparison, so changing them also changes comparators already handed
 * out. getNameComparator wraps the instance in the base class's grouped comparators, which keep
 * rank order and reverse only within a rank when asc is false.
 */
package app.sort

import app.base.BaseFileBean
import com.velvatra.common.utils.FileExtensions
import java.util.Comparator
import java.util.Locale

/**
 * 文件名排序比较器
 */
class NameSortComparator : ChineseFileComparator() {

    companion object NameSortCompanion {
        private var sortFlags = 0
        private var sortType = 0

        private val instance: NameSortComparator = NameSortComparator()

        private val comparator: Comparator<BaseFileBean> = instance.getTypeComparator()

        /**
         * 获取名称比较器
         */
        fun getNameComparator(asc: Boolean): Comparator<BaseFileBean> {
            return if (asc) {
                getInstance().getTypeComparator()
            } else {
                getInstance().getReversedTypeComparator()
            }
        }
        
        fun getInstance(): NameSortComparator = instance

        fun setSortFlags(flags: Int) {
            sortFlags = flags
        }
        
        /**
         * 设置排序类型
         */
        fun setSortType(type: Int) {
            sortType = type
        }
        
        /**
         * 重置排序类型
         */
        fun resetSortType() {
            setSortType(0)
        }
    }

    /**
     * Constructing any instance, including the shared one, sets sortType back to 0.
     */
    init {
        resetSortType()
    }

    /**
     * Compares the lowercased results of FileExtensions.getFileExtension, treating null as an
     * empty string, so a null result sorts before any non-empty one.
     */
    fun compareByDisplayName(o1: BaseFileBean, o2: BaseFileBean): Int {
        val locale = Locale.getDefault()
        val str1 = FileExtensions.getFileExtension(o1.displayName)?.lowercase(locale) ?: ""
        val str2 = FileExtensions.getFileExtension(o2.displayName)?.lowercase(locale) ?: ""
        return str1.compareTo(str2)
    }

    override fun compareFiles(file1: BaseFileBean, file2: BaseFileBean, fromImageLabel: Boolean): Int {
        // Checked in this order: sortFlags 16 defers straight to the parent, any other positive
        // value compares extensions first, and zero or a negative value puts selected files ahead
        // of unselected ones.
        if (sortFlags == 16) {
            return super.compareFiles(file1, file2, fromImageLabel)
        } else if (sortFlags > 0) {
            val result = compareByDisplayName(file1, file2)
            return if (result == 0) {
                super.compareFiles(file1, file2, fromImageLabel)
            } else result
        } else if (file1.isSelected != file2.isSelected) {
            return if (file1.isSelected) -1 else 1
        } else if (file1.isSelected && file2.isSelected) {
            if (sortType != 9) {
                return super.compareFiles(file1, file2, fromImageLabel)
            }
            // Among selected files with sortType 9, larger sizes come first: sizes 100 and 50 give
            // 50 - 100 < 0, so the result is -1 and file1 leads.
            val lMax = when {
                file2.size - file1.size < 0 -> -1L
                file2.size - file1.size > 0 -> 1L
                else -> 0L
            }

            return lMax.toInt()
        } else {
            val result = compareByDisplayName(file1, file2)
            return if (result == 0) {
                super.compareFiles(file1, file2, fromImageLabel)
            } else result
        }
    }
}
