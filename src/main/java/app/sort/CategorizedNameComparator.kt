/*
 * Orders files by a one-character initial, then by full name. The initial comes from the bean's
 * label, else the first character of the pinyin form of its display name, else "#", and is written
 * back into label so later comparisons reuse it. Two letter initials are ranked by the inherited
 * Chinese collator; when one initial is a letter and the other is not, the letter comes first when
 * ascending and last when descending. Equal initials fall through to the caller's name comparison:
 * natural order for file beans, whole-name collation for recycle wrappers.
 */
package app.sort

import app.base.BaseFileBean
import com.velvatra.common.utils.PinyinUtils
import data.RecycleFileWrapper

/**
 * 按指定文件名的首字母a...z进行分类比较
 *
 */
open class CategorizedNameComparator : ChineseFileComparator() {

    /**
     * 主要的文件对比方法，具体比较实现分发。
     * 先针对首字母判断比较字典顺序大小
     * 然后再主要文件名的比较实现
     */
    private fun compareByInitial(
        fileOne: BaseFileBean,
        fileTwo: BaseFileBean,
        isAsc: Boolean,
        compareNames: (name1: String, name2: String) -> Int
    ): Int {

        // 比较是否为同一个文件，同一个文件返回的等值，否则进下一流程
        if(fileOne === fileTwo)
            return 0
        //文件名为空时视为相等
        val nameOne: String = fileOne.displayName ?: return 0
        // A null name on either side returns equal before any label is written.
        val nameTwo: String = fileTwo.displayName ?: return 0
        //首字母的
        val initialOne: String = fileOne.label ?: PinyinUtils.getPinyin(nameOne).firstOrNull()?.toString() ?: "#"
        val initialTwo: String = fileTwo.label ?: PinyinUtils.getPinyin(nameTwo).firstOrNull()?.toString() ?: "#"
        //保存一下首字母
        fileOne.label = initialOne
        // This changes both beans; once a label is set it wins over the display name on every
        // later comparison.
        fileTwo.label = initialTwo

        //按照首字母的字典顺序排序
        val isNeedSort = initialOne.first().isLetter() xor initialTwo.first().isLetter()
        // Example, ascending: initials "#" and "a" give 1, so the "#" name sorts after the
        // lettered one; with isAsc false the result is -1.
        val comparedInitial = when {
            initialOne.first().isLetter() && initialTwo.first().isLetter() -> getCollator().compare(initialOne, initialTwo)
            isNeedSort -> {
                if (!initialOne.first().isLetter()){
                    if(isAsc) 1 else -1
                }
                else{
                    if(!initialTwo.first().isLetter()){
                        if(isAsc) -1 else 1
                    } else 0
                }
            }
            else -> 0
        }
        if (comparedInitial == 0) {
            // 接着进行文件名进行自然排序
            return compareNames(nameOne, nameTwo)

        }
        return comparedInitial
    }


    /**
     * 具体的文件名字比较，支持自然数比较，按大小
     */
    override fun compareFiles(fileOne: BaseFileBean, fileTwo: BaseFileBean, isAsc: Boolean): Int {
        return compareByInitial(fileOne, fileTwo, isAsc) { name1, name2 ->
            compareNatural(name1, name2)
        }
    }


    /**
     * 文件夹及文件信息比较
     */
    override fun compareFileInfo(fileOne: RecycleFileWrapper, fileTwo: RecycleFileWrapper, isAsc: Boolean): Int {
       return compareByInitial(fileOne, fileTwo, isAsc) { name1, name2 ->
           getCollator().compare(name1, name2)
        }
    }

    companion object {
        private val factory2 = CategorizedComparatorFactory()
        private val instance3 = CategorizedNameComparator()
        val nameComparator2 = instance3.getTypeComparator()
        val nameComparatorDesc2 = instance3.getReversedTypeComparator()
        val timeComparator2 = instance3.getFolderComparator()
        val timeComparatorDesc2 = instance3.getReversedTypeComparator()
    }

    class CategorizedComparatorFactory {
        fun getNameComparator(isAsc: Boolean): Comparator<BaseFileBean> {
            return getInstance().genCategoryComparator(isAsc)
        }

        fun getInstance(): CategorizedNameComparator {
            return instance3
        }


    }

}
