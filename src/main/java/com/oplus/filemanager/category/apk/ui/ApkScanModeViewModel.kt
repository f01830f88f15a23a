/*
 * Keeps the APK scan mode as a lazily created LiveData integer, which toggleApkSwitch flips
 * between 1 and 2 and saves back under the key for the current scenario.
 */
package com.oplus.filemanager.category.apk.ui

import android.content.Context
import androidx.lifecycle.MutableLiveData
import app.base.BaseViewModel
import com.velvatra.common.utils.FileManagerConfig
import com.velvatra.common.utils.StatisticsUtils

/**
 * Manages APK scan mode state and persists preference via FileManagerConfig.
 * Supports normal and picker scenario with different SP keys.
 */
class ApkScanModeViewModel : BaseViewModel() {
    /**
     * Must be set before the first getScanMode or toggle call. The lazy value reads its key only
     * once, while toggleApkSwitch checks this flag again on every save.
     */
    private var isPicker: Boolean = false

    @get:JvmName("scanModeLazy")
    private val scanMode by lazy {
        val key = if (isPicker()) "picker_apk_scan_mode" else "apk_scan_mode"
        val saveValue = FileManagerConfig.getInt(key, 0)
        // A stored 0, which is also the default when nothing is saved, is shown as mode 1.
        MutableLiveData(if (saveValue == 0) 1 else saveValue)
    }

    fun toggleApkSwitch(context: Context) {
        val old = getScanMode().value
        // Any value other than 1, null included, becomes 1 and reports "1"; mode 1 becomes 2 and
        // reports "0".
        if (old == null || old != 1) {
            scanMode.value = 1
            StatisticsUtils.reportMapEvent(context, "apk_switch", mapOf("apk_switch" to "1"))
        } else {
            scanMode.value = 2
            StatisticsUtils.reportMapEvent(context, "apk_switch", mapOf("apk_switch" to "0"))
        }
        scanMode.value?.let {
            FileManagerConfig.putInt(
                if (isPicker) "picker_apk_scan_mode" else "apk_scan_mode",
                it
            )
        }
    }

    fun getScanMode(): MutableLiveData<Int> {
        return scanMode
    }

    fun isPicker(): Boolean {
        return isPicker
    }

    fun setPicker(picker: Boolean) {
        isPicker = picker
    }
}
