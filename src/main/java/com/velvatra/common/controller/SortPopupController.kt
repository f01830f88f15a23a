package com.velvatra.common.controller

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Lifecycle
import app.sort.SortChangeListener
import app.sort.SortPopup
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.ViewUtils2

class SortPopupController(lifecycle: Lifecycle) : BaseLifeController {
    private var popup: SortPopup? = null

    init {
        lifecycle.addObserver(this)
    }

    /**
     * @param sortMode the sort type, -1 leaves it unset
     * @param view click view
     * @param categoryType stored as record_mode
     * @param selectItemListener when click item change change sort type
     * @param saveTypeToSp when click item change save sort type to sp
     * @param saveDescToSp when click item change save is-desc to sp
     * @param fromPickerPage picker page need some different
     */
    fun showPopup(
        mActivity: Activity, sortMode: Int = -1, view: View?,
        categoryType: String, selectItemListener: SortChangeListener,
        saveTypeToSp: Boolean = true, saveDescToSp: Boolean = true,
        fromPickerPage: Boolean = false
    ) {
        val screenSize = ViewUtils2.getScreenSize(mActivity)
        val width = screenSize.x
        val bundle = Bundle()
        // record_mode always holds categoryType. TEMP_SORT_TYPE is written only when sortMode is
        // not -1, so the default leaves it unset.
        bundle.putString("record_mode", categoryType)
        if (sortMode != -1) {
            bundle.putInt("TEMP_SORT_TYPE", sortMode)
        }
        bundle.putInt("default_set", width)
        bundle.putBoolean("save_sort", saveTypeToSp)
        bundle.putBoolean("save_desc", saveDescToSp)
        bundle.putBoolean("from_picker_page", fromPickerPage)

        // The first call builds the popup with this bundle and listener. Later calls reuse it and
        // refresh it through _initData, so any later selectItemListener is not installed.
        if (popup == null) {
            popup = SortPopup(mActivity, bundle).apply {
                setSortListener(selectItemListener)
            }
        } else {
            popup?.initData(bundle)
        }

        if (view != null) {
            // Showing waits until the view's queued work has run. A null view skips showing, but
            // the popup data has already been refreshed.
            view?.post { popup?.showPopup(view) }
        } else {
            FileLogger.warnWithTag(TAG, "anchor is null")
        }
    }

    /**
     * @param anchor click view
     * @param selectItemListener when click item change change sort type
     * @param saveTypeToSp when click item change save sort type to sp
     * @param saveDescToSp when click item change save is-desc to sp
     */
    fun showPopup(
        mActivity: Activity,
        anchor: View?,
        bundle: Bundle, selectItemListener: SortChangeListener,
        saveTypeToSp: Boolean = true, saveDescToSp: Boolean = true
    ) {
        val screenSize = ViewUtils2.getScreenSize(mActivity)
        val width = screenSize.x

        // The caller's bundle is changed in place. default_set, save_sort and save_desc overwrite
        // any values it already holds.
        bundle.putInt("default_set", width)
        bundle.putBoolean("save_sort", saveTypeToSp)
        bundle.putBoolean("save_desc", saveDescToSp)

        // The same reuse rule applies as in the other overload: only the first listener is ever
        // installed.
        if (popup == null) {
            popup = SortPopup(mActivity, bundle).apply {
                setSortListener(selectItemListener)
            }
        } else {
            popup?.initData(bundle)
        }

        if (anchor != null) {
            anchor?.post { popup?.showPopup(anchor) }
        } else {
            FileLogger.warnWithTag(TAG, "anchor is null")
        }
    }

    fun dismiss() {
        popup?.dismissPopup()
    }

    /**
     * Dismisses a visible popup and clears the reference.
     */
    override fun onDestroy() {
        popup?.dismissPopup()
        popup = null
    }

    companion object {
        private const val TAG = "SortPopupController"
    }
}
