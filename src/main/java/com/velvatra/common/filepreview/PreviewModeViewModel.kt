/*
 * Keeps the preview mode as LiveData: 1 when the bars are shown and 2 when they are hidden. Every
 * change also updates the stored preview setting in PreviewState and the wide layout margin. The
 * first read of modeState computes the start value: 2 if preview is disabled or the screen is
 * small, otherwise 1.
 */
package com.velvatra.common.filepreview

import androidx.lifecycle.MutableLiveData
import app.base.BaseViewModel
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.FileImageSizeUtils
import com.velvatra.common.utils.WindowUtils
import preview3.PreviewState

class PreviewModeViewModel : BaseViewModel() {

    var callback: FilePreviewViewFactory? = null

    var modeData: MutableLiveData<Int>? = null

    private val modeDataLazy = lazy {
        MutableLiveData(
            if (!PreviewState.isPreviewEnabled() || WindowUtils.isSmallScreen(
                    MyApplication.getContext()
                )
            ) 2 else 1
        )
    }

    val modeState: MutableLiveData<Int>
        get() = modeDataLazy.value

    /**
     * Any value other than 1 counts as hidden, so toggling shows the bars.
     */
    fun toggleBars() {
        if (modeState.value == 1) {
            hideBars()
        } else {
            showBars()
        }
    }

    fun hideBars() {
        // setValue on LiveData must be called on the main thread.
        modeState.setValue(2)
        PreviewState.setPreviewEnabled(false)
        FileImageSizeUtils.updateWideLayoutMargin(false)
    }

    fun isBarsShown(): Boolean {
        return modeState.value == 1
    }

    fun showBars() {
        modeState.setValue(1)
        PreviewState.setPreviewEnabled(true)
        FileImageSizeUtils.updateWideLayoutMargin(true)
    }
}
