/*
 * Keeps the compress scan mode, which toggles between 1 and 2, and persists it in
 * FileManagerConfig under a picker or non-picker key chosen by isPicker.
 */
package com.velvatra.categorycompress.ui

import android.content.Context
import androidx.lifecycle.MutableLiveData
import app.base.BaseViewModel
import com.velvatra.common.utils.FileManagerConfig
import com.velvatra.common.utils.StatisticsUtils

class ComponentListener : BaseViewModel() {

    var isPicker = false

    /**
     * The key is chosen on first access, and a stored 0 (the default) becomes 1.
     */
    val scanModeLiveData: MutableLiveData<Int> by lazy {
        MutableLiveData(
            FileManagerConfig.getInt(
                if (this.isPicker) "picker_compress_scan_mode"
                else "compress_scan_mode",
                0
            ).let { if (it == 0) 1 else it },
        )
    }


    fun toggleArchivesSwitch(activity: Context) {
        // Any value other than 1 becomes 1 and reports "1". For example, 2 becomes 1, while 1
        // becomes 2 and reports "0".
        if (scanModeLiveData.value != 1) {
            scanModeLiveData.value = 1
            StatisticsUtils.reportMapEvent(activity, "archives_switch", mapOf("archives_switch" to "1"))
        } else {
            scanModeLiveData.value = 2
            StatisticsUtils.reportMapEvent(activity, "archives_switch", mapOf("archives_switch" to "0"))
        }
        // The new mode is saved under the same key the lazy initializer reads.
        scanModeLiveData.value?.let { mode ->
            FileManagerConfig.putInt(
                if (this.isPicker) "picker_compress_scan_mode"
                else "compress_scan_mode",
                mode
            )
        }
    }


}
