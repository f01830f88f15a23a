/*
 * Opens the file named by a deep link's file_path value and then closes itself. An absent or empty
 * value shows a not-exist toast. Paths that PathUtils.isRemoteMacPath accepts go to
 * openRemoteFile. Every other path goes to FileActionOpen, whose observer finishes the activity
 * once the open dialog returns a result or is closed.
 */
package com.oplus.filemanager.apiproxy.services

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.PathUtils
import com.velvatra.common.utils.StatisticsUtils
import com.velvatra.common.utils.ToastUtils
import com.velvatra.fileoperate.open.FileActionOpen
import com.velvatra.fileoperate.open.FileOpenObserver
import com.oplus.filemanager.apiproxy.services.utils.DeeplinkUtils
import data.PathFileWrapper
import app.filebrowser.FileBrowserLauncher
import filecache.FileModifiedCache
import app.filemanager.service.FileOperations

/**
 * 打开文档 Activity
 */
class OpenFileActivity : AppCompatActivity() {
    companion object {
        private const val TAG = "OpenFileActivity"
        /**
         * Request code passed to startFileSelection for the remote file.
         */
        private const val REQUEST_CODE_SPEECH_MINISTRY = 79
        private const val PACKAGE_NAME_SPEECH = "com.heytap.speechassist"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        FileLogger.d(TAG, "onCreate")
        setContentView(ServiceResourceIds.activity_open_file)
        openFromIntent()
    }

    private fun openFromIntent() {
        val intent = intent
        val filePath = DeeplinkUtils.getValueFromDeepLink(intent, "file_path")
        if (filePath.isNullOrEmpty()) {
            FileLogger.e(TAG, "openFile -> filePath is null")
            ToastUtils.showLongToast(FileManagerStringIds.toast_file_not_exist)
            finish()
            return
        }

        if (PathUtils.isRemoteMacPath(filePath)) {
            // 远程文件处理
            openRemoteFile(filePath)
            return
        }

        val fileWrapper = PathFileWrapper(filePath)
        // The activity stays open until an observer callback fires. Both callbacks end in
        // finish(), so the activity closes whether the dialog returns a result or is dismissed.
        FileActionOpen.Companion.Builder(this, fileWrapper).build().attachObserver(object : FileOpenObserver(this@OpenFileActivity) {
            override fun onDialogResult(result: Boolean, obj: Any?) {
                FileLogger.d(TAG, "openFile -> onActionDone result $result")
                finish()
            }

            override fun onDialogClosed() {
                super.onDialogClosed()
                FileLogger.d(TAG, "openFile -> onActionCancelled")
                finish()
            }
        })
    }

    /**
     * Checks the cached value for the path and the connected device ID, then starts file selection
     * for that one file on that device. Each failed check shows the same not-exist toast and
     * finishes.
     */
    private fun openRemoteFile(path: String) {
        val fileSize = FileModifiedCache.getModifiedTime(path)
        FileLogger.d(TAG, "openRemoteFile path:$path size:$fileSize")
        // A negative value from FileModifiedCache stops here; zero and above are passed on as the
        // second half of the path pair.
        if (fileSize < 0L) {
            FileLogger.e(TAG, "openRemoteFile file size is error")
            ToastUtils.showLongToast(FileManagerStringIds.toast_file_not_exist)
            finish()
            return
        }
        // If the FileOperations factory or its settings is absent, orEmpty yields an empty ID,
        // which is handled like a disconnected device.
        val deviceId = Injector.injectFactory<FileOperations>()?.settings?.deviceId.orEmpty()
        if (deviceId.isEmpty()) {
            FileLogger.e(TAG, "openRemoteFile device disconnect")
            ToastUtils.showLongToast(FileManagerStringIds.toast_file_not_exist)
            finish()
            return
        }
        // The selection call takes the SDK form of the path, not the UI form checked above.
        val sdkPath = PathUtils.convertUiPathToSdkPath(path)
        Injector.injectFactory<FileBrowserLauncher>()?.startFileSelection(
            this,
            deviceId,
            arrayListOf(sdkPath to fileSize),
            REQUEST_CODE_SPEECH_MINISTRY
        )
        StatisticsUtils.reportEntryLaunch(this, PACKAGE_NAME_SPEECH, "", "remote_file_download")
        finish()
    }
}
