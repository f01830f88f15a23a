/*
 * Encrypts a list of file beans by handing their paths to a remote encryption service and reports
 * progress and outcome to observers through notification codes. The constructor fills the pending
 * bean list, and doInBackground drives the work. It may first block on a lock until a reminder
 * dialog is answered. It then collects paths, reports statistics and sends the paths in batches of
 * 2000, waiting for each batch's result callback. The batch index, failure count and batch flag
 * are fields shared across batches, and the last batch's result decides which finish code
 * observers receive.
 */
package com.velvatra.fileoperate.encrypt

import app.activity.ActivityCallbacks
import android.os.RemoteException
import androidx.lifecycle.LifecycleOwner as p_2
import app.base.BaseFileBean
import com.velvatra.common.R
import com.velvatra.common.controller.FileEncryptController
import com.velvatra.common.utils.AndroidVersionChecks
import com.velvatra.common.utils.BuildFlags
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileTraceUtil
import com.velvatra.common.utils.FileTypeUtils
import com.velvatra.common.utils.SafeUtils
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.PreferenceUtils
import com.velvatra.common.utils.StatisticsUtils
import compat.BucketHelper
import app.compat2.MediaScanHelper
import app.compat2.StoragePathCompat
import r4.f_2
import app.fileaction2.BaseFileAction
import app.fileaction2.BaseFileActionObserver
import app.fileops.FileOperations
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.perf.PerformanceManager

/**
 * 文件加密操作类，继承自BaseFileAction，用于处理文件加密相关操作
 */
class FileActionEncrypt(
    lifecycle: p_2,
    encryptService: FileEncryptController.RemoteFileOps,
    fileList: List<Any>
) : BaseFileAction(lifecycle) {

    /**
     * Holds the callback of the most recently started batch; onRecycle clears it.
     */
    private var mEncryptResultCallback: FileEncryptController.ResultCallback? = null

    /**
     * 待加密的文件列表
     */
    private val mPathList = ArrayList<BaseFileBean>()

    /**
     * 远程加密文件操作接口，用于后台加密。
     */
    private var mRemoteFileOps: FileEncryptController.RemoteFileOps? = null

    /**
     * 失败的任务数量
     */
    private var mFailedNum = 0

    /**
     * 用于存储加密文件的路径。
     */
    private val mFileMarkItems = HashSet<String>()

    /**
     * 当前加密任务的起始索引。
     */
    private var mStartIndex = 0
    /**
     * 是否批量加密。
     */
    private  var isBatchEncrypt = false

    /**
     * Monitor shared by the worker thread, which waits in waitForLock, and the dialog callback,
     * which wakes it through releaseLock.
     */
    private val mLock = Object()

    /**
     * The service and beans are stored before any background run, so doInBackground sees a filled
     * list.
     */
    init {
        mRemoteFileOps = encryptService
        addEncryptableFiles(fileList)
    }

    /**
     * Keeps only beans whose isSelected is false and casts every element to BaseFileBean, so an
     * element of another type throws ClassCastException.
     */
    private fun addEncryptableFiles(fileBeans: List<Any>) {
        val filteredList = ArrayList<Any>()
        for (fileBean in fileBeans) {
            if (!(fileBean as BaseFileBean).isSelected) {
                filteredList.add(fileBean)
            }
        }
        mPathList.addAll(filteredList as Collection<BaseFileBean>)
    }
    /**
     * Wakes one thread waiting on mLock; any exception is logged, not rethrown.
     */
    private fun releaseLock() {
        try {
            synchronized(mLock) { mLock.notify() }
        } catch (e: Exception) {
            FileLogger.debugWithTag("FileActionEncrypt", "notifyLockReleased e = $e")
        }
    }

    /**
     * Returns true once another thread notifies mLock, or false if waiting throws, for example
     * when the thread is interrupted.
     */
    private fun waitForLock(): Boolean {
        try {
            synchronized(mLock) { mLock.wait() }
            return true
        } catch (e: Exception) {
            FileLogger.debugWithTag("FileActionEncrypt", "waitLockRelease e = $e")
        }
        return false
    }

    /**
     * Re-enables the remote service's notifications, which runEncryption turned off before
     * encrypting.
     */
    override fun notifyDismissed() {
        setEncryptionState(true)
        super.notifyDismissed()
    }

    override fun onRecycle() {
        mEncryptResultCallback = null
        mPathList.clear()
        mRemoteFileOps = null
    }

    /**
     * Returns false without any work when there is nothing to encrypt or no service is set. The
     * finally block frees resources and drops any pending progress notice, even if runEncryption
     * throws.
     */
    override fun doInBackground(): Boolean {
        if (mPathList.isEmpty() || mRemoteFileOps == null) {
            FileLogger.debugWithTag("FileActionEncrypt", "source file/directory is null or empty")
            return false
        }
        StatisticsUtils.reportSimpleEvent(appContext, "move_into_safe_pressed")
        prepareEncryption()
        try {
            return runEncryption()
        } finally {
            releaseResources()
            cancelPendingNotify(-2000)
        }
    }

    fun prepareEncryption() {
    }

    /**
     * The reminder dialog appears only when BuildFlags.isDebugEnabled() is true and the stored
     * reminder preference is on. A task that is already cancelled skips the wait. If the wait
     * fails, the method returns false.
     */
    fun runEncryption(): Boolean {
        if (BuildFlags.isDebugEnabled() && shouldRemindEncrypt()) {
            showEncryptDialog()
            val boolRes = if (isCancelled() || waitForLock()){
                true
            }else{
                FileLogger.errorWithTag("FileActionEncrypt", "doSendPrivacy wait error")
                false
            }
            FileLogger.debugWithTag("FileActionEncrypt", "doSendPrivacy wait finish $boolRes")
            //等待用户操作
            if(!boolRes){
                return false
            }
        }
        // Catches a cancel made from the dialog's -2 button after the waiting thread wakes.
        if (isCancelled()) {
            return false
        }
        setEncryptionState(false)
        BucketHelper.separateByBucket(mPathList)

        // With debug enabled, observers get the bean count; otherwise they get a progress dialog
        // bean with a 200 ms delay.
        if (BuildFlags.isDebugEnabled()) {
            notifyObserver(-2000, mPathList.size)
        } else {
            notifyObserver(
                -2000,
                BaseFileActionObserver.ProgressDialogBean(
                    appContext.getString(R.string.encryp_progress_text),
                    false
                ), 200L
            )
        }
        val pathList = ArrayList<String>()
        var isHasImage = false
       val needMarkImageList = ArrayList<BaseFileBean>()
        // Beans with a null path are skipped entirely. localType 4 beans are queued for trace
        // marking. A localType 4 or 16 path containing the external storage path sets isHasImage,
        // which later triggers a gallery sync.
        for (encryptPathBean in mPathList) {
            val path = encryptPathBean.path
            if (path != null) {
                pathList.add(path)
                if (encryptPathBean.localType == 4) {
                    needMarkImageList.add(encryptPathBean)
                }
                if (!isHasImage) {
                    val isSdcardStorage = encryptPathBean.localType == 4 || (encryptPathBean.localType == 16)
                    if (isSdcardStorage && StoragePathCompat.getExternalStoragePath(appContext)?.let { path.contains(it, false) } == true) {
                        isHasImage = true
                    }
                }
                mFileMarkItems.add(path)
            }
        }

        // Example: if all 3 beans have null paths, finishEncryption(2, 3) sends -1001 with a count
        // of 3.
        if (pathList.isEmpty()) {
            FileLogger.debugWithTag("FileActionEncrypt", "doSendPrivacy failed: path list empty")
            cancelPendingNotify(-2000)
            finishEncryption(2, mPathList.size)
            return true
        }
        for (filePath in pathList) {
            StatisticsUtils.reportMapEvent(
                appContext, "encryption_file", mapOf(
                    "file_type" to FileTypeUtils.getFileExtension(filePath)
                )
            )
        }
        FileLogger.debugWithTag("FileActionEncrypt", "doSendPrivacy: hasImgOrVideo = "+isHasImage+",  imgListSize = "+needMarkImageList.size)
        startBatchEncryption(pathList, isHasImage, needMarkImageList)
        return true
    }

    /**
     * Paths above 50 turn on the media-database refresh, which the last batch uses to trigger a
     * media scan.
     */
    fun startBatchEncryption(
        pathList: ArrayList<String>,
        hasImgOrVideo: Boolean,
        imgList: ArrayList<BaseFileBean>
    ) {
        mFailedNum = 0
        mStartIndex = 0
        isBatchEncrypt  = false
        // More than 2000 paths means several batches. This flag keeps scheduleFinish from finishing
        // after the first batch returns.
        if (pathList.size > 2000) {
            isBatchEncrypt  = true
        }
        val refreshMediaDB = pathList.size > 50
        FileLogger.debugWithTag("FileActionEncrypt","batchDoEncryptionTasks: hasImgOrVideo = "+hasImgOrVideo+",  imgListSize = "+imgList.size)
        doEncryptionTasks(pathList, refreshMediaDB, hasImgOrVideo, imgList)
    }
    /**
     * Only RemoteException is caught and logged; other exceptions from the service propagate.
     */
    fun setEncryptionState(isEnable: Boolean) {
        FileLogger.debugWithTag("FileActionEncrypt", "changeEncryptionState: " + isEnable + ", " + mRemoteFileOps)
        try {
            if (mRemoteFileOps != null) {
                mRemoteFileOps!!.setNotifyEnabled(isEnable)
            }
        } catch (e: RemoteException) {
            FileLogger.errorWithTag("FileActionEncrypt", "changeEncryptionState: " + e.message)
        }
    }
    fun setEncryptRemind(isRemind: Boolean) {
        PreferenceUtils.putValue(null, "preference_encrypt_remind", isRemind)
    }

    /**
     * Defaults to true, so the dialog is shown until the user opts out.
     */
    fun shouldRemindEncrypt(): Boolean {
        return PreferenceUtils.getBoolean(null, "preference_encrypt_remind", true)
    }

    /**
     * On -1, a checked box turns reminders off before the waiter is released. On -2, the task is
     * cancelled before release, so runEncryption returns false. Any other code leaves the worker
     * thread waiting.
     */
    fun showEncryptDialog() {
        val callback = object : f_2.g_2 {
            override fun a(resultCode: Int, isChecked: Boolean) {
                when (resultCode) {
                    -1 -> {
                        setEncryptRemind(!isChecked)
                        releaseLock()
                    }
                    -2 -> {
                        cancel()
                        releaseLock()
                    }
                }
            }

        }
        val item = FileSecurityEncryptObserver.DialogBean(mPathList.size, callback)
        notifyObserver(-4, item)
    }
    /**
     * Example with 4500 paths: the batches cover 0–2000 (batchIndex 0), 2000–4000 (batchIndex 1)
     * and 4000–4500 (batchIndex 2, last), with each later batch started from onResult.
     */
    fun doEncryptionTasks(
        pathList: ArrayList<String>,
        refreshMediaDB: Boolean,
        hasImgOrVideo: Boolean,
        imgList: ArrayList<BaseFileBean>
    ) {
        val pathSize = pathList.size
        val startIndex = mStartIndex
        val endIndex = Math.min(startIndex + 2000, pathSize)
        val isLastBatch = endIndex == pathSize
        val batchIndex = (endIndex - 1) / 2000
        FileLogger.debugWithTag("FileActionEncrypt","doEncryptionTasks pathSize = "+pathSize+", mediaScanState = "+refreshMediaDB+", totalSize = "+pathSize
            +", isLastBatch = "+isLastBatch+", startIndex = "+startIndex+", endIndex = "+endIndex+", batchIndex = "+batchIndex)
       val subPathList = pathList.subList(startIndex, endIndex)
        if (subPathList.isEmpty()) {
            return
        }
        val subPathSize = subPathList.size
        // Sized to the whole path list, not the current batch, with every entry set to -1.
        val modes = IntArray(pathSize)
        modes.fill(-1)
        var finalResult: Int? = null
        val resultCallback= object :  FileEncryptController.ResultCallback{
            override fun onProgress(progress: Int) {
                // Scales batch progress by the share of paths covered so far. At progress 100 this
                // gives 44 for batch 0 of 4500 paths, 88 for batch 1 and 100 for batch 2.
                val realProgress = ((subPathSize.toFloat() / pathSize + (2000f / pathSize) * batchIndex) * progress).toInt()
                FileLogger.debugWithTag("FileActionEncrypt", "progress = $progress, realProgress = $realProgress")
                notifyObserver(-2001, realProgress)
            }

            override fun onFinish() {
                FileLogger.debugWithTag("FileActionEncrypt","encryptionTasks start")
                notifyObserver(-2001, 0)
            }

            // Gallery sync and tracing run after every batch, and failures add up across batches.
            // A non-last batch moves mStartIndex ahead by 2000 and starts the next batch on a
            // Default-dispatcher coroutine after 200 ms, so later batches run off the
            // doInBackground thread.
            override fun onResult(result: Int, sum: Int) {
                FileLogger.debugWithTag("FileActionEncrypt","Encrypt finish: result=$result, failedCount=$sum, isLastBatch = $isLastBatch")
                updateMediaAndMarks(hasImgOrVideo, imgList)
                mFailedNum += sum
                if (isLastBatch) {
                    if (refreshMediaDB) {
                        MediaScanHelper.sendMediaScanner( null, "_encryption")
                    }
                    finishEncryption(result, mFailedNum, pathList)
                    isBatchEncrypt  = false
                    scheduleFinish()
                } else {
                    mStartIndex += 2000
                    MainScope().launch(Dispatchers.Default) {
                        delay(200L)
                        doEncryptionTasks(pathList, refreshMediaDB, hasImgOrVideo, imgList)
                    }
                }
                finalResult = result
            }
        }
        // The loop below polls every 200 ms until this batch's onResult sets finalResult or the
        // task is cancelled, which keeps the calling thread inside doEncryptionTasks until then.
        mEncryptResultCallback = resultCallback
        FileLogger.debugWithTag("FileActionEncrypt","encryptionTasks "+subPathList.size)
        mRemoteFileOps?.execute(subPathList, modes, refreshMediaDB, resultCallback)
        // 等待远程服务回调结果或任务被取消
        while (!isCancelled() && finalResult == null) {
            Thread.sleep(200)
        }

    }

    /**
     * Result 0 or 2 with failures sends -1001 with the count. With no failures it sends -1000, and
     * only result 0 also records the marked paths and removes finalPathList from the activity.
     * Result 1 sends -2, result 3 sends -1001 without a count, and other codes only drop the
     * pending progress notice.
     */
    fun finishEncryption(
        result: Int,
        failedCount: Int,
        finalPathList: ArrayList<String>? = null
    ) {
        cancelPendingNotify(-2000)
        when (result) {
            2, 0 -> {
                if (failedCount > 0) {
                    notifyObserver(-1001, failedCount)
                } else {
                    if (result != 2) {
                        Injector.injectFactory<FileOperations>()?.recordFailures(7, mFileMarkItems)
                    }
                    notifyObserver(-1000)
                    if (result != 2 && finalPathList != null) {
                        Injector.injectFactory<ActivityCallbacks>()?.removeItems(finalPathList)
                    }
                }
            }
            1 -> notifyObserver(-2, result)
            3 -> notifyObserver(-1001)
        }
    }

    /**
     * The trace snapshot is taken once before every image bean is traced with the mark_encrypt
     * action.
     */
    fun updateMediaAndMarks(hasImgOrVideo: Boolean, imgList: ArrayList<BaseFileBean>) {
        if (hasImgOrVideo) {
            SafeUtils.notifySyncGalleryDB(appContext)
        }
        if (!imgList.isEmpty()) {
            FileTraceUtil.getInstance().traceAtThisMoment()
        }
        for (imgPath in imgList) {
            FileTraceUtil.getInstance().traceAction("mark_encrypt", 4,imgPath.path)
        }
    }

    /**
     * Runs only below API 30.
     */
    fun releaseResources() {
        if (!AndroidVersionChecks.isAtLeastApi30()) {
            PerformanceManager.release()
        }
    }

    override fun scheduleFinish() {
        FileLogger.debugWithTag("FileActionEncrypt", "interceptAfterRun batchEncrypt = $isBatchEncrypt")
        // 分批加密时，由最后一批完成后再结束
        if (!isBatchEncrypt) {
            super.scheduleFinish()
        }
    }

    companion object
}
