/*
 * Reports each given item's switch state to statistics as one source_switch event per item, tagged
 * with its package name; an empty list sends nothing.
 */
package com.oplus.filemanager.main.ui.category

import com.velvatra.common.MyApplication
import com.velvatra.common.utils.FileLog
import com.velvatra.common.utils.StatisticsUtils
import filemanager.category.CategoryItem as SuperAppItem

class SourceSwitchStatusUploader(
    private val items: List<SuperAppItem>,
    private val uploadId: Long
) {
    suspend fun upload() {
        items.forEach { item ->
            FileLog.i(TAG, "do source switch status upload, $uploadId")
            // A fresh map per item keeps values from one event out of the next.
            val map = HashMap<String, String>()
            // The switch state is sent as a string flag, 1 for on and 0 for off.
            map[SOURCE_SWITCH_FIRST_STATUS] = if (item.isSwitchOn) "1" else "0"
            map[SOURCE_SWITCH_NAME] = item.packageName
            StatisticsUtils.onEvent(MyApplication.appContext, EVENT_SOURCE_SWITCH, map)
        }
    }

    companion object {
        private const val TAG = "MainCategoryViewModel"
        private const val SOURCE_SWITCH_FIRST_STATUS = "source_switch_first_status"
        private const val SOURCE_SWITCH_NAME = "source_switch_name"
        private const val EVENT_SOURCE_SWITCH = "source_switch"
    }
}
