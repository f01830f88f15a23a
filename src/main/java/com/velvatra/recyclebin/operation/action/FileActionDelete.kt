/*
 * Deletes the selected recycle-bin files, either at once or after a bottom confirm dialog; a
 * delete-all of several files on a secured device also needs a device credential check. execute
 * registers the object as a lifecycle observer of the ComponentActivity and chooses the path. The
 * paths that go ahead end in deleteFiles, which hands a copy of the selection to
 * RecycleFileManager.scanFiles with a result callback and a cancel listener. When a result has at
 * least one success, it records the affected parent folders and updates recent-file data, then
 * reports to the ActionCallback and plays the delete sound. onDestroy unregisters the observer and
 * releases the delete task; it runs on activity destroy, on cancel, or after a result that is not
 * cancelled.
 */
package com.velvatra.recyclebin.operation.action

import app.activity.ActivityCallbacks
import android.app.Activity
import android.app.KeyguardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.Gravity
import androidx.activity.ComponentActivity
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import app.base.BaseFileBean
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.MyApplication
import com.velvatra.common.StringResources
import com.velvatra.common.utils.VibrationUtils
import com.velvatra.common.utils.DeleteSoundUtil
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.Injector
import com.velvatra.recyclebin.operation.BaseOperation.OperationResult
import com.velvatra.recyclebin.operation.CancelListener
import com.velvatra.recyclebin.operation.OperationCallback
import com.oplus.filemanager.interfaze.selronor.ISelroNor
import app.compat2.FeatureCompat
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder as AlertDialogBuilder
import app.fileops.FileOperations
import ui.hooks.ActionCallback
import ui.hooks.ActionHandle
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import app.recyclebin.listener.RecycleDeleteListener
import app.loader.ActionResultListener
import app.recyclebin.RecycleFileManager
import app.navigation.NavigationItemController
import app.provider3.RecycleBinUtils
import com.oplus.filemanager.R.style as ThemeRes

class FileActionDelete constructor(
    private val context: Context,
    private val mSelectFiles: List<BaseFileBean>,
    private val deleteAll: Boolean,
    private val operationType: Int,
    private val sourceType: Int,
    private var skipDialogs: Boolean
) : ActionHandle,
    LifecycleObserver {
    /**
     * Set only when execute runs on a ComponentActivity and cleared in onDestroy, so results that
     * arrive after destroy reach no one.
     */
    private var uiObserver: ActionCallback? = null

    /**
     * Handle from RecycleFileManager.scanFiles; it stays null unless the context is a
     * ComponentActivity.
     */
    private var deleteTask: RecycleDeleteListener? = null
    private var confirmDialog: AlertDialog? = null

    /**
     * Reports busy while the callback is busy, the confirm dialog is on screen, or the delete
     * task's dialog is showing.
     */
    override fun isBusy(): Boolean {
        return (uiObserver != null && uiObserver!!.isBusy())
                || (confirmDialog != null && confirmDialog!!.isShowing)
                || (deleteTask != null && deleteTask!!.isDialogShowing())
    }

    /**
     * Only asks the delete task to hide its dialog; an open confirm dialog is not dismissed here.
     */
    override fun cancel() {
        if (deleteTask != null) {
            deleteTask!!.hideDialog()
        }
    }

    private fun showConfirmDialog() {
        // The neutral button carries the delete action and leads to onConfirmClicked, while the
        // negative button just closes the dialog.
        confirmDialog = AlertDialogBuilder(context, ThemeRes.COUIAlertDialog_Bottom)
            .setWindowGravity(Gravity.BOTTOM)
            .setTitle(dialogTitle)
            .setMessage(foreverTipMessage)
            .setNeutralButton(RecycleBinUtils.getDeleteText(deleteAll)) { dialog , which ->
                onConfirmClicked(dialog, which)
            }
            .setNegativeButton(FileManagerStringIds.alert_dialog_no, null)
            .show()
    }

    override fun execute(uiObserver: ActionCallback): FileActionDelete {
        // An empty selection returns without observing the lifecycle or touching the callback.
        if (mSelectFiles.isEmpty()) {
            FileLogger.debugWithTag(TAG, "Failed to execute: select file is empty")
            return this
        }
        if (context is ComponentActivity) {
            this.uiObserver = uiObserver
            context.lifecycle.addObserver(this)
            // On Android 10 and later, any operationType other than 2054 asks for confirmation
            // first; otherwise deleteFiles runs at once, with both its confirm and progress flags
            // off when skipDialogs is set.
            val isLightVersion = operationType == 2054
            if (FeatureCompat.isAndroid10Plus() && !isLightVersion) {
                FileLogger.debugWithTag(
                    TAG,
                    "execute： isLightVersion, ask user confirm"
                )
                showConfirmDialog()
            } else {
                deleteFiles(!skipDialogs, !skipDialogs)
            }
        } else {
            // Without a ComponentActivity nothing is deleted and the callback is never told.
            FileLogger.warnWithTag(
                "FileActionDelete",
                "Failed to execute: context is null or not an ComponentActivity"
            )
        }
        return this
    }

    val foreverTipMessage: String
        get() {
            val tip: String
            // The single-file check comes first, so a delete-all of one file still uses the
            // one-file text; three files without deleteAll give the plural tip for 3.
            if (mSelectFiles.size == 1) {
                tip = MyApplication.appContext.getString(FileManagerStringIds.delete_one_forever_tip)
            } else if (deleteAll) {
                tip =
                    MyApplication.appContext.getString(FileManagerStringIds.delete_all_forever_tip)
            } else {
                tip = MyApplication.appContext
                    .resources
                    .getQuantityString(
                        StringResources.delete_forever_tip_new,
                        mSelectFiles.size,
                        mSelectFiles.size
                    )
            }
            return tip
        }

    val dialogTitle: String
        get() {
            // Uses the same order of cases as foreverTipMessage, so the title and the message
            // always match in form.
            val titleRes: String = if (mSelectFiles.size == 1) {
                MyApplication.appContext.getString(FileManagerStringIds.delete_one_title)
            } else if (deleteAll) {
                MyApplication.appContext.getString(FileManagerStringIds.delete_all_title)
            } else {
                MyApplication.appContext
                    .resources
                    .getQuantityString(
                        StringResources.delete_item_title,
                        mSelectFiles.size,
                        mSelectFiles.size
                    )
            }
            return titleRes
        }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        FileLogger.debugWithTag(TAG, "onDestroy()")
        // The task is released and dropped so that later isBusy and cancel calls see no task.
        if (context is ComponentActivity) {
            context.lifecycle.removeObserver(this)
        }
        uiObserver = null
        if (deleteTask != null) {
            deleteTask!!.release()
            deleteTask = null
        }
    }

    fun needsPasswordKeyguard(): Boolean {
        // Only a delete-all of more than one file on a device with a secure lock asks for the
        // credential.
        if ((deleteAll && mSelectFiles.size > 1)) {
            val keyguardManager = MyApplication.appContext
                .getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
            return keyguardManager.isDeviceSecure
        }
        return false
    }

    private fun onOperationResult(result: OperationResult, filesWriterLevel: Int) {
        // Only a status other than 0 and -4 at writer level 6 counts as cancelled; status 0 at
        // level 6 is a normal finish.
        val isCanceled = result.statusCode != 0
                && result.statusCode != -4
                && filesWriterLevel == 6
        // For operationType 1001 the callback also gets the writer level and the success count,
        // e.g. total 5 with 2 failed gives true and (level, 3); this branch never reports a
        // cancel.
        if (operationType == 1001) {
            uiObserver
                ?.onFinished(
                    result.totalCount > result.failedCount,
                    Pair(
                        filesWriterLevel,
                        (result.totalCount - result.failedCount).toLong()
                    )
                )
        } else {
            if (isCanceled) {
                uiObserver?.onCancelled()
            } else {
                uiObserver?.onFinished(result.totalCount > result.failedCount)
            }
        }
        // A cancelled result keeps the observer and the task alive instead of tearing them down.
        if (!isCanceled) {
            onDestroy()
        }
    }

    private fun playDeleteSound(result: OperationResult) {
        // Status -4 plays no sound or vibration; notifyFileService skips the same status.
        if (result.statusCode != -4) {
            FileLogger.debugWithTag(TAG, "playDeleteSound")
            DeleteSoundUtil.playOrLoadSound()
            VibrationUtils.vibrate()
        }
    }

    /**
     * Delete file/dir through the recycle bin operation.
     */
    fun deleteFiles(needShowConfirm: Boolean = true, needShowProgress: Boolean = true) {
        FileLogger.infoWithTag(
            TAG,
            "realDeleteFile showConfirmDialog " + needShowConfirm + ", showProgressDialog " + needShowProgress
        )
        // Order matters here: the bookkeeping for successes runs before onOperationResult, which
        // may call onDestroy and clear uiObserver, and the sound plays last.
        val listener: OperationCallback = object : OperationCallback {
            override fun onResult(writerLevel: Int, result: OperationResult) {
                FileLogger.debugWithTag(
                    TAG,
                    "RecycleBinOperationListener total: " + result.totalCount + ", failed: " + result.failedCount + ", statusCode: " + result.statusCode
                )
                if (result.totalCount > result.failedCount) {
                    notifyFileService(result)
                    refreshRecentPageData()
                }
                onOperationResult(result, writerLevel)
                playDeleteSound(result)
            }
        }
        // A cancel from the delete task tears everything down the same way as activity destroy.
        val cancelListener: CancelListener = object : CancelListener {
            override fun onCancel() {
                onDestroy()
            }
        }
        FileLogger.debugWithTag(TAG, "Use recycle bin delete function to execute")
        // The manager gets its own copy, so it never shares the constructor's list.
        val copyFiles = ArrayList<BaseFileBean>(
            mSelectFiles.size
        )
        copyFiles.addAll(mSelectFiles)
        val parameters = RecycleFileManager.RecycleFileParameters(
            needShowConfirm, sourceType, operationType, deleteAll,
            needShowProgress
        )
        // scanFiles only runs for a ComponentActivity; with any other context this call does
        // nothing.
        if (context is ComponentActivity) {
            deleteTask = RecycleFileManager.getInstance().scanFiles(
                context, copyFiles, listener, parameters
            )
            // The cancel listener is attached only when a handle came back.
            if (deleteTask != null) {
                deleteTask!!.setOperation(cancelListener)
            }
        }
    }

    private fun refreshRecentPageData() {
        // A fresh MainScope on the IO dispatcher keeps the injected calls off the caller's thread,
        // and the job is not tied to this object's lifecycle.
        MainScope().launch(Dispatchers.IO) {
            for (file in mSelectFiles) {

                // Each injected service may be absent, and then its step is skipped for that file.
                val debounceState: ActivityCallbacks? = Injector.injectFactory<ActivityCallbacks>()
                debounceState?.setStatus(file.path)

                val fileName = file.path
                if (fileName != null) {
                    val adapterType: ISelroNor? = Injector.injectFactory<ISelroNor>()
                    adapterType?.deleteOpenTime(fileName)
                }
            }
        }
    }

    /**
     * Opens the system screen that confirms the device credential. When it succeeds,
     * the files are deleted without showing the confirm dialog again.
     */
    private fun showPasswordKeyguard(context: Context?) {
        // Only a context that is a NavigationItemController and also a Fragment or Activity gets
        // the check; any other context returns without deleting.
        if ((context is NavigationItemController
                    && (context is Fragment || context is Activity))
        ) {
            // The listener is set before the intent starts so that the result for request 9070 can
            // reach it.
            context.setNavigationBinder(
                object : ActionResultListener {
                    override fun onActivityResult(
                        key: Int,
                        responseCode: Int,
                        mailFile: Intent?
                    ) {
                        val success = responseCode == Activity.RESULT_OK
                        // Any other request code, or a check that fails or is cancelled, leaves
                        // the files untouched.
                        if ((key == 9070
                                    && success)
                        ) {
                            // After the user inputs the correct password and presses the confirm button,
                            // the callback starts execution from here, without displaying the second
                            // dialog.
                            deleteFiles(false, true)
                        }
                    }
                }
            )
            // Targets the system settings app, with custom header text for pattern and numeric
            // credentials.
            val openIntent = Intent("android.app.action.CONFIRM_DEVICE_CREDENTIAL")
            openIntent.setPackage("com.android.settings")
            openIntent.putExtra("start_type",
                "customize_head")
            openIntent.putExtra("customize_head_str_pattern",
                context.getString(FileManagerStringIds.string_delete_password_pattern))
            openIntent.putExtra("customize_head_str_password",
                context.getString(FileManagerStringIds.string_delete_password_number))
            // If the screen cannot start, the error is logged and no delete happens.
            try {
                if (context is Fragment) {
                    context.startActivityForResult(openIntent,
                        9070)
                } else if (context is Activity) {
                    context.startActivityForResult(openIntent,
                        9070)
                }
            } catch (e: Exception) {
                FileLogger.errorWithTag(
                    TAG,
                    "Failed to start psd keyguard: " + e.message
                )
            }
        }
    }


    private fun notifyFileService(result: OperationResult) {
        // Status -4 records nothing, the same case that skips the sound.
        if (result.statusCode == -4) {
            return
        }
        // A set keeps each parent folder once, e.g. /a/x and /a/y give just /a.
        val parents = HashSet<String>()
        for (file in mSelectFiles) {
            val fileName = file.path
            if (fileName != null) {
                val parent = File(fileName).parent
                parents.add(parent)
            }
        }
        val fileFailedRecorder: FileOperations? = Injector.injectFactory<FileOperations>()
        // operationType 1001 passes 10 and an empty set; every other type passes 8 and the parent
        // folders.
        if (operationType == 1001) {
            fileFailedRecorder?.recordFailures(10, HashSet<String?>())
        } else {
            fileFailedRecorder?.recordFailures(8, parents)
        }
    }

    private fun onConfirmClicked(dialog: DialogInterface?, which: Int) {
        FileLogger.debugWithTag(
            TAG,
            "askUserConfirmDelete: positive button clicked"
        )
        // Deleting several files at once asks for the device credential first when the device is secured.
        if (needsPasswordKeyguard()) {
            FileLogger.debugWithTag(
                TAG,
                "isNeededShowPasswordKeyguard true"
            )
            showPasswordKeyguard(context)
        } else {
            // The user already confirmed in the dialog, so the delete runs without a second
            // confirm but with progress shown.
            deleteFiles(false, true)
        }
    }

    companion object {
        const val TAG: String = "FileActionDelete"
    }
}
