/*
 * Base for copy and cut jobs: a background worker walks the source list into one destination
 * folder and hands each transfer to the subclass through copyOneFile and skipFile, with
 * prepareOperate and finishOperate around it. When a target name already exists or a transfer
 * fails, the worker posts a dialog bean to observers and blocks on a shared monitor. It resumes
 * when the dialog callback stores a choice and notifies that monitor. An 'apply to all' answer is
 * kept as a bit flag, so later clashes reuse the stored choice. onStart runs before doInBackground
 * to set the removable-storage flag and register receivers that react when the destination volume
 * or DFS link goes away; onRecycle unregisters them.
 */
package com.velvatra.fileoperate.copy

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import androidx.lifecycle.LifecycleOwner as p_2

import app.perf.PerformanceManager

import com.velvatra.common.MyApplication
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.fileutils.FileUtils2
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.StorageUtils
import com.velvatra.common.utils.registerReceiverCompat
import com.velvatra.fileoperate.cut.FileActionCut

import app.animation.VolumeEnvironment
import app.base.BaseFileBean
import app.compat2.MediaStoreQuery
import app.fileaction2.BaseFileAction
import app.fileaction2.BaseFileActionObserver

import com.oplus.filemanager.dfm.DFMManager


import java.io.File

abstract class FileActionBaseCopyCut(lifecycle: p_2, sourceFiles: List<BaseFileBean>, destFile: BaseFileBean) : BaseFileAction(lifecycle) {

    abstract val logTag: String

    private var tag = "FileActionBaseCopyCut"

    /**
     * Monitor shared by the worker, which waits on it in waitLock while a dialog is open, and by
     * the dialog callbacks, which notify it after storing the user's choice.
     */
    private val lock = Object()

    protected var otgOrSdcard = false

    protected val operateFiles = ArrayList<BaseFileBean>()

    protected var destFile: BaseFileBean

    /**
     * -1 means no answer yet; copyRun maps 0 to keep both, 1 to replace, 2 to skip, and any other
     * value to cancel.
     */
    private var replaceChoice = -1

    /**
     * -1 means no answer yet; only 2 (skip) lets handleFileError continue, and every other value
     * cancels the job.
     */
    private var failChoice = -1

    protected var copying = false

    /**
     * Becomes 8 for a copy or 9 for a cut when the DFS root disappears; stays -1 otherwise.
     */
    private var dfsErrorCode = -1

    private var mediaMountReceiver: BroadcastReceiver? = null

    private var dfsMountReceiver: BroadcastReceiver? = null

    /**
     * Bit set of 'apply to all' answers: bit 1 for the fail dialog, bit 2 for the replace dialog.
     * Once a bit is set, that dialog is not shown again for this job.
     */
    private var userChoiceFlags = 0

    private var replaceObserver: FileCopyObserver.FileReplaceBean? = null

    private var failObserver: FileCopyObserver.FileReplaceBean? = null

    init {
        // The sources are added to a new list owned by this action, so later changes to the passed
        // list do not change what is copied.
        this.operateFiles.addAll(sourceFiles)
        this.destFile = destFile
    }

    /**
     * The receivers are registered on the application context, so they must be unregistered here.
     * The observers' dialog data holds callbacks into this object.
     */
    override fun onRecycle() {
        this.unregisterMediaMountReceiver()
        this.unregisterDfsMountReceiver()
        this.replaceObserver?.clearReplaceDialogData()
        this.failObserver?.clearReplaceDialogData()
    }

    /**
     * Wakes a worker still blocked in waitLock; the choice then stays -1, so the loop ends through
     * cancel(). A stored DFS error replaces the default dismiss notification.
     */
    override fun notifyDismissed() {
        this.notifyLock()
        this.finishOperate()
        if (this.dfsErrorCode != -1) {
            this.notifyObserver(-1002, this.dfsErrorCode)
        } else {
            super.notifyDismissed()
        }
    }

    override fun doInBackground(): Boolean {
        // Posts the 'calculating' progress notice with a 200 ms delay; both branches below cancel
        // it once the pre-check is done.
        this.notifyObserver(-2000, BaseFileActionObserver.ProgressDialogBean(
            appContext.getString(FileManagerStringIds.string_being_calculated),
            true, isOtgOrSDCard = this.otgOrSdcard), 200L)
        // The DFM connection step runs before exceptionDetection, which inspects the destination.
        if (StorageUtils.isDfmPath(destFile.path)) {
            DFMManager.openP2pConnectAndWaitDFSReady()
        }
        val any = this.exceptionDetection()
        if (any != null) {
            this.cancelPendingNotify(-2000)
            // The error is 0 for unusable input or Pair(1, detail) from the paste check; observers
            // receive it under -1001.
            this.notifyObserver(-1001, any)
            return false
        } else {
            this.cancelPendingNotify(-2000)
            // The performance scene is set only on this branch, so it is released only here, after
            // copyRun returns.
            this.updateNotification()
            val run = this.copyRun()
            this.releaseWakeLock()
            return run
        }
    }

    override fun onStart() {
        // Computed here, before doInBackground, so the progress bean built there carries the right
        // flag.
        this.otgOrSdcard = this.isOtgOrSdcardPath(destFile.path)
        // Clears the interrupt state held in FileCopyHelper before this job starts; the receivers
        // below call resetInterrupt when the destination volume or DFS link goes away.
        FileCopyHelper.clearInterrupt()
        // Same two checks as isOtgOrSdcardPath; the media receiver is registered only for
        // destinations that pass one of them.
        if (VolumeEnvironment.isInStorageRoot(appContext, destFile.path) || VolumeEnvironment.isUnderOtgPath(appContext, destFile.path)) {
            this.registerMediaMountReceiver()
        }
        if (StorageUtils.isDfmPath(destFile.path)) {
            this.registerDfsMountReceiver()
        }
    }

    /**
     * Returns true when VolumeEnvironment puts the path in a storage root or under an OTG path; a
     * null path gives false.
     */
    fun isOtgOrSdcardPath(path: String?): Boolean {
        var flag = false
        if (path != null) {
            val isInOTG = VolumeEnvironment.isInStorageRoot(MyApplication.getAppContext(), path)
            val isUnderSdCard = VolumeEnvironment.isUnderOtgPath(MyApplication.getAppContext(), path)
            FileLogger.debugWithTag(this.logTag, "checkOtgOrSDCard isOTGPath$isInOTG, isSdcardPath$isUnderSdCard")
            if (isInOTG || isUnderSdCard) {
                flag = true
            }
        }
        return flag
    }

    abstract fun prepareOperate()

    abstract fun finishOperate()

    abstract fun copyOneFile(src: File, dest: File, isDir: Boolean)

    abstract fun skipFile(sourceFile: File)

    /**
     * Uses the DFM root of the source if the source is a DFM path, otherwise the root of the
     * destination; the pair counts as failed when that root directory no longer exists. Non-DFM
     * pairs return false.
     */
    protected fun isDfsDeviceFail(sourceFile: File, destFile: File): Boolean {
        val isDfsSrc = StorageUtils.isDfmPath(sourceFile.absolutePath)
        val isDfsDest = StorageUtils.isDfmPath(destFile.absolutePath)
        if (isDfsSrc || isDfsDest) {
            val root = if (isDfsSrc)
                StorageUtils.getDfmRootPath(sourceFile.absolutePath)
            else
                StorageUtils.getDfmRootPath(destFile.absolutePath)
            val rootFile = File(root)
            if (!rootFile.exists()) {
                return true
            }
        }
        return false
    }

    private fun updateNotification() {
        PerformanceManager.setSceneAction(PerformanceManager.sceneTag)
    }

    private fun releaseWakeLock() {
        PerformanceManager.release()
    }

    /**
     * Returns null when the job may run. Otherwise the result is 0 when there is nothing to paste
     * or the destination bean has isSelected false or no path, or Pair(1, detail) when
     * FileCopyHelper.checkPasteError reports a problem.
     */
    open fun exceptionDetection(): Any? {
        if (this.operateFiles.isEmpty() || !this.destFile.isSelected || this.destFile.path.isNullOrEmpty()) {
            FileLogger.debugWithTag(this.logTag, "exceptionDetection: mOperateFiles is null or mDestFile is wrong[dir=${destFile.isSelected}]")
            return 0
        } else {
            val pair = FileCopyHelper.checkPasteError(this.operateFiles, this.destFile)
            if (pair.first) {
                FileLogger.debugWithTag(this.logTag, "exceptionDetection: checkInSameFolder result=${pair.second}")
                return Pair(1, pair.second)
            }
            MediaStoreQuery.separateByBucket(this.operateFiles)
            return null
        }
    }

    /**
     * Returns true when the caller may go on to the next file, and false after the job has been
     * cancelled.
     */
    protected open fun handleFileError(sourceFile: File, destFile: File): Boolean {
        FileLogger.warnWithTag(this.logTag, "onDealFileError Failed to deal file: ${sourceFile.absolutePath} destFile ${destFile.absolutePath}")
        val checkPasteError = FileCopyHelper.checkBadSdDialog(destFile.absolutePath)
        // A bad SD card ends the job with error 3, plus error 5 when the check's second flag is
        // set; no dialog is shown.
        return if (checkPasteError.first) {
            notifyObserver(-1001, 3)
            if (checkPasteError.second) {
                notifyObserver(-1001, 5)
            }
            cancel()
            false
        } else {
            if (isDfsDeviceFail(sourceFile, destFile)) {
                FileLogger.debugWithTag(this.logTag, "onDealFileError: is dfs device fail")
                // notifyDismissed later reports this code under -1002 instead of the default
                // dismissal.
                dfsErrorCode = if (this is FileActionCut) 9 else 8
                cancel()
                return false
            }
            // Without a stored 'apply to all', the worker shows the fail dialog and blocks until
            // the callback notifies the lock. If the job is cancelled meanwhile, failChoice stays
            // -1 and the job is cancelled below.
            if (!this.hasChoiceFlag(1)) {
                FileLogger.debugWithTag(this.logTag, "onDealFileError: ask user choose when fail")
                this.failChoice = -1
                this.showReplaceOrFailDialog(sourceFile.name, false)
                this.waitLock()
                FileLogger.debugWithTag(this.logTag, "onDealFileError: user choose [${this.failChoice}] when fail")
                if (this.failChoice == 2) {
                    // prepareOperate runs again after the dialog and before the worker resumes,
                    // the same as copyRun does after the replace dialog.
                    this.prepareOperate()
                }
            } else {
                FileLogger.debugWithTag(this.logTag, "onDealFileError: user has been choose [${this.failChoice}] when fail")
            }
            if (this.failChoice == 2) {
                this.skipFile(sourceFile)
                true
            } else {
                cancel()
                false
            }
        }
    }

    /**
     * notify must hold the monitor; it wakes the worker blocked in waitLock.
     */
    protected fun notifyLock() {
        try {
            synchronized(lock) {
                lock.notify()
            }
        } catch (exception: Exception) {
            FileLogger.errorWithTag(this.logTag, "releaseLock exception: ${exception.message}")
        }
    }

    /**
     * Keeps one bean per dialog kind and updates only its file name before posting it to observers
     * under code 6; the bean's callback later stores the choice.
     */
    protected fun showReplaceOrFailDialog(errorName: String, isExist: Boolean) {
        FileLogger.debugWithTag(this.logTag, "showReplaceOrFailDialog: replace=${isExist}, file=${errorName}")
        if (isExist) {
            if (this.replaceObserver == null) {
                this.initReplaceObserver()
            }
            this.replaceObserver?.fileName = errorName
            this.notifyObserver(6, this.replaceObserver)
        } else {
            if (this.failObserver == null) {
                this.initFailObserver()
            }
            this.failObserver?.fileName = errorName
            this.notifyObserver(6, this.failObserver)
        }
    }

    /**
     * Returns at once if the job is already cancelled; otherwise blocks until notifyLock runs. An
     * exception such as an interrupt is logged, and the caller goes on with whatever choice is
     * stored.
     */
    protected fun waitLock() {
        if (!this.isCancelled()) {
            try {
                synchronized(lock) {
                    lock.wait()
                }
            } catch (exception: java.lang.Exception) {
                FileLogger.errorWithTag(this.logTag, "waitLock exception: ${exception.message}")
            }
        }
    }

    private fun initReplaceObserver() {
        this.replaceObserver = FileCopyObserver.FileReplaceBean(true, null)
        // Stores the choice before notifying, so the worker reads it right after waking; flag true
        // records 'apply to all' as bit 2.
        this.replaceObserver!!.replaceDialogData = object : ReplaceDialog.ReplaceCallback {
            override fun onChoice(choice: Int, flag: Boolean) {
                replaceChoice = choice
                if (flag) {
                    addChoiceFlag(2)
                }
                notifyLock()
            }
        }
    }

    private fun initFailObserver() {
        this.failObserver = FileCopyObserver.FileReplaceBean(false, null)
        // Same pattern as the replace callback, but it records 'apply to all' as bit 1 and writes
        // failChoice.
        this.failObserver!!.replaceDialogData = object : ReplaceDialog.ReplaceCallback {
            override fun onChoice(choice: Int, flag: Boolean) {
                failChoice = choice
                if (flag) {
                    addChoiceFlag(1)
                }
                notifyLock()
            }
        }
    }

    private fun addChoiceFlag(code: Int) {
        // Example: flags start at 0, addChoiceFlag(2) gives 2, then addChoiceFlag(1) gives 3;
        // hasChoiceFlag(1) is then 3 and 1 = 1, so true.
        this.userChoiceFlags = code or this.userChoiceFlags
    }

    private fun hasChoiceFlag(code: Int): Boolean {
        return (this.userChoiceFlags and code) > 0
    }

    /**
     * Returns false only when the replace answer cancels the job, and that path returns without
     * calling finishOperate. A job cancelled elsewhere breaks out of the loop, still runs
     * finishOperate and returns true.
     */
    open fun copyRun(): Boolean {
        FileLogger.debugWithTag(this.logTag, "copyRun: mOperateFiles.size = ${operateFiles.size}")
        this.copying = false
        this.prepareOperate()
        val destPath = File(destFile.path)
        for (fileBean in operateFiles) {
            if (this.isCancelled()) {
                FileLogger.debugWithTag(this.logTag, "workRun: isCancelled = true")
                break
            } else if (fileBean.displayName.isNullOrEmpty() || fileBean.path.isNullOrEmpty()) {
                // Beans with no name or path are logged and passed over without calling skipFile.
                FileLogger.debugWithTag(this.logTag, "workRun: file name or path is empty: ${fileBean.displayName}")
            } else {
                val src = File(fileBean.path)
                // The target keeps the bean's display name inside the destination folder, and that
                // path is the one checked for a clash.
                val dest = File(destPath, fileBean.displayName)
                if (dest.exists()) {
                    if (!this.hasChoiceFlag(2)) {
                        FileLogger.debugWithTag(this.logTag, "workRun: ask user choose when exit")
                        this.replaceChoice = -1
                        this.showReplaceOrFailDialog(src.name, true)
                        this.waitLock()
                        FileLogger.debugWithTag(this.logTag, "workRun: user choose [${this.replaceChoice}] when exit")
                        when(this.replaceChoice) {
                            // Any valid answer reruns prepareOperate before the file is handled;
                            // -1 or any other value falls through to cancel below.
                            0, 1, 2 ->  this.prepareOperate()
                        }
                    } else {
                        FileLogger.debugWithTag(this.logTag, "workRun: user has been choose [${this.replaceChoice}] when exist")
                    }
                    when(this.replaceChoice) {
                        0 -> {
                            // Keep both: FileUtils2 builds a unique name from the base name and
                            // dotted extension, so photo.jpg gives base photo and extension .jpg,
                            // while a file with no extension passes an empty one. If no path comes
                            // back, nothing is copied for this file.
                            val baseName = src.nameWithoutExtension
                            var extension = src.extension
                            if (!extension.isNullOrEmpty()) {
                                extension = ".$extension"
                            }
                            val newDestBean = FileUtils2.createUniqueFileBean(this.destFile, baseName, extension)
                            FileLogger.debugWithTag(this.logTag, "dealFileWhenExist: keep both, new file=${newDestBean?.path}")
                            if (!newDestBean?.path.isNullOrEmpty()) {
                                copyOneFile(src, File(newDestBean!!.path!!), fileBean.isSelected)
                            }
                        }
                        1 -> {
                            copyOneFile(src, dest, fileBean.isSelected)
                        }
                        2 -> {
                            skipFile(src)
                        }
                        else -> {
                            cancel()
                            return false
                        }
                    }
                } else {
                    // No clash, so the file is copied straight to its display name.
                    copyOneFile(src, dest, fileBean.isSelected)
                }
            }
        }
        finishOperate()
        return true
    }

    private fun registerMediaMountReceiver() {
        FileLogger.debugWithTag(this.logTag, "registerMediaMountReceiver")
        this.mediaMountReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                FileLogger.debugWithTag(logTag, "onReceive action = ${intent.action}, value=${intent.dataString}, dest=${destFile.path}")
                when (intent.action) {
                    Intent.ACTION_MEDIA_EJECT, Intent.ACTION_MEDIA_BAD_REMOVAL,
                    Intent.ACTION_MEDIA_REMOVED, Intent.ACTION_MEDIA_UNMOUNTED -> {
                        if (!destFile.path.isNullOrEmpty() && !intent.dataString.isNullOrEmpty()
                            && destFile.path!!.startsWith(intent.dataString!!.replace("file://", ""), ignoreCase = true)) {
                            FileLogger.debugWithTag(logTag, "onReceive, the sdcard unmounted, interrupt operate")
                            // The receiver unregisters itself, so repeated removal broadcasts for
                            // the same volume trigger the interrupt only once.
                            unregisterMediaMountReceiver()
                            FileCopyHelper.resetInterrupt()
                        }
                    }

                }
            }
        }
        try {
            MyApplication.getAppContext().registerReceiverCompat(this.mediaMountReceiver!!, IntentFilter(Intent.ACTION_MEDIA_REMOVED).apply {
                addAction(Intent.ACTION_MEDIA_BAD_REMOVAL)
                addAction(Intent.ACTION_MEDIA_UNMOUNTED)
                addAction(Intent.ACTION_MEDIA_EJECT)
                // The media broadcasts carry file: URIs, so the filter needs this scheme to match
                // them.
                addDataScheme("file")
            })
        } catch (exception: Exception) {
            FileLogger.warnWithTag(this.logTag, "registerMediaMountReceiver failed: ${exception.message}")
        }
    }

    private fun registerDfsMountReceiver() {
        FileLogger.debugWithTag(this.logTag, "registerDfsMountReceiver")
        this.dfsMountReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                FileLogger.debugWithTag(logTag, "onReceive action = ${intent.action}, dest=${destFile.path}")
                // Any DFS disconnect broadcast triggers the interrupt and unregisters the
                // receiver, without checking which device it concerns.
                if (intent.action == "com.oplus.filemanger.dfm.ACTION_DFS_DISCONNECT") {
                    unregisterDfsMountReceiver()
                    FileCopyHelper.resetInterrupt()
                }
            }
        }
        try {
            MyApplication.getAppContext().registerReceiverCompat(this.dfsMountReceiver!!, IntentFilter("com.oplus.filemanger.dfm.ACTION_DFS_DISCONNECT"))
        } catch (exception: Exception) {
            FileLogger.warnWithTag(this.logTag, "registerMediaMountReceiver failed: ${exception.message}")
        }
    }

    private fun unregisterDfsMountReceiver() {
        // Catches the exception unregisterReceiver throws for a receiver that is not registered.
        // The field is cleared in every case, so a second call does nothing.
        val receiver = this.dfsMountReceiver
        if (receiver != null) {
            try {
                MyApplication.getAppContext().unregisterReceiver(receiver)
            } catch (illegalArgumentException: java.lang.Exception) {
                FileLogger.errorWithTag(this.logTag, " $illegalArgumentException")
            }
        }
        this.dfsMountReceiver = null
    }

    private fun unregisterMediaMountReceiver() {
        val receiver = this.mediaMountReceiver
        if (receiver != null) {
            try {
                // Same handling as the DFS receiver: a failed unregister is ignored, and the field
                // is still cleared below.
                MyApplication.getAppContext().unregisterReceiver(receiver)
            } catch (e: Exception) {
                // 无需处理
            }
        }
        this.mediaMountReceiver = null
    }

    companion object
}
