/*
 * Moves a set of files into a destination directory and reports progress, confirmation requests
 * and results to observers through numeric codes. On the same disk each item is moved with
 * FileCutHelper.cutFile. Across disks each item is copied through FileCopyHelper, and the source
 * is deleted after its copy succeeds. copyRun may block on waitLock for up to two confirmation
 * dialogs before it hands over to the inherited flow, which drives copyOneFile and skipFile.
 * mIsSameDisk is set in exceptionDetection and selects the branch in those methods and in
 * updateProgress. Changed paths are gathered in two MediaScanBatchNotifier batches that
 * finishOperate flushes; for media categories on API 30 and above, the last 10% of progress waits
 * for scan callbacks before the final result is sent.
 */
package com.velvatra.fileoperate.cut

import app.activity.ActivityCallbacks
import android.app.Activity
import android.content.DialogInterface
import androidx.lifecycle.LifecycleOwner
import app.animation.VolumeEnvironment
import app.base.BaseFileBean
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.MyApplication
import com.velvatra.common.fileutils.FileUtils2
import com.velvatra.common.fileutils.JavaFileHelper
import com.velvatra.common.utils.AndroidVersionChecks
import com.velvatra.common.utils.CrossDeviceUtils
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.utils.FileTypeUtils
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.Logger2
import com.velvatra.common.utils.StorageUtils
import com.velvatra.common.utils.TrackingUtils
import com.velvatra.fileoperate.MediaScanBatchNotifier
import com.velvatra.fileoperate.copy.FileActionBaseCopyCut
import com.velvatra.fileoperate.copy.FileCopyHelper
import com.oplus.filemanager.dfm.DFMManager
import com.oplus.tool.trackinglib.MediaType
import com.oplus.tool.trackinglib.OpType
import app.compat2.FeatureCompat
import app.fileaction2.BaseFileActionObserver
import app.fileops.FileOperations
import privacy.OpTracker
import privacy.TrackerRequest
import java.io.File
import java.lang.ref.WeakReference

/**
 * 剪切工作
 */
class FileActionCut(lifecycle: LifecycleOwner, sourceFiles: List<BaseFileBean>,
    destFile: BaseFileBean, private val categoryType: Int
) : FileActionBaseCopyCut(lifecycle, sourceFiles, destFile) {
    /**
     * Held weakly so that reportMoveEvent can read the owner's class name without keeping the
     * owner alive.
     */
    private var lifecycleRef3: WeakReference<LifecycleOwner>? = WeakReference(lifecycle)
    override var logTag: String = "FileActionCut"
    /**
     * Set in copyRun from the destination path. When false, copyOneFile queues no scan paths,
     * finishOperate flushes nothing and waitMediaScanComplete does nothing.
     */
    private var isOperateDatabase: Boolean = true

    /**
     * Sent as the second member of every result pair that goes to observers.
     */
    var mIsMoveAll: Boolean = false
    var mBetweenMoveFlag: Boolean = false
    /**
     * Updated only in the cross-disk branch of exceptionDetection, so a same-disk move never
     * triggers the media refresh dialog.
     */
    private var mHasImage: Boolean = false
    /**
     * Sum of the first value of getFileSizeInfo over all sources; it is the denominator of
     * cross-disk progress.
     */
    private var mTotalLength: Long = 0L
    private var mIsSameDisk: Boolean = false
    private var mHasProceedFile: Boolean = false
    /**
     * Chooses in finishOperate between the success codes and failure code -1001, and it gates
     * waitMediaScanComplete.
     */
    private var mHasSuccessFile: Boolean = false

    // 已经经过处理的文件路径
    private val touchedPaths: HashSet<String?> = HashSet()
    /**
     * Filled by classifyPaths and read only by reportMoveEvent.
     */
    private val filePaths = ArrayList<String>()
    private val dirPaths = ArrayList<String>()

    /**
     * Receives every path outside /mnt/dfs/. Only this batch gets the scan listener, and its seen
     * count becomes pathCount.
     */
    private val moveManager by lazy { MediaScanBatchNotifier("_move") }
    /**
     * Holds /mnt/dfs/ paths; it is flushed but never counted toward the scan wait.
     */
    val scanMoveManager by lazy { MediaScanBatchNotifier("_move") }
    var scannedCount : Int = 0
    var pathCount : Int = 0
    /**
     * Becomes true only when waitMediaScanComplete starts waiting, so scan callbacks that arrive
     * earlier are counted but move no progress.
     */
    var isDealDone : Boolean = false
    /**
     * While true, copy progress is capped at 90 so that the scan phase can fill the last 10.
     */
    var waitMediaScanEnd : Boolean = false

    /**
     * Sends one set of file_operation events for all plain files, then one set per directory
     * tagged as image media; it returns at once on AOSP builds. The operation path is the owner's
     * class name when the owner is an Activity, otherwise "default".
     */
    private fun reportMoveEvent() {
        if (FeatureCompat.isAosp()) return
        val opTracker = OpTracker(MyApplication.context)
        val lifecycleOwner = lifecycleRef3?.get()
        val operationPath: String = if (lifecycleOwner is Activity) {
            lifecycleOwner.javaClass.name
        } else {
            "default"
        }
        Logger2.debugWithTag(logTag, "buriedPointForMedia path = $operationPath")
        var tracerBuilder = TrackerRequest.Builder().apply {
            withOpType(OpType.MOVE_TO)
            withOpTime(System.currentTimeMillis().toString())
            withOpPath(operationPath)
            withTgtDirPath(destFile.path!!)
            withFilePaths(filePaths)
        }
        val itemMaps: List<Map<String, Any>> = opTracker.collectItemMaps(tracerBuilder.build())
        for (map in itemMaps) {
            TrackingUtils.reportMapEvent(MyApplication.context, "file_operation", map)
        }
        for (path in dirPaths) {
            tracerBuilder = TrackerRequest.Builder().apply {
                withOpType(OpType.MOVE_TO)
                withOpTime(System.currentTimeMillis().toString())
                withOpPath(operationPath)
                withTgtDirPath(destFile.path!!)
                withDirPath(path)
                withMediaType(MediaType.MEDIA_TYPE_IMAGE)
            }
            val itemMaps2: List<Map<String, Any>> = opTracker.collectItemMaps(tracerBuilder.build())
            for (map2 in itemMaps2) {
                TrackingUtils.reportMapEvent(MyApplication.context, "file_operation", map2)
            }
        }
    }

    /**
     * Connects the cross-disk copy helper to this action: it forwards cancellation, byte progress
     * and per-file success (which deletes the source), and sends errors to handleFileError.
     */
    private val copyListener: FileCopyHelper.CopyListener by lazy {
        object : FileCopyHelper.CopyListener() {
            override val cancelSignal: () -> Boolean = { this@FileActionCut.isCancelled() }

            override fun onProgress(bytes: Long) {
                updateProgress(bytes)
            }

            override fun onCopyDone(
                source: File,
                target: File,
                isOtherFile: Boolean
            ) {
                onDealFileSuccess(source, target, isOtherFile)
            }

            /**
             * Returning false stops processing of the file; otherwise the result of
             * handleFileError decides whether to go on.
             */
            override fun commitFile(source: File, target: File): Boolean {
                Logger2.debugWithTag(this@FileActionCut.logTag, "onError cancel ${this@FileActionCut.isCancelled()}")
                if (this@FileActionCut.isCancelled()) {
                    return false // 中断文件处理
                }
                return handleFileError(source, target)
            }
        }
    }

    /**
     * Null means nothing is excluded. copyRun creates the list only for same-disk moves, and
     * onDealFileSuccess adds each moved directory with a trailing separator.
     */
    private var excludedPaths: MutableList<String>? = null

    // 采用排除法，跳过剪切到自己文件夹的情况
    fun isExcludedPath(path: String): Boolean {
        if (excludedPaths == null) {
            return false
        }
        excludedPaths?.forEach {
            if (path.startsWith(it)) {
                return true
            }
        }
        return false
    }

    private var progress = 0

    /**
     * Same disk: progress counts items, so with 3 operateFiles and max 100, two calls give 2*100/3
     * = 66. Across disks the argument is assigned rather than summed, so it is treated as the
     * bytes done so far: 50 of 200 with max 90 gives 22.
     */
    private fun updateProgress(currDealBytes: Long) {
        val max = if (waitMediaScanEnd) 90 else 100
        if (mIsSameDisk) {
            progress += currDealBytes.toInt()
            notifyObserver(-2001, progress * max / operateFiles.size)
        } else {
            progress = if (mTotalLength > 0) {
                (currDealBytes * max / mTotalLength).toInt()
            } else {
                max
            }
            // Continuing that example, 22 on OTG or SD card becomes 22*90/100 = 19.
            if (otgOrSdcard) {
                // 在otg的情况下,将百分比处理下，避免到100后还触发扫描（直接返回成功），导致进度条回退
                progress = (progress * 90f / 100).toInt()
            }
            notifyObserver(-2001, progress)
        }
    }

    /**
     * Marks that at least one file succeeded, reports the relocation, and passes the old and new
     * paths to ActivityCallbacks when one is injected. If the source delete fails across disks, it
     * is only logged.
     */
    private fun onDealFileSuccess(originFile: File, targetFile: File, isOtherFile: Boolean) {
        mHasSuccessFile = true

        val fileType = FileTypeUtils.getFileExtension(targetFile.absolutePath)
        TrackingUtils.reportMapEvent(
            MyApplication.context, "relocate_file",
            mapOf(
                "source_file_path" to originFile.absolutePath,
                "target_file_path" to targetFile.absolutePath,
                "target_file_type" to (if (isOtherFile) {
                    "other_file"
                } else {
                    fileType
                })
            )
        )
        val activityCallbacks = Injector.injectFactory<ActivityCallbacks>()
        activityCallbacks?.setLabelPair(originFile.absolutePath, targetFile.absolutePath)
        if (mIsSameDisk) {
            // 用于排除没有必要错误剪切的文件夹, 如果该文件夹包含自己， 应该排除
            if (targetFile.isDirectory) {
                excludedPaths?.add(originFile.absolutePath.let {
                    if (it.endsWith(File.separator)) it else it + File.separator
                })
            }
        } else {
            val deleted = originFile.delete()
            Logger2.debugWithTag(
                logTag,
                "onDealFileSuccess: delete source file[$deleted]: ${originFile.absolutePath}"
            )
        }
    }

    /**
     * Sends the -2003 cutting message at most once per action, on OTG or SD card only.
     */
    override fun copyOneFile(sourceFile: File, destFile: File, isOtherFile: Boolean) {
        if (otgOrSdcard && !copying) {
            copying = true
            notifyObserver(
                -2003,
                MyApplication.context.resources.getString(FileManagerStringIds.toast_cutting_message)
            )
        }
        // The cross-disk branch leaves this unchanged, so there both paths are queued for scanning
        // whenever the database is updated, whatever the copy result.
        var result = isOperateDatabase
        // 同盘 直接剪切文件
        if (mIsSameDisk) {
            // The predicate lets cutFile check paths against directories already moved in this
            // run.
            if (FileCutHelper.cutFile(sourceFile, destFile) { path -> isExcludedPath(path) }) {
                onDealFileSuccess(sourceFile, destFile, isOtherFile)
                // Parent directories of moved sources are collected; finishOperate adds the
                // destination and passes the set to recordFailures.
                touchedPaths.add(sourceFile.parent)
                updateProgress(1L)
            } else {
                handleFileError(sourceFile, destFile)
            }

            if (result) {
                // On the same disk, a scan is queued only when the destination really exists after
                // the move.
                result = destFile.exists()
            }
        } else {
            // 跨盘 相当于非同盘的copy文件
            FileCopyHelper.copyFile(sourceFile, destFile, isOtherFile, copyListener)
        }
        if (result) {
            addScannerPath(destFile.absolutePath)
            addScannerPath(sourceFile.absolutePath)
        }
    }

    /**
     * Paths under /mnt/dfs/ go to the uncounted batch, so they never hold up
     * waitMediaScanComplete.
     */
    fun addScannerPath(path: String) {
        if (path.startsWith("/mnt/dfs/")) {
            Logger2.debugWithTag(logTag, "addScannerPath dfs")
            scanMoveManager.addPath(path)
        } else {
            moveManager.addPath(path)
        }
    }

    /**
     * Code -2000 opens the progress dialog with the cut title, the current progress and the OTG/SD
     * flag.
     */
    override fun prepareOperate() {
        notifyObserver(
            -2000,
            BaseFileActionObserver.ProgressDialogBean(
                appContext.getString(FileManagerStringIds.cut_file_dialog_title), false,
                progress, otgOrSdcard
            )
        )
    }

    // 越过当前文件
    override fun skipFile(sourceFile: File) {
        // Same disk: a skipped item still counts as one unit. Across disks: its computed size is
        // added to the copy listener so that the byte-based progress still counts it.
        mHasProceedFile = true
        if (mIsSameDisk) {
            updateProgress(1L)
        } else {
            val fileSize = JavaFileHelper.computeSize(sourceFile)
            copyListener.addProgress(fileSize)
        }
    }

    /**
     * True only when the refresh dialog is enabled, the destination is not under the external SD
     * directory, and an image was found during exceptionDetection.
     */
    fun isNeedRefreshMedia(): Boolean {
        // 用于媒体文件夹判断传输情况
        val path = VolumeEnvironment.resolveExternalSdDir(appContext)
        if (!FeatureCompat.isMediaRefreshDialogDisabled()) {
            val destPath = destFile.path
            // When the refresh dialog is enabled, a destination under the external SD directory,
            // if one exists, never shows the dialog.
            if (destPath != null && path != null && destPath.startsWith(path)) {
                return false
            }
            return mHasImage
        }
        return false
    }

    /**
     * Asks for confirmation only when cross-device support is present, checkMoveBetweenDevices
     * reports a move between devices, and mBetweenMoveFlag has not been set by the caller.
     */
    fun isNeedShowDialog(): Boolean {
        if(CrossDeviceUtils.isSupported()){
            //获取目标文件路径
            var restorePath = destFile.path?:""
            //获取是否跨设备移动标志
            var isBetweenMoveFlag = FileCutHelper.checkMoveBetweenDevices(operateFiles,restorePath)
            if(!isBetweenMoveFlag){
                return false
            }
            //获取移动文件标志
            if(!mBetweenMoveFlag){
                return true
            }
        }
        return false
    }

    fun isMediaCategory(categoryType: Int): Boolean {
        // The set is built anew on each call; the category numbers are compared as given.
        return hashSetOf(1003, 4, 2, 3, 16, 32, 1).contains(categoryType)
    }

    /**
     * Called from init, after categoryType has been set by the constructor. Only moveManager gets
     * the listener, which matches pathCount coming from that batch alone.
     */
    fun setScanPathCallback(){
        Logger2.debugWithTag(logTag, "setScanPathCallback operateFiles ${operateFiles.size} categoryType $categoryType")
        if (isMediaCategory(categoryType) && AndroidVersionChecks.isAtLeastApi30()) {
            waitMediaScanEnd = true
            moveManager.setScanListener{ path, uri ->
                scannedCount++
                Logger2.debugWithTag(logTag, "setScanPathCallback onScanCompleted isDealDone:$isDealDone count:$scannedCount")
                // Progress for the scan phase: with pathCount 4 and 2 paths scanned, 10*(2/4)+90 =
                // 95.
                if (isDealDone) {
                    // 扫描阶段占进度条的最后 10%
                    notifyObserver(
                        -2001,
                        (10 * (scannedCount.toFloat() / pathCount) + 90).toInt()
                    )
                    // The lock is released only at exact equality; callbacks beyond pathCount
                    // release nothing.
                    if (scannedCount == pathCount) {
                        Logger2.debugWithTag(logTag, "setScanPathCallback -> scan complete")
                        notifyLock()
                    }
                }
            }
        }
    }

    /**
     * Blocks the worker until every counted scan has reported, then sends -1000. If all scans
     * finished before this point, it does not wait.
     */
    fun waitMediaScanComplete() {
        Logger2.debugWithTag(logTag, "waitMediaScanComplete waitMediaScanEnd ${waitMediaScanEnd} mHasSuccessFile $mHasSuccessFile mIsOperateDatabase $isOperateDatabase")
        if (waitMediaScanEnd && mHasSuccessFile && isOperateDatabase) {
            isDealDone = true
            Logger2.debugWithTag(logTag, "waitMediaScanComplete pathCount: deal:$pathCount scanned:$scannedCount")
            if (pathCount != scannedCount) {
                waitLock()
            }
            notifyObserver(-1000, Pair(destFile.path, mIsMoveAll))
        }
    }

    /**
     * 异常检测
     */
    override fun exceptionDetection(): Any? {
        // A null destination path counts as same disk.
        mIsSameDisk = destFile.path?.let {
            FileCutHelper.isDirectoriesSameDisk(operateFiles, it)
        }?: true
        val ret = super.exceptionDetection()
        if (ret != null) {
            return ret
        }
        if (!mIsSameDisk) {
            for (file in operateFiles) {
                // Entries without a path add neither size nor image status.
                if (file.path == null) {
                    continue
                }
                val sizeInfo = FileCutHelper.getFileSizeInfo(File(file.path!!))
                mTotalLength += sizeInfo.first
                mHasImage = sizeInfo.second or mHasImage
            }
            Logger2.debugWithTag(
                logTag,
                "exceptionDetection: totalLength:$mTotalLength, hasImage: $mHasImage"
            )
            // A negative total ends detection with 0 as its result.
            if (mTotalLength < 0) {
                return 0
            }

            // When the first value of the check is true, the move stops: DFS destinations get code
            // 10 with the remote device name (or "/mnt/dfs/" when none is known), others get code
            // 2 with the check's second value.
            val spaceSizeInfo = FileUtils2.checkEnoughSpace(destFile, mTotalLength)
            val enough = spaceSizeInfo.first
            if (enough) {
                Logger2.debugWithTag(logTag, "exceptionDetection: storage is not enough")
                return if (StorageUtils.isDfmPath(destFile.path)) {
                    Pair(
                        10,
                        appContext.getString(
                            FileManagerStringIds.move_failed_by_device_not_enough,
                            DFMManager.remoteDeviceName ?: "/mnt/dfs/"
                        )
                    )
                } else {
                    Pair(
                        2,
                        spaceSizeInfo.second
                    )
                }
            }
        }
        return null
    }

    /**
     * Picks the outcome. On OTG or SD card it sends -1003 and drops the scan wait. Without
     * database updates, or with no scan wait, it sends -1000 at once. Otherwise -1000 comes later
     * from waitMediaScanComplete, which must run last. With no successful file it sends -1001 with
     * 4.
     */
    override fun finishOperate() {
        Logger2.debugWithTag(logTag, "finishOperate mHasSuccessFile $mHasSuccessFile waitMediaScanEnd ${waitMediaScanEnd} mIsOperateDatabase $isOperateDatabase isOtgOrSDCard ${otgOrSdcard}")
        if (isOperateDatabase) {
            // pathCount is read before the flush and only when the database is updated, so the
            // listener compares against moveManager paths only.
            pathCount = moveManager.getSeenCount()
            moveManager.flush()
            scanMoveManager.flush()
        }
        if (mHasSuccessFile) {
            reportMoveEvent()
            val operations = Injector.injectFactory<FileOperations>()
            if (operations != null) {
                touchedPaths.add(destFile.path)
                operations.recordFailures(4, touchedPaths)
            }
            if (otgOrSdcard) {
                waitMediaScanEnd = false
                notifyObserver(-1003, Pair(destFile.path, mIsMoveAll))
            } else if (!isOperateDatabase) {
                notifyObserver(-1000, Pair(destFile.path, mIsMoveAll))
            } else if (!waitMediaScanEnd) {
                notifyObserver(-1000, Pair(destFile.path, mIsMoveAll))
            }
        } else {
            notifyObserver(-1001, 4)
        }
        // Clears the exclusions so that stale directory prefixes cannot affect later checks.
        excludedPaths?.clear()
        TrackingUtils.reportSimpleEvent(appContext, "cut_menu_pressed")
        waitMediaScanComplete()
    }

    /**
     * Each dialog is sent with code 100 and the worker blocks until a button calls notifyLock;
     * only the positive button sets doCut. Both dialogs can appear in turn, and the second resets
     * doCut, so both must be accepted. Type 0 is the media refresh prompt and type 1 is the
     * cross-device prompt.
     */
    override fun copyRun(): Boolean {
        classifyPaths()
        isOperateDatabase = FileManagerUtils.isDatabaseOperation(appContext, destFile.path)
        var doCut = true
        if (isNeedRefreshMedia()) {
            doCut = false
            // 显示media刷新弹窗通知
            notifyObserver(
                100,
                FileCutObserver.CutConfirmBean(0, operateFiles.size, destFile.path).apply {
                    negativeListener = DialogInterface.OnClickListener { _, _ ->
                        Logger2.debugWithTag(logTag, "workRun: negative click")
                        // 用户主动取消操作
                        notifyLock()
                    }
                    positiveListener = DialogInterface.OnClickListener { _, _ ->
                        Logger2.debugWithTag(logTag, "workRun: positive click")
                        doCut = true
                        notifyLock()
                    }
                }
            )
            waitLock()
        }

        if(isNeedShowDialog()){
            doCut = false
            notifyObserver(
                100,
                FileCutObserver.CutConfirmBean(1, operateFiles.size, destFile.path).apply {
                    negativeListener = DialogInterface.OnClickListener { _, _ ->
                        Logger2.debugWithTag(logTag, "workRun: negative click")
                        // 用户主动取消操作
                        notifyLock()
                    }
                    positiveListener = DialogInterface.OnClickListener { _, _ ->
                        Logger2.debugWithTag(logTag, "workRun: positive click")
                        doCut = true
                        notifyLock()
                    }
                }
            )
            waitLock()
        }
        if (doCut) {
            if (mIsSameDisk) {
                // A fresh exclusion list is made only for same-disk moves, before the base run
                // starts calling copyOneFile.
                excludedPaths = ArrayList()
            }
            return super.copyRun()
        }
        return false
    }

    /**
     * Names starting with "." are left out of tracking. Each path is tested on disk when this
     * runs, so a missing path counts as a file.
     */
    private fun classifyPaths() {
        filePaths.clear()
        dirPaths.clear()
        for (fileBean in operateFiles) {
            if (fileBean.displayName!!.startsWith(".")) {
                continue
            }
            fileBean.path?.let {
                if (File(it).isDirectory) {
                    dirPaths.add(it)
                } else {
                    filePaths.add(it)
                }
            }
        }
    }

    /**
     * Runs after all property initializers above, so the batches and counters exist when the
     * listener is attached.
     */
    init {
        setScanPathCallback()
    }
}
