/*
 * Holds the document browse mode as observable state, restoring it lazily from the stored
 * "doc_scan_mode" preference and flipping it between 1 and 2 on each toggle, which also reports an
 * event and saves the new mode.
 */
package com.oplus.filemanager.category.document.ui

import android.content.Context
import androidx.lifecycle.MutableLiveData
import app.base.BaseViewModel
import com.velvatra.common.utils.PreferenceUtils
import com.velvatra.common.utils.SettingsUtils

class DocParentViewModel : BaseViewModel() {
    val browseModeState: MutableLiveData<Int> by lazy {
        val isEnableScan =
            PreferenceUtils.get( "doc_scan_mode", 0)
        // A stored 0 (the default when unset) becomes mode 1; any other stored value, such as 2,
        // is used unchanged.
        MutableLiveData(if (isEnableScan == 0) 1 else isEnableScan)
    }

    fun toggleBrowseMode(context: Context) {
        // Any value other than 1, including null, switches to 1.
        if (browseModeState.value == 1) {
            browseModeState.value = 2
            SettingsUtils.reportEvent(
                context,
                "doc_switch",
                mapOf(Pair("doc_switch", "0"))
            )
        } else {
            browseModeState.value = 1
            SettingsUtils.reportEvent(
                context,
                "doc_switch",
                mapOf(Pair("doc_switch", "1"))
            )
        }
        // Saving here lets the next lazy load restore this mode.
        browseModeState.value?.let {
            PreferenceUtils.set("doc_scan_mode", it)
        }
    }

    companion object
}
