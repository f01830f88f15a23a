/*
 * Groups files by the first character of their label or, without one, of the pinyin form of the
 * display name, putting non-letters under a shared other heading.
 */
package app.bridera

import com.velvatra.common.MyApplication
import com.velvatra.common.R
import com.velvatra.common.utils.PinyinUtils
import data.MediaFileWrapper

class NameInitialGroup : FileGroupConverter() {

    private val otherString: String by lazy {
        MyApplication.getAppContext().resources.getString(R.string.doc_sort_other)
    }

    override fun getGroupName(item: MediaFileWrapper): String {
        val name = item.displayName
        return when {
            name.isNullOrEmpty() -> otherString
            else -> {
                val labelFirstLetter = item.label ?: PinyinUtils.getPinyin(name)
                val resultChar = labelFirstLetter.firstOrNull()
                when {
                    resultChar == null -> otherString
                    // isLetter accepts any Unicode letter and case is kept, so labels starting
                    // with r and R form separate groups.
                    resultChar.isLetter() -> resultChar.toString()
                    else -> otherString
                }
            }
        }
    }
}
