package com.velvatra.fileoperate

import android.view.MotionEvent
import androidx.activity.ComponentActivity
import androidx.lifecycle.Lifecycle
import app.base.BaseFileBean
import app.base.SelectionViewModel

class PikerFileOperateController(
    lifecycle: Lifecycle,
    private val pickerType: Int,
    selectionViewModel: SelectionViewModel?,
    private val pickerLimit: Int? = null,
) : NormalFileOperateController(lifecycle, pickerType, selectionViewModel, pickerLimit) {

    override fun onFileClick(
        activity: ComponentActivity,
        file: BaseFileBean,
        motionEvent: MotionEvent?,
        list: ArrayList<*>?
    ): Boolean {
        // A click here always opens the file rather than selecting it. Nothing opens when
        // the view model is null.
        viewModel?.launchSafe {
            OpenFileCoroutine(file, activity).invoke()
        }
        // The click always counts as handled.
        return true
    }
}
