package app.loader

import android.view.MotionEvent
import android.view.View
import app.base.BaseFileBean

/**
 * Click and long-click callback of rows that show one file.
 */
interface OnFileActionListener {
    fun onFileAction(view: View?, file: BaseFileBean, event: MotionEvent?, clickAction: Int?)

    fun onItemLongClick(view: View?, file: BaseFileBean, type: Int?)
}
