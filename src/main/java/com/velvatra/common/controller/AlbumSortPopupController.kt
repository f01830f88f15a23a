/*
 * Keeps one lazily created sort popup tied to a lifecycle. initPopup builds the popup once or
 * reuses it, then passes it a bundle with the category type and the screen width. show also
 * attaches the listener. The getters read the popup's selection and fall back to defaults while it
 * is null, and onDestroy drops it.
 */
package com.velvatra.common.controller

import android.app.Activity
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import com.velvatra.common.utils.ViewUtils2
import app.sort.SortChangeListener
import app.sort.SortPopup

class AlbumSortPopupController(lifecycle: Lifecycle) : BaseLifeController {

    companion object {}

    private var popup: SortPopup? = null

    init {
        lifecycle.addObserver(this)
    }

    fun setSortMode(sortMode: Int){
        // Does nothing until initPopup has created the popup, so a mode set earlier is lost.
        popup?.onItemSelected(sortMode)
    }

    fun getSortMode() = popup?.selectedIndex ?: 0

    fun isAscending() = popup?.isDescending ?: true

    /**
     * 显示排序弹窗
     */
    fun show(mActivity: Activity, categoryType: String, selectItemListener: SortChangeListener) {
        initPopup(mActivity, categoryType)
        popup?.setSortListener(selectItemListener)
    }

    fun initPopup(mActivity: Activity, categoryType: String) {
        val size = ViewUtils2.getScreenSize(mActivity)
        val initData = Bundle().apply {
            putString("record_mode", categoryType)
            putInt("default_set", size.x)
        }
        if (popup == null) {
            popup = SortPopup(mActivity)
        }
        popup?.initData(initData)
    }

    override fun onDestroy() {
        popup = null
    }
}
