/*
 * Owns one ScanPopup per lifecycle, rebuilds its state from a fresh Bundle on every showPopup call
 * and drops the popup when the lifecycle is destroyed.
 */
package com.velvatra.common.controller

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Lifecycle
import app.scan.ScanPopup
import app.scan.ScanPopupListener
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.ViewUtils2

class ScanPopupController(lifecycle: Lifecycle) : BaseLifeController {
    private var popup: ScanPopup? = null

    init {
        lifecycle.addObserver(this)
    }

    fun dismiss() {
        popup?.dismissPopup()
    }

    /**
     * 打开排序弹窗
     */
    fun showPopup(
        mActivity: Activity,
        sortType: Int,
        sortMode: Int,
        anchor: View?,
        itemListener: ScanPopupListener,
        desc: Boolean? = null
    ) {
        // Example: sortType -1, sortMode 2 and desc null give RECORD_SCAN_MODE -1,
        // RECORD_SORT_MODE 2 and TEMP_SORT_TYPE 2, with no TEMP_SCAN_TYPE or TEMP_SORT_DESC. The
        // screen width goes under default_set.
        val screenSize = ViewUtils2.getScreenSize(mActivity)
        val width = screenSize.x
        val bundle = Bundle()
        bundle.putInt("RECORD_SCAN_MODE", sortType)
        bundle.putInt("RECORD_SORT_MODE", sortMode)
        desc?.apply { bundle.putBoolean("TEMP_SORT_DESC", this) }
        if (sortType != -1) {
            bundle.putInt("TEMP_SCAN_TYPE", sortType)
        }
        if (sortMode != -1) {
            bundle.putInt("TEMP_SORT_TYPE", sortMode)
        }
        bundle.putInt("default_set", width)


        // The first call fixes the popup and its listener. Later calls reuse it and ignore their
        // itemListener, while restoreState applies the new bundle every time.
        if (popup == null) {
            popup = ScanPopup(mActivity, bundle).apply {
                setListener(itemListener)
            }
        }

        popup?.restoreState(bundle)
        if (anchor != null) {
            // Toggling is posted to the anchor's queue and reads popup when it runs, so a destroy
            // in between leaves nothing to toggle.
            anchor.post { popup?.togglePopup(anchor) }
        } else {
            FileLogger.warnWithTag(TAG, "anchor is null")
        }
    }

    /**
     * Dismisses a visible popup and clears the reference.
     */
    override fun onDestroy() {
        popup?.dismissPopup()
        popup = null
    }

    companion object {
        private const val TAG = "ScanPopupController"
    }
}
