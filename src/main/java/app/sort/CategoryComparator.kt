/*
 * Orders files by the category their extension belongs to, using a map from category name to
 * suffix list. Behaviour depends on sortMode and sortField, which live in the companion and are
 * therefore shared by every instance; the init block resets sortField whenever an instance is
 * created. With sortMode 16, ordering is left to ChineseFileComparator. With any other positive
 * mode, files sort by the position of their category in the map. Otherwise, selected files come
 * first and the rest sort by extension, and ties fall back to ChineseFileComparator.
 */
package app.sort

import app.base.BaseFileBean
import com.velvatra.common.utils.FileTypeUtils
import java.util.Locale

/**
 * 按文件类别（扩展名所属分组）排序的比较器
 */
class CategoryComparator(private val tabTitleSuffixList: Map<String, ArrayList<String>>) : ChineseFileComparator() {

    init {
        clearSortField()
    }

    /**
     * 比较两个文件对象
     * @param file1 第一个文件
     * @param file2 第二个文件
     * @return 如果第一个文件应该排在第二个文件之前，返回负数
     */
    override fun compareFiles(file1: BaseFileBean, file2: BaseFileBean, typeFirst: Boolean): Int {
        if (sortMode == 16) {
            return super.compareFiles(file1, file2, typeFirst)
        }
        // 排序模式大于0时按类别分组的顺序比较
        if (sortMode > 0) {
            val result = compareCategoryIndex(file1, file2)
            if (result == 0) {
                return super.compareFiles(file1, file2, typeFirst)
            }
            return result
        }
        // Mode zero or below: a selected file always precedes an unselected one.
        if (file1.isSelected != file2.isSelected) {
            return if (file1.isSelected) -1 else 1
        }
        if (file1.isSelected && file2.isSelected) {
            if (sortField != 9) {
                return super.compareFiles(file1, file2, typeFirst)
            }
            // With sortField 9, selected files sort newest first: file1 modified at 200 and file2
            // at 100 give diff -100 and return -1.
            val diff = file2.dateModified - file1.dateModified
            if (diff < 0) {
                return -1
            }
            if (diff > 0) {
                return 1
            }
            return 0
        }
        // Neither file is selected: lowercased extensions are compared lexically, so "doc" sorts
        // before "pdf", and a missing extension counts as "".
        val fullCompare = compareNames(file1, file2)
        if (fullCompare == 0) {
            return super.compareFiles(file1, file2, typeFirst)
        }
        return fullCompare
    }

    private fun compareNames(currentFile: BaseFileBean, nextFile: BaseFileBean): Int {
        val locale = Locale.getDefault()
        val currentExtension = FileTypeUtils.getFileExtension(currentFile.displayName)?.lowercase(locale) ?: ""
        val nextExtension = FileTypeUtils.getFileExtension(nextFile.displayName)?.lowercase(locale) ?: ""
        return currentExtension.compareTo(nextExtension)
    }

    /**
     * Only the category position is compared; the name in the Pair is ignored.
     */
    fun compareCategoryIndex(currentFile: BaseFileBean, nextFile: BaseFileBean): Int {
        val categoryCurrent = getCategoryInfo(currentFile)
        val categoryNext = getCategoryInfo(nextFile)
        return categoryCurrent.first.compareTo(categoryNext.first)
    }

    /**
     * Returns the position, in map iteration order, of the first category whose list contains
     * ".ext" exactly, so suffixes must carry the dot and be lowercase. Example: with {"Doc":
     * [".pdf"], "Image": [".jpg"]}, "a.JPG" gives (1, "Image"). A match also writes the category
     * into file.label. An unmatched file gets index 0, the same index as the first category.
     */
    fun getCategoryInfo(file: BaseFileBean): Pair<Int, String> {
        val locale = Locale.getDefault()
        val extension = FileTypeUtils.getFileExtension(file.displayName)?.lowercase(locale) ?: ""
        val normalizedExtension = ".$extension"
        var index = 0
        for ((category, suffixes) in tabTitleSuffixList) {
            for (suffix in suffixes) {
                if (normalizedExtension == suffix) {
                    file.label = category
                    return Pair(index, category)
                }
            }
            index++
        }
        return Pair(0, "")
    }

    companion object {

        private var sortMode = 0
        private var sortField = 0

        /**
         * Cached on the first getComparator call; later calls ignore their map argument and reuse
         * this instance's grouping.
         */
        private var instance: CategoryComparator? = null

        /**
         * reverse true returns getTypeComparator, and false returns getReversedTypeComparator,
         * whether the instance is cached or newly built.
         */
        fun getComparator(tabTitleSuffixList: Map<String, ArrayList<String>>, reverse: Boolean): Comparator<BaseFileBean> {
            return instance?.run {
                if (reverse) getTypeComparator() else getReversedTypeComparator()
            } ?: CategoryComparator(tabTitleSuffixList).also {
                instance = it
            }.let { if (reverse) it.getTypeComparator() else it.getReversedTypeComparator() }
        }

        fun clearSortField() {
            sortField = 0
        }

        fun changeSortMode(mode: Int) {
            updateSortMode(mode)
        }

        fun updateSortMode(newMode: Int) {
            sortMode = newMode
        }

    }
}
