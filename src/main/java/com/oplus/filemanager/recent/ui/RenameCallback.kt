/*
 * Forwards a rename dialog's result and arg, together with the activity and the captured file
 * list, to model.actionCallback.onRenameDone; dismissal does nothing.
 */
package com.oplus.filemanager.recent.ui

import androidx.activity.ComponentActivity
import app.base.BaseFileBean
import com.velvatra.fileoperate.rename.FileRenameObserver

internal class RenameCallback(
    private val activity: ComponentActivity,
    private val model: MainRecentViewModel,
    private val list: ArrayList<BaseFileBean>,
) : FileRenameObserver(activity) {
    override fun onDialogResult(isPositive: Boolean, arg: Any?) {
        model.actionCallback.onRenameDone(activity, isPositive, arg, list)
    }
    override fun onDismissed() {}
}
