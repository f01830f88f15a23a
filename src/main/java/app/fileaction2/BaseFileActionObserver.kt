/*
 * Turns (status, payload) pairs from a BaseFileAction into dialog changes and callbacks on the
 * main thread. resultObserver records the status in progressState and lets handleCustomResult
 * claim it. If unclaimed, it dispatches: -2000 shows a progress dialog, -2001 updates it, -2002
 * closes it, -1000 and -1001 close it and call onActionDone, -1002 closes it and calls
 * onDismissed, -1003 goes to onCustomResult, -2003 shows a toast and -3000 calls onRecycled.
 * Cancelling the dialog calls the dismiss listener that the action installs, which cancels the
 * action. recycle closes the dialog, drops the listener and context, and removes pending delayed
 * work.
 */
package app.fileaction2

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.ContextThemeWrapper
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.garberex.appcompat.progressbar.COUIHorizontalProgressBar
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.ToastUtils
import res.R
import ui.hooks.ActionCallback
import java.lang.ref.WeakReference

abstract class BaseFileActionObserver(context: ContextThemeWrapper) :
    ActionCallback {
    /**
     * Payload for -2000: indeterminate picks a spinner over a horizontal bar, isOtgOrSDCard shows
     * the dialog at once instead of after a delay, and currentProgress is the starting value on a
     * bar whose max is 100.
     */
    data class ProgressDialogBean(
        val title: String? = null,
        val indeterminate: Boolean,
        val currentProgress: Int = 0,
        val isOtgOrSDCard: Boolean = false
    )

    interface DismissListener {
        fun onDismiss()
    }

    open fun isShowing(): Boolean = dialog?.isShowing == true

    open fun onActionStart() {

    }

    protected val contextRef: WeakReference<ContextThemeWrapper> =
        WeakReference(context)

    // 最近收到的状态码，延迟显示进度框前据此判断
    private var progressState = 0

    /**
     * At most one dialog exists at a time, because every show path dismisses the previous one
     * first.
     */
    protected var dialog: AlertDialog? = null
        private set
    private var dismissListener: DismissListener? = null

    protected val handler = Handler(Looper.getMainLooper())

    val resultObserver: androidx.lifecycle.Observer<Pair<Any?, Any?>> =
        androidx.lifecycle.Observer { result ->
            progressState = (result.first as? Int) ?: 0
            // If the context has been collected, the result is dropped, but progressState has
            // already been updated.
            val ctx = getContext() ?: return@Observer
            // 子类可先行处理，返回 true 则不再分发
            if (handleCustomResult(ctx, result)) return@Observer
            // Status codes not listed here are ignored.
            when (result.first) {
                -2000 -> {
                    showPrompt(result.second)
                }

                -2003 -> {
                    showDebug(result.second)
                }

                -2001 -> {
                    updateProgress(result.second)
                }

                -2002 -> {
                    dismissDialog()
                }

                -1000,
                -1001 -> {
                    dismissDialog()
                    onActionDone(
                        result.first == -1000,
                        result.second
                    )
                }

                -1003 -> onCustomResult(
                    ctx,
                    result
                )

                -1002 -> {
                    dismissDialog()
                    onDismissed()
                }

                -3000 -> onRecycled()
            }
        }
    protected open fun handleCustomResult(
        context: Context,
        result: Pair<*, *>
    ): Boolean = false

    fun getContext(): ContextThemeWrapper? = contextRef.get()

    fun getDismissListener(): DismissListener? = dismissListener

    protected open fun onDismissed() {

    }

    override fun onDialogResult(yesOrNo: Boolean, param: Any?) {

    }

    /** The action's end (true for -1000); observers that do not override it hand it to onDialogResult. */
    open fun onActionDone(result: Boolean, data: Any? = null) = onDialogResult(result, data)

    /**
     * After this, getContext returns null, so resultObserver drops every further result.
     */
    open fun recycle() {
        FileLogger.debugWithTag("BaseFileActionObserver", "recycle")
        dismissDialog()
        dismissListener = null

        contextRef?.clear()
        handler.removeCallbacksAndMessages(null)
    }

    protected open fun onRecycled() {

    }

    fun assignDismissListener(lifecycle: DismissListener?) {
        this.dismissListener = lifecycle
    }

    protected open fun onCustomResult(
        context: ContextThemeWrapper,
        result: Pair<*, *>
    ) {

    }

    /**
     * Example: without the OTG flag, the dialog appears after 300 ms only if the latest status is
     * still -2000 or -2001; if -1000 arrives within that time, progressState is -1000 and no
     * dialog is shown, so short operations never flash a dialog.
     */
    fun showPrompt(param: Any?) {
        dismissDialog()
        val needSpinner = param is ProgressDialogBean && param.isOtgOrSDCard
        val ctx = getContext() ?: return
        if (needSpinner)
            showProgressDialog(ctx, param)
        else
            handler.postDelayed({
                if (needSpinner || progressState == -2000 || progressState == -2001)
                    showProgressDialog(ctx, param)
                else {
                    FileLogger.debugWithTag(
                        "BaseFileActionObserver",
                        "need not showProgressDialog"
                    )
                }
            }, 300)
    }

    /**
     * Payloads other than ProgressDialogBean are ignored; show is called here only for the
     * horizontal dialog, whose max is 100.
     */
    fun showProgressDialog(context: Context, param: Any?) {
        // Reads the field at dismissal time, so the dialog calls whatever listener is set when it
        // is cancelled.
        val dismissListener = Runnable {
            this.dismissListener?.onDismiss()
        }
        if (param is ProgressDialogBean) {
            dismissDialog()
            dialog = if (param.indeterminate) {
                ProgressDialogHelper.createSpinnerDialog(
                    context,
                    param.title,
                    dismissListener
                )
            } else {
                ProgressDialogHelper.createHorizontalProgressDialog(
                    context,
                    param.title,
                    100,
                    dismissListener
                )
            }
            if (!param.indeterminate) {
                dialog?.show()
            }
            val progressBar = dialog?.window?.findViewById<View>(R.id.progress)
            if (progressBar is COUIHorizontalProgressBar) {
                progressBar.setProgress(param.currentProgress)
            }
        }
    }

    /**
     * The payload must be a String; any other type throws ClassCastException.
     */
    fun showDebug(param: Any?) {
        ToastUtils.showShortToastText(param as String)
    }

    /**
     * Only an Int payload applies, and only when the current dialog contains the horizontal bar;
     * otherwise nothing changes.
     */
    protected fun updateProgress(obj: Any?) {
        if (obj is Int) {
            val progressBar = dialog?.window?.findViewById<View?>(R.id.progress)
            if (progressBar is COUIHorizontalProgressBar) {
                progressBar.setProgress(obj)
            }
        }
    }

    fun setDismissListener(lifecycle: DismissListener) {
        this.dismissListener = lifecycle
    }

    /**
     * Exceptions from dismiss are swallowed, so the dialog reference is always cleared.
     */
    fun dismissDialog() {
        try {
            dialog?.dismiss()
        } catch (ignored: Exception) {
        }
        dialog = null
    }

}
