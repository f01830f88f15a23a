/*
 * Restores chosen recycle-bin files through RecycleFileManager. execute copies the selection and
 * hands it, with the flag, to restoreFiles on the observer's activity. A private listener later
 * turns the outcome into sound, vibration and a single boolean for the observer. Each instance
 * serves one execute call, because its fields are cleared afterwards.
 */
package com.velvatra.recyclebin.operation.action

import androidx.activity.ComponentActivity
import androidx.lifecycle.LifecycleOwner as p_2
import com.velvatra.common.utils.DeleteSoundUtil
import app.base.BaseFileBean as FileBean
import com.velvatra.common.utils.Logger2
import com.velvatra.common.utils.VibrationUtils
import com.velvatra.recyclebin.operation.BaseOperation
import com.velvatra.recyclebin.operation.OperationCallback
import app.recyclebin.listener.FileRestoreObserver
import app.recyclebin.RecycleFileManager

class RecycleBinRestoreAction(
  lifecycle: p_2,
  selectFiles: List<FileBean>,
  flag: Int
) {
  private var lifecycle: p_2? = lifecycle
  private var selectFiles: List<FileBean>? = selectFiles
  private var flag: Int = flag

  fun execute(uiObserver: FileRestoreObserver) {
    if (selectFiles.isNullOrEmpty()) {
      // An empty selection returns here without clearing the fields.
      Logger2.warnWithTag(TAG, "executeRecycleBinRestore, Failed to execute: select file is empty")
      return
    }
    (uiObserver.getContext() as? ComponentActivity)?.let { activity ->
      val callback = RestoreOperationListener(uiObserver)
      // The non-null assertion holds because of the check above, and the manager receives a copy,
      // not this list.
      val sourceFiles = ArrayList<FileBean>(selectFiles!!.size)
      selectFiles?.let { sourceFiles.addAll(it) }
      Logger2.debugWithTag(TAG, "executeRecycleBinRestore,  Use recycle bin delete function to execute")
      RecycleFileManager.getInstance().restoreFiles(activity, sourceFiles, callback, flag)
    } ?: run {
      Logger2.warnWithTag(TAG, "executeRecycleBinRestore,  Failed to execute: context is null or not an activity")
    }
    // Cleared whether or not the restore started, so a second execute finds no selection and
    // returns early.
    lifecycle = null
    selectFiles = null
    flag = -1
  }

  private class RestoreOperationListener(private val uiObserver: FileRestoreObserver)
    : OperationCallback {

    /**
     * Success means at least one file was restored. Total 5 and failed 2 gives true, plays the
     * sound with the haptic tick. Total 0, or total equal to failed, gives false and does neither.
     */
    override fun onResult(type: Int, operationResult: BaseOperation.OperationResult) {
      Logger2.debugWithTag(TAG,"RecycleBinOperationListener total = ${operationResult.totalCount} failed = ${operationResult.failedCount}")
      if (operationResult.totalCount > operationResult.failedCount){
        DeleteSoundUtil.playOrLoadSound()
        VibrationUtils.vibrate()
      }

      uiObserver.notifyResult(operationResult.totalCount > operationResult.failedCount)
    }
  }

  companion object {
    private const val TAG = "FileActionRestore"
  }

}
