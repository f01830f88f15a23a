/*
 * Holds a browse mode of 1 or 2 as LiveData, read from preferences under a key ending in
 * scanModeKey; toggleBrowseMode flips it, mirrors it into the "other_switch" setting and saves it
 * again.
 */
package com.velvatra.superapp.ui.superapp

import android.content.Context
import androidx.lifecycle.MutableLiveData
import app.base.BaseViewModel
import com.velvatra.common.utils.PreferenceUtils
import com.velvatra.common.utils.SettingsUtils
import com.velvatra.common.controller.LoaderController as LoadCallback

class SuperAppParentFragmentViewModel : BaseViewModel() {
    /**
     * The stored mode is read only on the first getBrowseModeState call, so scanModeKey must be
     * set before that call.
     */
    private val browseModeState: Lazy<MutableLiveData<Int>> = lazy {
        MutableLiveData(loadBrowseMode())
    }
    var scanModeKey: String = ""
    var loaderController: LoadCallback? = null

    override fun onCleared() {
        super.onCleared()
        loaderController?.destroyAll()
    }

    fun toggleBrowseMode(context: Context? = null) {
        getBrowseModeState().value.let {
            // Any value other than 1, including null, becomes 1: for example, 2 becomes 1 and
            // "other_switch" is set to "1".
            if (it == 1) {
                getBrowseModeState().value = 2
                SettingsUtils.setValues(context, "other_switch", mapOf("other_switch" to "0"))
            } else {
                getBrowseModeState().value = 1
                SettingsUtils.setValues(context, "other_switch", mapOf("other_switch" to "1"))
            }
            // This writes under the current scanModeKey, which may differ from the key the state
            // was first loaded from.
            getBrowseModeState().value?.let { value ->
                PreferenceUtils.putValue(key = "super_scan_mode$scanModeKey", value = value)
            }
        }
    }

    fun getBrowseModeState(): MutableLiveData<Int> {
        return browseModeState.value
    }

    fun loadBrowseMode(): Int {
        var mode = PreferenceUtils.getInt(key = "super_scan_mode$scanModeKey", default = 0)
        // Nothing stored yet: fall back to mode 2
        if (mode == 0) {
            mode = 2
        }
        return mode
    }

}
