/*
 * Keeps the APK browse mode as observable state, read once from the "apk_scan_mode" preference,
 * where a stored 0 becomes 1. Toggling flips the mode between 1 and 2, records the switch state,
 * then saves the new mode.
 */
package com.oplus.filemanager.category.apk.ui

import android.content.Context
import androidx.lifecycle.MutableLiveData
import app.base.BaseViewModel
import com.velvatra.common.utils.PreferenceUtils
import com.velvatra.common.utils.SettingsUtils

class ApkParentViewModel : BaseViewModel() {
    val mBrowseModeState: MutableLiveData<Int> by lazy {
        val cacheMode = PreferenceUtils.getInt(key = "apk_scan_mode", default = 0)
        //默认是开启状态
        MutableLiveData(if (cacheMode == 0) 1 else cacheMode)
    }

    fun toggleApkSwitch(context: Context) {
        val browseMode = mBrowseModeState.value
        // Any mode other than 1, null included, goes to 1 and records "1"; mode 1 goes to 2 and
        // records "0".
        if (browseMode == null || browseMode != 1) {
            mBrowseModeState.value = 1
            SettingsUtils.record(
                context,
                "apk_switch",
                mapOf("apk_switch" to "1")
            )
        } else {
            mBrowseModeState.value = 2
            SettingsUtils.record(
                context,
                "apk_switch",
                mapOf("apk_switch" to "0")
            )
        }
        // Saving the mode here lets the next lazy load start from it.
        mBrowseModeState.value?.let {
            PreferenceUtils.put("apk_scan_mode", it)
        }
    }
}
