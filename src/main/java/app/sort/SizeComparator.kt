/*
 * Orders files by date, oldest first in compareFiles, and lets ChineseFileComparator break exact
 * ties. Two MediaStoreFileWrapper objects are compared by dateAdded, falling back to dateModified
 * when dateAdded is 0. Any other pair, including a mixed one, is compared by dateModified alone. A
 * single shared INSTANCE backs getInstance, COMPARATOR and getComparator.
 */
package app.sort

import app.base.BaseFileBean
import data.MediaStoreFileWrapper
import java.util.Comparator

/**
 * 文件时间比较器
 * 继承自FileComparatorBase，按添加时间（为0时使用修改时间）和修改时间排序，时间相同时交由ChineseFileComparator比较
 */
open class SizeComparator : FileComparatorBase(), Comparator<BaseFileBean> {

    /**
     * 比较两个文件对象
     * @param o1 第一个文件对象
     * @param o2 第二个文件对象
     * @return 比较结果整数值
     */
    override fun compare(o1: BaseFileBean, o2: BaseFileBean): Int {
        return compareFileOrder(o1, o2)
    }

    /**
     * 比较两个文件对象的顺序
     * @param o1 第一个比较对象
     * @param o2 第二个比较对象
     * @return 比较结果整数值
     */
    override fun compareFiles(o1: BaseFileBean, o2: BaseFileBean, typeFirst: Boolean): Int {
        var date = o1.dateModified
        var dateToSubtract = o2.dateModified

        if (o1 is MediaStoreFileWrapper && o2 is MediaStoreFileWrapper) {
            date = if (o1.dateAdded != 0L) o1.dateAdded else o1.dateModified
            dateToSubtract = if (o2.dateAdded != 0L) o2.dateAdded else o2.dateModified
        }

        // Example: dateAdded of 100 against 100 ties, and then dateModified of 50 against 70
        // returns -1; a primary difference of 10 returns 1 at once.
        val baseResult = date - dateToSubtract
        if (baseResult >= 0) {
            if (baseResult > 0) return 1

            val diffResult = o1.dateModified - o2.dateModified
            if (diffResult == 0L) {
                // Reached only when both the primary date and dateModified are equal.
                val comparator = ChineseFileComparator.factory.getInstance()
                return comparator.compareFiles(o1, o2, typeFirst)
            } else if (diffResult > 0) {
                return 1
            } else {
                return -1
            }
        } else {
            return -1
        }
    }

    /**
     * 以typeFirst为true比较两个文件对象
     * @param file 第一个文件对象
     * @param t1 第二个文件对象
     * @return 比较结果整数值
     */
    open fun compareFileOrder(file: BaseFileBean, t1: BaseFileBean): Int {
        return compareFiles(file, t1, true)
    }

    /**
     * 伴随对象
     */
    companion object {
        val INSTANCE = SizeComparator()
        /**
         * Built once, when the companion initialises, from INSTANCE.
         */
        val COMPARATOR = INSTANCE.getReversedTypeComparator()
        /**
         * 根据参数获取比较器，isTypeFirst为true时返回reversedTypeComparator
         */
        fun getComparator(isTypeFirst: Boolean): Comparator<BaseFileBean> {
            // isTypeFirst true gives the reversed type comparator, and false gives the plain one.
            return if (isTypeFirst) {
                getInstance().getReversedTypeComparator()
            } else {
                getInstance().getTypeComparator()
            }
        }

        /**
         * 获取单例实例
         * @return SizeComparator实例
         */
        @JvmStatic
        fun getInstance(): SizeComparator {
            return INSTANCE
        }
    }
}
