/*
 * Compares files by display name with a Chinese-locale Collator, treating runs of ASCII digits as
 * numbers so that "file2" sorts before "file10". compareNatural walks both names with one shared
 * index. Matching digit runs are read with readDigits and ranked by compareNumericStrings, and
 * equal characters are skipped. The first differing non-digit pair is ranked by the collator on
 * that single character. compareFiles uses this natural order, while compareFileInfo for recycle
 * wrappers collates the whole name. A single companion instance backs the factory and the prebuilt
 * comparators.
 */
package app.sort

import app.base.BaseFileBean
import data.RecycleFileWrapper
import java.text.Collator
import java.util.Locale

/**
 * 按文件名比较文件，使用中文排序规则，名字中的数字按数值大小比较
 */
open class ChineseFileComparator : FileComparatorBase() {

    private val collator: Collator = Collator.getInstance(Locale.CHINA)

    /**
     * 简单面向对象设计的工厂比较员
     *
     */
    class ComparatorFactory{
        fun getNameComparator(isAsc: Boolean): Comparator<BaseFileBean> {
            return getInstance().genCategoryComparator(isAsc)
        }

        fun getTimeComparator(isAsc: Boolean): Comparator<BaseFileBean> {
            return getInstance().genRecycleFileComparator(isAsc) as Comparator<BaseFileBean>
        }

        fun getInstance(): ChineseFileComparator {
            return instance
        }

        fun getNameComparatorDesc(): Comparator<BaseFileBean> {
            return nameComparatorDesc
        }

        /**
         * 按排序方向获取类型比较器
         */
        fun getComparatorByOrder(isAsc: Boolean): Comparator<BaseFileBean> {
            return if(isAsc) {
                getInstance().getTypeComparator()
            } else {
                getInstance().getReversedTypeComparator()
            }
        }
    }

    /**
     * 使用中文(Locale.CHINA)排序规则的Collator
     */
    fun getCollator(): Collator {
        return collator
    }

    /**
     * 从指定的起始位置截取连续的数字
     * [startPos]截取字符串的起始位置
     */
    fun readDigits(
        str: String,
        startPos: Int
    ): String {
        // The character at startPos is taken to be a digit already, so scanning starts one past
        // it; "ab123c" from 2 gives "123".
        var pos = startPos + 1
        while (pos < str.length && isDigit(str[pos])) pos++
        return str.substring(startPos, pos)
    }


    /**主要的文件对比方法，具体比较实现分发*/
    override fun compareFiles(fileOne: BaseFileBean, fileTwo: BaseFileBean, isAsc: Boolean): Int {
        // 比较是否为同一个文件，同一个文件返回的等值，否则进下一流程
        if(fileOne === fileTwo)
            return 0
        if(fileOne.displayName != null && fileTwo.displayName != null) {
            val nameOne = fileOne.displayName
            val nameTwo = fileTwo.displayName
            if (nameOne != null && nameTwo != null) {
                return compareNatural(nameOne, nameTwo)
            }
            return collator.compare(fileOne.displayName, fileTwo.displayName)
        }
        // A null name on either side compares equal, leaving the pair's order to the stable sort.
        return 0
    }

    override fun compareFileInfo(fileOne: RecycleFileWrapper, fileTwo: RecycleFileWrapper, isAsc: Boolean): Int {
        // 比较是否为同一个文件，同一个文件返回的等值，否则进下一流程
        if(fileOne === fileTwo)
            return 0
        val valueOne = fileOne.displayName
        val valueTwo = fileTwo.displayName
        // Whole names go to the collator with no digit handling, so "a10" sorts before "a2" here.
        return collator.compare(valueOne, valueTwo)
    }



    /**
     * 测试是否是数字
     */
    fun isDigit(ch: Char): Boolean {
        return ch in '0'..'9'
    }


    /**
     * 比较两个数字字符串的数值大小
     */
    fun compareNumericStrings(
        strOne: String,
        strTwo: String
    ): Int {
        if (strOne == strTwo) return 0

        val s1 = stripLeadingZeros(strOne)
        val s2 = stripLeadingZeros(strTwo)
        // Once the zeros are stripped, the longer run is the larger number and equal lengths go
        // digit by digit: "0042" vs "7" becomes "42" vs "7", lengths 2 and 1, result 1.
        if (s1.length == s2.length) {
            for (i in 0..<s1.length) {
                if (s1[i] != s2[i]) {
                    return s1[i].code - s2[i].code
                }
            }
            // 数值相等时，前导零更多的排在前面
            return strTwo.length - strOne.length
        }
        return s1.length - s2.length
    }



    fun compareNatural(left: String, right: String): Int {
        var i = 0
        while (i < left.length && i < right.length) {
            val leftIsDigit = isDigit(left[i])
            val rightIsDigit: Boolean = isDigit(right[i])

            if (leftIsDigit && rightIsDigit) {
                val leftDigits: String = readDigits(left, i)
                val rightDigits: String = readDigits(right, i)
                val comparison: Int = compareNumericStrings(leftDigits, rightDigits)
                if (comparison != 0) {
                    // the digit runs differ, their numeric order decides
                    return comparison
                } else {
                    // identical digit runs, skip them and go on
                    i += leftDigits.length
                    continue
                }
            } else if (left[i] == right[i]) {
                i++
                continue
            } else {
                // Only the first differing character is collated; the rest of both names is never
                // examined.
                return collator.compare(
                    left.substring(i, i + 1),
                    right.substring(i, i + 1)
                )
            }
        }
        // A name that is a prefix of the other sorts first, e.g. "a1" vs "a1b": the equal runs "1"
        // are skipped, the loop ends and 2 - 3 gives -1.
        if (left.length == right.length) {
            return 0
        } else {
            return left.length - right.length
        }
    }


    /**
     * 去掉字符串的前导零
     */
    fun stripLeadingZeros(strIn: String): String {
        for (i in 0..<strIn.length) {
            if (strIn[i] != '0') {
                return strIn.substring(i, strIn.length)
            }
        }
        // An all-zero run yields "", so "000" vs "0" tie numerically and the leading-zero rule
        // decides.
        return ""
    }

    companion object{
        val factory: ComparatorFactory = ComparatorFactory()
        private val instance = ChineseFileComparator()
        val nameComparator = instance.getTypeComparator()
        val nameComparatorDesc = instance.getReversedTypeComparator()
        val timeComparator = instance.getFolderComparator()
        val timeComparatorDesc = instance.getReversedTypeComparator()
    }

}
