/*
 * Relays the end of a cloud upload dialog to the view model's action callback with the host
 * activity and the file list given at construction.
 */
package com.oplus.filemanager.recent.ui

import androidx.activity.ComponentActivity
import app.base.BaseFileBean
import com.velvatra.fileoperate.clouddriver.CloudUploadResultHandler

internal class CloudDriverObserver(
    activity: ComponentActivity,
    private val model: MainRecentViewModel,
    private val list: ArrayList<BaseFileBean>
) : CloudUploadResultHandler(activity) {
    private val hostActivity: ComponentActivity = activity

    override fun onDialogResult(success: Boolean, extra: Any?) {
        // Success and extra are ignored, so the upload-done callback runs for every dialog result.
        model.actionCallback.onUploadCloudDone(hostActivity, list)
    }
}
