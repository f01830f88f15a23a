/*
 * Keeps a scan mode of 1 or 2 in LiveData, read lazily from preferences and flipped by
 * toggleScanMode, which reports the switch to statistics and saves the new value. The preference
 * key depends on pickerMode and keySuffix, so both must be set before modeState is first read and
 * must stay the same for reads and writes to match.
 */
package com.velvatra.superapp.ui.superapp

import android.content.Context
import androidx.lifecycle.MutableLiveData
import app.base.BaseViewModel
import com.velvatra.common.controller.LoaderController
import com.velvatra.common.utils.PreferencesUtils
import com.velvatra.common.utils.StatisticsUtils

class ScanModeViewModel : BaseViewModel() {
    var keySuffix: String = ""
    var pickerMode: Boolean = false
    var controller: LoaderController? = null

    val modeState: MutableLiveData<Int> by lazy {
        MutableLiveData(readScanMode())
    }

    fun toggleScanMode(context: Context? = null) {
        // Any value other than 1, including null, switches to 1.
        if (modeState.value == 1) {
            modeState.value = 2
            StatisticsUtils.reportMapEvent(
                context, "other_switch",
                mapOf("other_switch" to "0")
            )
        } else {
            modeState.value = 1
            StatisticsUtils.reportMapEvent(
                context, "other_switch",
                mapOf("other_switch" to "1")
            )
        }
        modeState.value?.let {
            PreferencesUtils.put("${if (pickerMode) "picker_super_scan_mode" else "super_scan_mode"}$keySuffix", it)
        }
    }

    fun readScanMode(): Int {
        val value = PreferencesUtils.getInt(key = "${if (pickerMode) "picker_super_scan_mode" else "super_scan_mode"}$keySuffix", default = 0)
        // A missing key reads as the default 0, so a fresh install starts in mode 2.
        return if (value == 0) 2 else value
    }

    override fun onCleared() {
        super.onCleared()
        controller?.destroyAll()
    }
}
