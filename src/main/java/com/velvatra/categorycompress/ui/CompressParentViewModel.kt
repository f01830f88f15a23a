/*
 * Keeps the compress browse mode, 1 or 2, in LiveData that is loaded once from preferences. Each
 * toggle flips the mode, saves the matching archives_switch setting and stores the new mode back
 * in preferences.
 */
package com.velvatra.categorycompress.ui

import android.content.Context
import androidx.lifecycle.MutableLiveData
import app.base.BaseViewModel
import com.velvatra.common.utils.PreferenceUtils
import com.velvatra.common.utils.SettingsUtils

class CompressParentViewModel : BaseViewModel() {

    /**
     * Lazy, so the preference is read on first access only and the same LiveData is returned
     * afterward.
     */
    private val browseModeLazy = lazy {
        val browseMode = PreferenceUtils.get("compress_scan_mode", 0)
        // A stored 0 means no mode was saved yet, so fall back to 1
        val mode = if (browseMode == 0) {
            1
        } else {
            browseMode
        }
        MutableLiveData(mode)
    }

    fun getBrowseModeState(): MutableLiveData<Int> {
        return browseModeLazy.value
    }

    fun toggleBrowseMode(context: Context) {
        // Any value other than 1, including null, switches to 1; mode 2 saves "0" and mode 1 saves
        // "1".
        if (getBrowseModeState().value == 1) {
            getBrowseModeState().value = 2
            SettingsUtils.save(context, "archives_switch",
                mapOf("archives_switch" to "0"))
        } else {
            getBrowseModeState().value = 1
            SettingsUtils.save(context, "archives_switch",
                mapOf("archives_switch" to "1"))
        }
        // The value was just set above, so it is non-null here.
        getBrowseModeState().value?.let {
            PreferenceUtils.put("compress_scan_mode", it)
        }
    }
}
