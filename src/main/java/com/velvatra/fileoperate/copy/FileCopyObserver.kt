/*
 * Turns the results of a copy operation into UI: dialogs, toasts and snackbars. Each result
 * arrives as a Pair whose first element is a code. onCustomResult animates the progress bar from
 * 90 to 100, then dismisses the progress dialog and passes the result back into handleCustomResult
 * under code -1000. handleCustomResult dispatches on the code and, for -1001, on a nested Int or
 * Pair. The replace, sdcard and error dialogs are kept in fields so that isShowing can report
 * them. recycle dismisses the replace and sdcard dialogs and clears the context reference.
 */
package com.velvatra.fileoperate.copy

import android.animation.Animator
import android.animation.ValueAnimator
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.ProgressBar
import app.compat2.FeatureCompat
import app.fileaction2.BaseFileActionObserver
import com.garberex.appcompat.progressbar.COUIHorizontalProgressBar
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.utils.AndroidVersionChecks
import com.velvatra.common.utils.BuildFlags
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.SnackBarUtils
import com.velvatra.common.utils.ToastUtils
import com.oplus.filemanager.dfm.DFMManager
import com.oplus.filemanager.interfaze.privacy.CollectPrivacyUtils
import file.browser.FileBrowserLauncher
import res.R

/**
 * 文件复制observer
 *
 * @param context 上下文
 * @constructor copy文件复制调度者
 *
 */
abstract class FileCopyObserver(context: ContextThemeWrapper) : BaseFileActionObserver(context) {
    /**
     * Replace dialog currently held; it is dismissed and rebuilt on every code-6 result, and it is
     * null when the context was not a live Activity.
     */
    private var replaceController: ReplaceDialog? = null
    /**
     * Kept so that a repeated code-3 result does not stack a second bad-sdcard dialog while one is
     * showing.
     */
    private var sdcardDialog: Dialog? = null
    /**
     * Last storage error dialog; it is set only when FeatureCompat.getPairFlags() is non-null, and
     * otherwise a toast is shown instead.
     */
    private var errorDialog: Dialog? = null
    open val tag = "FileCopyObserver"
    /**
     * Read once at construction and never reassigned; it is used only for the code-9 cancelled
     * message.
     */
    private var deviceName: String? = DFMManager.remoteDeviceName

    override fun onCustomResult(
        context: ContextThemeWrapper,
        result: Pair<*, *>
    ) {
        ToastUtils.getToast()?.cancel()
        FileLogger.debugWithTag(
            "BaseFileActionObserver",
            "ACTION_DONE_FOR_EXTERNAL_PATH"
        )
        val dialog = dialog
        val view = dialog?.window?.findViewById<View>(R.id.progress)
        // The result is reported only when the progress view is this bar type; with no dialog or
        // another view, neither onDialogResult nor handleCustomResult runs from here.
        if (view is COUIHorizontalProgressBar) {
            // Runs the bar from 90 to 100 over 400 ms; halfway through, the bar shows 95.
            val animator = ValueAnimator.ofInt(90, 100).setDuration(400)
            animator.addUpdateListener {
                updateProgress(
                    view,
                    animator,
                    it
                )
            }
            animator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                // The order is needed: the progress dialog is dismissed first, then onDialogResult
                // gets success as result.first == -1000, then the result is rerouted as code
                // -1000, so the copy-success snackbar or toast appears whatever the original code
                // was.
                override fun onAnimationEnd(animation: Animator) {
                    dismissDialog()
                    onDialogResult(
                        result.first == -1000,
                        result.second
                    )
                    handleCustomResult(
                        context,
                        Pair(-1000, result.second)
                    )
                }

                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
            animator.start()
        }
    }

    private fun updateProgress(
        view: View,
        animator: ValueAnimator,
        valueAnimator: ValueAnimator
    ) {
        val progressBar: ProgressBar = view as COUIHorizontalProgressBar
        // The value is an Int because the animator was built with ofInt.
        progressBar.progress = animator.animatedValue as Int
    }

    fun sendStorageBroadcast(context: Context, action: String) {
        // The broadcast carries storage_type sdcard and the caller's package name.
        val intent = Intent(action)
        intent.putExtra("storage_type", "sdcard")
        intent.putExtra("package_name", context.packageName)

        // On API 27 and above, delivery is limited to the system UI package, and that package is
        // recorded through CollectPrivacyUtils before sending.
        if (FileManagerUtils.isApi27OrAbove()) {
            intent.setPackage("com.android.systemui")
            CollectPrivacyUtils.collectInstalledAppList("com.android.systemui")
        }

        context.sendBroadcast(intent)
    }

    fun showBadSdcardNotice(context: Context) {
        FileLogger.debugWithTag(tag, "showBadSdcardNotice")
        sendStorageBroadcast(
            context,
            "oppo.intent.action.BAD_STORAGE_NOTICE"
        )
        // The first action is always sent; the second is added only on API 30 and above.
        if (AndroidVersionChecks.isAtLeastApi30()) {
            sendStorageBroadcast(
                context,
                "oplus.intent.action.BAD_STORAGE_NOTICE"
            )
        }
    }

    private fun showDiskSpaceDialog(context: Context, size: String) {
        // With no size to format, a generic not-enough-space toast is shown instead of the sized
        // message.
        if (size.isEmpty()) {
            ToastUtils.showShortToast(FileManagerStringIds.storage_space_not_enough)
            return
        }
        // The size is the first format argument and the unable-to-paste text is the second.
        val message = context.getString(
            FileManagerStringIds.disk_space_not_enough,
            size,
            context.getString(FileManagerStringIds.unable_to_paste)
        )
        // The dialog is used only when FeatureCompat.getPairFlags() is non-null; otherwise the
        // same message appears as a short toast.
        if (FeatureCompat.getPairFlags() != null) {
            errorDialog = CopyDialogs.createErrorDialog(context, message)
            errorDialog?.show()
        } else {
            ToastUtils.showShortToastText(message)
        }
    }

    fun showErrorDialog(context: Context, message: String) {
        if (FeatureCompat.getPairFlags() != null) {
            errorDialog = CopyDialogs.createErrorDialog(context, message)
            errorDialog?.show()
        } else {
            ToastUtils.showShortToastText(message)
        }
    }

    /**
     * True if the base dialog or any of the three held dialogs is showing; a null dialog counts as
     * not showing.
     */
    override fun isShowing(): Boolean = super.isShowing() ||
            (replaceController?.isShowing() ?: false) ||
            (sdcardDialog?.isShowing ?: false) ||
            (errorDialog?.isShowing ?: false)

    /**
     * Returns true only for code 6; every other code, including those it acts on, falls through to
     * false.
     */
    override fun handleCustomResult(
        context: Context,
        result: Pair<*, *>
    ): Boolean {
        when (result.first) {
            6 -> {
                FileLogger.debugWithTag(
                    tag,
                    "SHOW_REPLACE_OR_FAIL_DIALOG result.second = ${result.second}"
                )
                // The progress dialog and any earlier replace dialog are dismissed before the new
                // one is built, so at most one replace dialog is held; a second value that is not
                // a FileReplaceBean leaves none shown.
                dismissDialog()
                replaceController?.dismiss()
                if (result.second is FileReplaceBean) {
                    val replaceBean = result.second as FileReplaceBean
                    replaceController = CopyDialogs.createReplaceDialog(context, replaceBean)
                    replaceController?.show()
                }
                return true
            }

            -1000 -> {
                FileLogger.debugWithTag(
                    tag,
                    "ACTION_DONE result.second = ${result.second}"
                )
                // A snackbar with a click action needs an Activity and a String second value,
                // which is passed to startFileBrowserFragment; otherwise only a long toast
                // appears.
                if (context is Activity && result.second is String) {
                    SnackBarUtils.showSnackBarByResId(
                        context,
                        FileManagerStringIds.copy_success,
                        clickListener = {
                            Injector.injectFactory<FileBrowserLauncher>()?.startFileBrowserFragment(
                                context as Activity,
                                result.second as String
                            )
                        })
                } else {
                    ToastUtils.showLongToast(FileManagerStringIds.copy_success)
                }
            }

            -1001 -> {
                // The second value is either a Pair of a sub-code and a String message, or a bare
                // code. A Pair with sub-code 1 toasts its string, while a bare 1 shows the
                // same-file toast. A Pair with 5 opens the error dialog, while a bare 5 sends the
                // bad-storage broadcasts. Unmatched codes, including 4, show nothing.
                when (result.second) {
                    is Pair<*, *> -> {
                        val secondResult = result.second as Pair<*, *>
                        when (secondResult.first) {
                            2 -> {
                                // The String is the size text; an empty one falls back to a toast
                                // in showDiskSpaceDialog.
                                showDiskSpaceDialog(context, secondResult.second as String)
                            }

                            1 -> {
                                ToastUtils.showShortToastText(secondResult.second as String)
                            }

                            11 -> {
                                ToastUtils.showShortToastText(secondResult.second as String)
                            }

                            10 -> {
                                ToastUtils.showShortToastText(secondResult.second as String)
                            }

                            5 -> {
                                showErrorDialog(context, secondResult.second as String)
                            }
                        }
                    }

                    4 -> {}

                    3 -> {
                        // A new dialog is built only when none exists or the last one is no longer
                        // showing.
                        if (sdcardDialog == null || sdcardDialog?.isShowing == false) {
                            sdcardDialog = CopyDialogs.createSdcardBadDialog(context)
                            sdcardDialog?.show()
                        }
                    }

                    0 -> {
                        ToastUtils.showShortToast(FileManagerStringIds.toast_file_not_exist)
                    }

                    1 -> {
                        ToastUtils.showLongToast(FileManagerStringIds.paste_same_file_normal)
                    }

                    5 -> {
                        showBadSdcardNotice(context)
                    }
                }
            }

            -1002 -> {
                FileLogger.debugWithTag(
                    tag,
                    "ACTION_CANCELLED result.second = ${result.second}"
                )
                // Other cancellation codes only log.
                when (result.second) {
                    8 -> ToastUtils.showShortToast(
                        FileManagerStringIds.copy_failed_by_device_disconnect
                    )

                    9 -> {
                        // The device-named message needs a non-empty deviceName and
                        // BuildFlags.isFeatureEnabled(); otherwise the generic disconnect text is
                        // used.
                        val message = if (!deviceName.isNullOrEmpty() && BuildFlags.isFeatureEnabled()) {
                            context.getString(
                                FileManagerStringIds.toast_move_failed_by_device_name_disconnect,
                                deviceName
                            )
                        } else {
                            context.getString(FileManagerStringIds.move_failed_by_device_disconnect)
                        }
                        ToastUtils.showShortToastText(message)
                    }
                }
            }
        }
        return false
    }

    /**
     * Drops the dismiss listener and clears contextRef after dismissing, so the observer no longer
     * holds its context.
     */
    override fun recycle() {
        FileLogger.debugWithTag(tag, "recycle")
        replaceController?.dismiss()
        sdcardDialog?.dismiss()
        assignDismissListener(null)
        contextRef.clear()
    }

    /**
     * Carries a file name and a replace flag to the replace dialog, along with an optional
     * callback.
     */
    class FileReplaceBean(private var mIsReplace: Boolean, private var mFileName: String?) {
        var fileName: String?
            get() = mFileName
            set(value) {
                mFileName = value
            }
        val isReplace: Boolean get() = mIsReplace
        /**
         * Not part of equals or hashCode, so two beans with the same flag and name compare equal
         * whatever callback they hold.
         */
        var replaceDialogData: ReplaceDialog.ReplaceCallback? = null

        fun clearReplaceDialogData() {
            replaceDialogData = null
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is FileReplaceBean) return false

            if (mIsReplace != other.mIsReplace) return false
            if (mFileName != other.mFileName) return false

            return true
        }

        /**
         * Combines the fields as 31 * flagHash + nameHash, using 0 for a null name, which keeps it
         * consistent with equals.
         */
        override fun hashCode(): Int {
            var result = mIsReplace.hashCode()
            result = 31 * result + (mFileName?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String = "FileReplaceBean(mIsReplace=$mIsReplace, mFileName=$mFileName)"
    }

    companion object
}
