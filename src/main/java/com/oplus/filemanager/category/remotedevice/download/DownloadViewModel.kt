/*
 * Drives a screen that downloads files from a remote device. It sends start, pause, continue and
 * cancel requests through RemoteFileDownloadDispatcher or RemoteFileDownloadAction, and turns
 * their callbacks into LiveData for the UI. Results arrive by two routes: the shared
 * resultListener added to the dispatcher, and the observer that startDownload passes to
 * RemoteFileDownloadAction. Both routes write statusLiveData and tipLiveData. The save directory
 * is read from preferences, and the other helpers format sizes, build display paths, compare file
 * names, open files and report statistics.
 */
package com.oplus.filemanager.category.remotedevice.download

import android.app.PendingIntent
import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.base.BaseFileBean
import app.base.BaseViewModel
import app.category.PathConfig
import app.filemanager.service.ChangeListener
import com.velvatra.common.R
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.utils.FileTypeUtils
import com.velvatra.common.utils.OptimizeStatisticsUtil
import com.velvatra.common.utils.PreferenceUtils
import com.velvatra.common.utils.ToastUtils
import com.velvatra.fileoperate.open.FileActionOpen
import com.velvatra.fileoperate.open.FileOpenObserver
import com.oplus.filemanager.category.remotedevice.download.bean.DownloadRemoteFileBean
import com.oplus.filemanager.category.remotedevice.download.service.RemoteFileDownloadDispatcher
import com.oplus.filemanager.category.remotedevice.operate.RemoteFileDownloadAction
import com.oplus.filemanager.category.remotedevice.operate.RemoteFileDownloadObserver
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import remote.download.notify.DownloadNotifyManager
import remotedevice.ModeCodes

class DownloadViewModel : BaseViewModel() {
    /**
     * Only registerListener sets this flag, and nothing resets it, not even onCleared. It gates
     * onStateChanged and onProgress but not onRangeChanged, so the callbacks added by pause,
     * continue or cancel deliver state and progress only after registerListener has run.
     */
    private var registered = false

    /**
     * Read once per instance because of lazy, so a later setSavePath does not change this value
     * for an existing ViewModel. A null preference falls back to the default remote directory.
     */
    val savePath: String by lazy {
        PreferenceUtils.getStringOrDefault(
            key = PREF_KEY_SAVE_PATH, defaultValue = PathConfig.remotePcControlDir
        ) ?: PathConfig.remotePcControlDir
    }

    /**
     * Reading savePath here forces the lazy preference read when the ViewModel is constructed.
     * startDownload uses this LiveData, not savePath, so the UI can change the target by updating
     * it.
     */
    var savePathLiveData = MutableLiveData(savePath)

    /**
     * Holds a pair of a STATE_ constant and a detail number, which is a progress value, a raw
     * state or 1 on error, and starts as idle with 0.
     */
    val statusLiveData = MutableLiveData<Pair<Int, Int>>(STATE_IDLE to 0)

    // 下载提示文本
    val tipLiveData = MutableLiveData<String>()

    /** The path of each file the running task finished (progress status 2). */
    val downloadCompleteFile = MutableLiveData<String?>()

    // 任务状态监听
    private val resultListener = object : ChangeListener {

        override fun onStateChanged(state: Int) {
            if (!registered) return
            // The raw state goes into the second slot, so for example a state of 4 gives the pair
            // (STATE_DOWNLOADING, 4).
            statusLiveData.postValue(STATE_DOWNLOADING to state)
        }

        // 进度更新
        override fun onProgress(
            tip: String?, errCode: Int, statusOrProgress: Float
        ) {
            if (!registered) return
            if (ChangeListener.Companion.isTypeThree(errCode)) {
                // A null tip is posted as an empty string so observers never receive null from
                // this path.
                tipLiveData.postValue(tip ?: "")
            }
            if (ChangeListener.Companion.isTypeTwo(errCode)) {
                downloadCompleteFile.postValue(tip)
            }
        }

        // 服务响应
        override fun onRangeChanged(type: Int, code: Int) {
            FileLogger.debugWithTag(TAG, "onResult $type -> $code")
            // Only type 1, the start-download result, changes status, and every other type is just
            // logged.
            if (type != 1) return
            FileLogger.debugWithTag(TAG, "start download result：$code")
            when {
                // Codes that ModeCodes treats as state mode, plus 1001, end the task with
                // STATE_ERROR and a detail of 1.
                ModeCodes.isStateMode(code) || 1001 == code -> {
                    // 文件数量过多，提示不支持下载
                    if (-2 == code) {
                        // A toast has to run on the main thread, whereas postValue can be called
                        // from any thread.
                        viewModelScope.launch(Dispatchers.Main) {
                            ToastUtils.showShortToast(R.string.not_support_download_too_many_file)
                        }
                    }
                    // Codes that match none of the three branches leave statusLiveData unchanged.
                    statusLiveData.postValue(STATE_ERROR to 1)
                }
                ModeCodes.isSpecialMode(code) -> {
                    // The failure keeps the last detail value, or 0 if there is none, so the UI
                    // can still show how far the task got.
                    statusLiveData.postValue(STATE_FAIL to (statusLiveData.value?.second ?: 0))
                }
                ModeCodes.isSynergyMode(code) -> {
                    statusLiveData.postValue(STATE_DOWNLOADING to (statusLiveData.value?.second ?: 0))
                }
            }
        }
    }

    // 取消下载
    fun cancelDownload(activity: AppCompatActivity, deviceId: String, taskId: Int) {
        FileLogger.debugWithTag(TAG, "cancelDownload $deviceId task:$taskId")
        // The listener is added again on every request, but registered is not set here.
        RemoteFileDownloadDispatcher.addCallback(resultListener)  // 注册监听器
        RemoteFileDownloadDispatcher.startServiceSafely(
            activity, RemoteFileDownloadDispatcher.createCancelIntent(activity, deviceId, taskId)
        )
    }

    // 继续下载
    fun continueDownload(activity: AppCompatActivity, deviceId: String, taskId: Int) {
        FileLogger.debugWithTag(TAG, "continueDownload $deviceId task:$taskId")
        RemoteFileDownloadDispatcher.addCallback(resultListener)  // 注册监听器
        RemoteFileDownloadDispatcher.startServiceSafely(
            activity, RemoteFileDownloadDispatcher.createContinueIntent(activity, deviceId, taskId)
        )
    }

    // 注册监听器
    fun registerListener() {
        if (!registered) {
            registered = true
            RemoteFileDownloadDispatcher.addCallback(resultListener)
        }
    }

    // 获取当前任务ID
    fun getCurrentTaskId(): Int {
        // Returns -1 when the dispatcher has no current task.
        return RemoteFileDownloadDispatcher.currentTask?.taskId ?: -1
    }

    // 格式化总大小
    fun formatTotalSize(paths: List<DownloadRemoteFileBean>): String {
        var totalSize = 0L
        // Only beans whose isSelected is false are counted, and their size field is summed. An
        // empty list yields the formatted form of 0.
        paths
            .filterNot { it.isSelected }
            .forEach { file ->
                totalSize += file.size
            }
        return FileManagerUtils.formatByteSize(totalSize)
    }

    // 转换显示路径
    fun toDisplaySavePath(context: Context, path: String): String {
        val file = File(path)
        // 路径不存在时先创建
        if (!file.exists()) {
            FileLogger.warnWithTag(TAG, "i18nSavePath $path not exist, create it")
            file.mkdirs()
        }
        if (path.startsWith(PathConfig.externalRoot)) {
            // Swaps the external storage root for the localized label. For example, externalRoot
            // followed by /Download becomes the label followed by /Download.
            val subPath = path.substring(PathConfig.externalRoot.length)
            FileLogger.debugWithTag(TAG, "i18nSavePath $path -> $subPath")
            return context.getString(R.string.string_all_files) + subPath
        }
        return path
    }

    // 判断是否同名文件
    fun isSameFile(path: String, otherPath: String): Boolean {
        if (path == otherPath) return true
        // Different extensions, or different parent directories, can never count as the same file.
        if (FileTypeUtils.getFileExtension(path) != FileTypeUtils.getFileExtension(otherPath)) {
            return false
        }
        val localFile = File(path)
        val originFile = File(otherPath)
        if (localFile.parent != originFile.parent) {
            return false
        }
        var name1 = localFile.nameWithoutExtension
        var name2 = originFile.nameWithoutExtension
        // Swaps the names so that name1 is the shorter one, which lets the prefix test work in
        // either argument order.
        if (name1.length > name2.length) {
            val temp = name1
            name1 = name2
            name2 = temp
        }

        if (!name2.startsWith(name1)) {
            return false
        }

        // Removes name1 and the parentheses and keeps what is left. For example, photo.jpg against
        // photo(12).jpg leaves 12, which parses as a number, so the method returns true. Against
        // "photo copy.jpg" the remainder is " copy", which throws and gives false.
        val numberStr = name2.replace(name1, "").replace("(", "").replace(")", "")
        FileLogger.debugWithTag(TAG, "isSameFile numberStr:$numberStr")
        return try {
            numberStr.toInt()
            true // 是数字结尾
        } catch (e: NumberFormatException) {
            false // 不是数字结尾
        }
    }

    // 跳转到远程文件界面
    fun jumpCategoryRemoteFileActivity(activity: AppCompatActivity, downloadFiles: MutableList<DownloadRemoteFileBean>) {
        FileLogger.errorWithTag(TAG, "jumpCategoryRemoteFileActivity")
        // The list must not be empty, because only the first file's path picks the folder to view.
        // The activity is finished after the view is launched.
        val intent = DownloadNotifyManager.buildViewFileIntent(downloadFiles[0].path ?: PathConfig.remotePcControlDir)
        activity.startActivity(intent)
        activity.finish()
    }

    // 打开文件
    fun openFile(activity: AppCompatActivity, file: BaseFileBean) {
        FileLogger.debugWithTag(TAG, "openFile $file")
        // setRecent(false) stops this open from being treated as a recent file. The activity
        // closes only when the observer reports success.
        FileActionOpen.Companion.Builder(activity, file).setRecent(false).build().apply {
            execute(object : FileOpenObserver(activity) {
                override fun onDialogResult(z: Boolean, extras: Any?) {
                    FileLogger.debugWithTag(TAG, "FileActionOpen onActionDone $z")
                    if (z) {
                        activity.finish()
                    }
                }
            })
        }
    }

    // 暂停下载
    fun pauseDownload(activity: AppCompatActivity, deviceId: String, taskId: Int) {
        FileLogger.debugWithTag(TAG, "pauseDownload $deviceId task:$taskId")
        RemoteFileDownloadDispatcher.addCallback(resultListener)
        RemoteFileDownloadDispatcher.startServiceSafely(
            activity, RemoteFileDownloadDispatcher.createPauseIntent(activity, deviceId, taskId)
        )
    }

    // 开始下载
    fun startDownload(
        activity: AppCompatActivity,
        deviceId: String,
        downloadFiles: MutableList<DownloadRemoteFileBean>,
        taskId: Int,
        contentIntent: PendingIntent?
    ) {
        FileLogger.errorWithTag(TAG, "startDownload $deviceId")
        // Takes the path from the LiveData, so any change the user made after construction is
        // respected.
        val savePath = savePathLiveData.getValue() ?: ""
        val downloadAction =
            RemoteFileDownloadAction(activity, deviceId, downloadFiles, savePath, taskId, contentIntent)
        downloadAction.execute(object : RemoteFileDownloadObserver(activity) {
            override fun onDialogResult(z: Boolean, extras: Any?) {
                super.onDialogResult(z, extras)
                // A false dialog result returns the screen to the error state with a detail of 1.
                if (!z) { // 重置下载状态
                    statusLiveData.postValue(STATE_ERROR to 1)
                }
            }

            override fun handleCustomResult(context: Context, result: Pair<*, *>): Boolean {
                when {
                    // Result 6 carries a pair of a state and a progress value. The progress is
                    // truncated to an Int, so 42.9 becomes 42. This uses setValue, which needs the
                    // main thread.
                    result.first == 6 -> {
                        (result.second as? Pair<*, *>)?.let { status ->
                            statusLiveData.value =
                                (status.first as Number).toInt() to (status.second as Number).toFloat().toInt()
                        }
                    }

                    // Result 7 carries a pair of a tip and an error code, and the tip is shown
                    // only for type-three codes.
                    result.first == 7 -> {
                        (result.second as? Pair<*, *>)?.let { second ->
                            val errCode = (second.second as Number).toInt()
                            if (ChangeListener.Companion.isTypeThree(errCode)) {
                                tipLiveData.value = second.first as String?
                            }
                        }
                    }
                }
                // Whatever branch ran, the result is also passed to the base observer, and its
                // return value is used.
                return super.handleCustomResult(context, result)
            }
        })
        // Runs after execute on every startDownload call, and does not depend on what the
        // observer's callbacks later report.
        reportDownloadStatistics(downloadFiles)
    }

    // 上报统计
    fun reportDownloadStatistics(downloadRemoteFilePaths: List<DownloadRemoteFileBean>) {
        val fileCount = downloadRemoteFilePaths.size
        var fileSize = 0L
        downloadRemoteFilePaths.forEach {
            // Sums fileSize, which is a different field from the size used by formatTotalSize.
            fileSize += it.fileSize
        }
        FileLogger.debugWithTag(TAG, "statisticsDownload fileCount:$fileCount fileSize:$fileSize")
        OptimizeStatisticsUtil.reportRemoteFileOperate(2, fileCount, fileSize)
    }

    // 清理资源
    override fun onCleared() {
        super.onCleared()
        // Removes the shared listener so the dispatcher stops posting to this ViewModel's LiveData
        // once it is cleared.
        RemoteFileDownloadDispatcher.removeCallback(resultListener)
    }

    companion object {

        const val TAG = "DownloadViewModel"

        private const val STATE_IDLE = 0

        private const val STATE_DOWNLOADING = 1

        private const val STATE_FAIL = 2

        private const val STATE_ERROR = 3

        private const val PREF_KEY_SAVE_PATH = "download_remote_pc_save_path"

        fun setSavePath(path: String) {
            // Persists the path for ViewModels created afterwards, because existing instances have
            // already cached savePath.
            PreferenceUtils.putString(key = PREF_KEY_SAVE_PATH, value = path)
        }

        // 重置保存路径
        fun resetSavePath() {
            // Stores the default remote directory explicitly rather than removing the key.
            setSavePath(PathConfig.remotePcControlDir)
        }
    }
}
