/*
 * Loads collected privacy records for one category on the IO dispatcher and publishes them through
 * LiveData. Every category gets a count, and device-info categories also get a masked summary
 * string. loadCategory queries CollectPrivacyHelper, derives the count by category kind,
 * deduplicates the contents and passes them to encodeItems.
 */
package app.privacy

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.base.BaseViewModel
import app.privacy2.PrivacyCategory
import app.privacy2.PrivacyEncryptFuncFactory
import com.oplus.filemanager.provider.CollectPrivacyHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 隐私采集页面 VM：按数据类型查询上报内容和条数。
 */
class PrivacyCollectViewModel : BaseViewModel() {

    /**
     * Set with postValue from a background coroutine, so observers receive the value on the main
     * thread.
     */
    val countLiveData = MutableLiveData<Int>()
    val pathLiveData = MutableLiveData<String>()

    /**
     * 用类别对应的掩码函数处理每一项，以 ";" 连接；列表为空时返回 "/"。
     */
    fun encodeItems(category: String, strings: List<String>): String {
        if (strings.isEmpty()) return "/"
        return StringBuilder().apply {
            // Index of the last item, which gets no separator after it, so [a, b] gives
            // mask(a);mask(b).
            val size = strings.size - 1
            val function = PrivacyEncryptFuncFactory.selectMaskFunction(category)
            strings.forEachIndexed { index, value ->
                append(function.apply(value))
                if (index < size) {
                    append(";")
                }
            }
        }.toString()
    }

    fun loadCategory(category: String, dataType: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            val results = CollectPrivacyHelper.queryByCategory(category, dataType)
            val isFileCategory = CollectPrivacyHelper.isFileCategory(category)
            // File categories are checked first, so a category that is also instant uses the
            // first-record value.
            val count = when {
                isFileCategory -> {
                    // 数值存放在首条记录的 content 里，不能用 results.size
                    results?.firstOrNull()?.content?.toIntOrNull() ?: 0
                }

                CollectPrivacyHelper.isInstantCategory(category) -> {
                    // 累计值 = 全部记录 content 数值之和，不能用 results.size
                    results?.sumOf { it.content?.toIntOrNull() ?: 0 } ?: 0
                }

                else -> {
                    results?.size ?: 0
                }
            }
            // All null contents collapse into a single empty string after deduplication.
            val list = results?.distinctBy { it.content }?.map { it.content ?: "" } ?: emptyList()
            if (PrivacyCategory.isDeviceInfoCategory(category)) {
                pathLiveData.postValue(encodeItems(category, list))
            }
            countLiveData.postValue(count)
        }
    }

}
