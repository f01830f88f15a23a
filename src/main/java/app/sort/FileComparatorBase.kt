/*
 * Base for the file sort comparators: subclasses supply compareFiles, and the factory methods here
 * wrap it into Comparator objects that can group entries by rank first. Rank is DIR_RANK for
 * localType 2 and OTHER_RANK otherwise, so the grouped comparators place rank-1 entries before
 * rank-2 entries whatever the direction. The fromImageLabel argument passed to compareFiles is
 * true on ascending paths and false on reversed ones.
 */
package app.sort

import app.base.BaseFileBean
import data.RecycleFileWrapper
import java.util.Comparator

/**
 * 文件比较器基类，处理文件类型和基础排序逻辑
 */
abstract class FileComparatorBase {
    
    companion object FileComparatorCompanion {
        const val DIR_RANK: Int = 1
        const val OTHER_RANK: Int = 2
    }
    
    /**
     * 文件比较方法需要由子类实现
     */
    abstract fun compareFiles(o1: BaseFileBean, o2: BaseFileBean, fromImageLabel: Boolean): Int
    
    /**
     * 按文件类型获取排序等级
     */
    fun getRank(c: BaseFileBean): Int {
        return if (c.localType == 2) DIR_RANK else OTHER_RANK
    }
    
    /**
     * 获取类型排序器，目录在前，子类可以覆盖以定制排序操作
     */
    open fun getTypeComparator(): Comparator<BaseFileBean> {
        return Comparator { o1, o2 -> 
            val r1 = getRank(o1)
            val r2 = getRank(o2)
            if (r1 == r2) {
                return@Comparator compareFiles(o1, o2, true)
            } else {
                // Ranks are 1 or 2, so the difference is -1 or 1, and the reversed variant below
                // does not flip it.
                return@Comparator r1 - r2
            }
        }
    }

    /**
     * 升序或降序排序器
     */
    fun genCategoryComparator(asc: Boolean = true): Comparator<BaseFileBean> {
        return Comparator { o1, o2 ->
            if (asc) {
                // No rank grouping here; descending order swaps the arguments rather than negating
                // the result.
                compareFiles(o1, o2, true)
            } else {
                compareFiles(o2, o1, false)
            }
        }
    }
    
    /**
     * 逆序排序器
     */
    open fun getReversedTypeComparator(): Comparator<BaseFileBean> {
        return Comparator { o1, o2 ->
            val r1 = getRank(o1)
            val r2 = getRank(o2)
            if (r1 == r2) {
                return@Comparator compareFiles(o2, o1, false)
            } else {
                return@Comparator r1 - r2
            }
        }
    }
    
    /**
     * 获取文件夹排序器
     */
    fun getFolderComparator(): Comparator<BaseFileBean> {
        // Computes the ranks inline and cannot be overridden, so a subclass override of
        // getTypeComparator does not change this comparator.
        return Comparator { o1, o2 ->
            val r1 = if (o1.localType == 2) DIR_RANK else OTHER_RANK
            val r2 = if (o2.localType == 2) DIR_RANK else OTHER_RANK
            if (r1 == r2) {
                return@Comparator compareFiles(o1, o2, true)
            } else {
                return@Comparator r1 - r2
            }
        }
    }

    // 回收站专用排序接口
    open fun genRecycleFileComparator(orderByType: Boolean = true): Comparator<RecycleFileWrapper?> {
        return Comparator { o1, o2 ->
            val r1 = if (o1?.localType == 2) DIR_RANK else OTHER_RANK
            val r2 = if (o2?.localType == 2) DIR_RANK else OTHER_RANK
            if (r1 == r2) {
                return@Comparator if (orderByType) compareFileInfo(o1!!, o2!!, true) else compareFileInfo(o2!!, o1!!, false)
            }
            return@Comparator r1 - r2
        }
    }

    /**
     * Returns 0 unless overridden, so the recycle comparator then orders only by rank.
     */
    open fun compareFileInfo(o1: RecycleFileWrapper, o2: RecycleFileWrapper, fromImageLabel: Boolean): Int {
        return 0
    }
}
