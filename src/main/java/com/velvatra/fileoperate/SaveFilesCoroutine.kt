/*
 * Starts saving the given beans into the target path and keeps the action as the controller's
 * current action, with a CopyActionObserver attached. The activity is cast to LifecycleOwner, so
 * an activity that is not one throws ClassCastException.
 */
package com.velvatra.fileoperate

import android.app.Activity
import androidx.lifecycle.LifecycleOwner
import app.base.BaseFileBean
import com.velvatra.fileoperate.save.FileActionSave
import data.PathFileWrapper

class SaveFilesCoroutine(
    private val controller: NormalFileOperateController,
    private val activity: Activity,
    private val list: ArrayList<BaseFileBean>,
    private val path: String,
) {
    suspend operator fun invoke() {
        // The value stored is whatever attachObserver returns.
        controller.currentAction = FileActionSave(
            activity as LifecycleOwner,
            list,
            PathFileWrapper(path)
        ).attachObserver(
            CopyActionObserver(
                activity
            )
        )
    }
}
