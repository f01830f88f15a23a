/*
 * Keeps the document list's scan mode in LiveData. The value is read once from FileManagerConfig
 * and written back on every toggle, under a separate key for picker use. pickerMode must be set
 * before scanModeData is first read, because the lazy picks its key at that moment.
 */
package com.oplus.filemanager.category.document.ui

import android.content.Context
import androidx.lifecycle.MutableLiveData
import app.base.BaseViewModel
import com.velvatra.common.utils.FileManagerConfig
import com.velvatra.common.utils.TrackingUtils

class ScanModeController : BaseViewModel() {

    companion object {
        private const val KEY_DOC_SCAN_MODE = "doc_scan_mode"
        private const val KEY_PICKER_DOC_SCAN_MODE = "picker_doc_scan_mode"
        private const val VIEW_TABLE_STATUS_SPREAD = 1
        private const val VIEW_TABLE_STATUS_COLLECT = 2
    }

    var pickerMode = false

    private val scanModeLazy = lazy {
        val cacheScanMode = FileManagerConfig.getInt(if (pickerMode) {
            KEY_PICKER_DOC_SCAN_MODE
        } else {
            KEY_DOC_SCAN_MODE
        }, 0)
        // A stored value of 0, which is also the default when nothing is stored, becomes 1
        // (spread).
        MutableLiveData(if (cacheScanMode == 0) 1 else cacheScanMode)
    }
    val scanModeData: MutableLiveData<Int> by scanModeLazy

    fun toggleScanMode(context: Context?){
        // Any value other than spread, null included, switches to spread and reports "1". Spread
        // switches to collect and reports "0".
        if(scanModeData.value != VIEW_TABLE_STATUS_SPREAD){
            scanModeData.value = VIEW_TABLE_STATUS_SPREAD
            TrackingUtils.reportMapEvent(context, "doc_switch", mapOf("doc_switch" to "1"))
        }else{
            scanModeData.value = VIEW_TABLE_STATUS_COLLECT
            TrackingUtils.reportMapEvent(context, "doc_switch", mapOf("doc_switch" to "0"))
        }
        // The new mode is saved under the key that matches the current pickerMode.
        scanModeData.value?.let { FileManagerConfig.putInt(if (pickerMode) {
            KEY_PICKER_DOC_SCAN_MODE
        } else {
            KEY_DOC_SCAN_MODE
        }, it) }
    }

}
