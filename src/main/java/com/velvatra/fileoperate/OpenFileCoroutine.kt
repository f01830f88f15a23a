/*
 * Opens one file. If the file no longer exists, a short toast is shown and nothing opens.
 * Otherwise a FileActionOpen is built for the activity and file, with a FileOpenObserver attached.
 */
package com.velvatra.fileoperate

import androidx.activity.ComponentActivity
import app.base.BaseFileBean
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.utils.ToastUtils
import com.velvatra.fileoperate.open.FileActionOpen
import com.velvatra.fileoperate.open.FileOpenObserver

class OpenFileCoroutine(private val file: BaseFileBean, private val activity: ComponentActivity?) {
    suspend operator fun invoke() {
        if (!file.checkExists()) {
            ToastUtils.showShortToast(FileManagerStringIds.toast_file_not_exist)
            return
        }
        // A null activity skips opening silently, even though the existence check has passed.
        activity?.let {
            FileActionOpen.Companion.Builder(it, file).build().apply {
                attachObserver(FileOpenObserver(it))
            }
        }
    }
}
