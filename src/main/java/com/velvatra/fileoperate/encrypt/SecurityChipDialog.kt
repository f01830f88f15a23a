/*
 * Shows encryption progress in one of two modes, picked by the style passed in. The security-chip
 * style inflates a custom layout with a frame animation, title, subtitle and cancel text. The
 * other style uses the standard dialog with a horizontal progress bar. Callers show it through
 * runShowRunnable, feed percentages to updateProgress, set counts with setTotalCount and
 * setFailCount, and end with dismissDelayed or forceFinish. In custom mode, dismissal runs a
 * chain: the title fades, the container slides, then the completion animation plays or a pause
 * runs, and finally the dialog is force-dismissed. The percent state lives in the companion
 * object, so all instances share it, and it is written from both background and main coroutines.
 */
package com.velvatra.fileoperate.encrypt

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import animation.CurveInterpolator

import com.garberex.appcompat.progressbar.COUIHorizontalProgressBar
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.MyApplication
import com.velvatra.common.StringResources
import com.velvatra.common.back.PredictiveBackUtils
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.fileoperate.IdRes
import com.velvatra.fileoperate.LayoutRes
import com.velvatra.fileoperate.SecurityChipRes
import com.velvatra.fileoperate.StyleRes
import com.oplus.anim.EffectiveAnimationView

import com.oplus.filemanager.R.style as ThemeRes

import com.garberex.appcompat.dialog.COUIAlertDialogBuilder as AlertDialogBuilder

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * onFinishCallback runs on back/search key-up in custom mode, on cancel in the standard cancelable
 * mode, and on the cancel text when there are no failures.
 */
class SecurityChipDialog(
    private val context: Context,
    private val style: Int,
    private val onFinishCallback: (() -> Unit)?,
) {

    /**
     * Built once in init; every show and dismiss path acts on this same instance.
     */
    private val dialog: AlertDialog

    /**
     * Bound to the main looper, so the runnables posted here run on the UI thread.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())

    // 开始时间
    private var startTime: Long = 0

    // 成功文件数量
    private var successCount = 0
    // 失败文件数量
    private var failCount = 0
    // 文件总数量
    private var totalCount = 0

    private var progressAnim: EffectiveAnimationView? = null
    private var titleView: TextView? = null
    private var subTitleView: TextView? = null
    private var cancelView: TextView? = null
    private var animContainer: LinearLayout? = null
    private var bodyView: LinearLayout? = null

    /**
     * Set by the cancel text. It lets finishWithResult hide the cancel text and slide the
     * container even when files failed.
     */
    private var userCancelled = false
    private var customViewShown = false

    // 可选的显示回调
    private var onShowCallback: (() -> Unit)? = null

    /**
     * Posted by dismissDelayed when the dialog has not yet been visible for 800 ms.
     */
    private val dismissRunnable = Runnable {
        dismissIfDone()
    }

    /**
     * Posted 400 ms after the completion animation ends, or 750 ms after the slide when files
     * failed.
     */
    private val forceDismissRunnable = Runnable {
        forceDismiss()
    }

    private val showRunnable = Runnable {
        showDialogNow()
    }

    init {
        val builder = AlertDialogBuilder(context, style)
        // Only these two styles reset the shared percents and get cancel handling. Any other style
        // gets a bare dialog.
        if (style == ThemeRes.COUIAlertDialog_Progress_Cancelable || isCustomStyle()) {
            curPercent = 0
            prePercent = 0
            if (isCustomStyle()) {
                customViewShown = true
                builder.setView(inflateView())
                builder.setOnKeyListener { dialog, keyCode, keyEvent -> onDialogKey(dialog, keyCode, keyEvent)
                }
            } else {
                // The negative button cancels the dialog, which fires the cancel listener and so
                // the finish callback.
                builder.setNegativeButton(android.R.string.cancel) { dialog, which -> cancelDialog(dialog, which) }
                builder.setOnCancelListener { dialog -> onDialogCancel(dialog) }
            }
        }
        dialog = builder.create()
    }

    /**
     * Runs the same branch as the late path of dismissDelayed, once the minimum display time has
     * passed.
     */
    private fun dismissIfDone() {
        if(!isCustomStyle()){
            dialog.dismiss()
            startTime = 0
        }else{
            finishWithResult()
        }
    }

    private fun forceDismiss() {
        customViewShown = false
        dialog.dismiss()
        startTime = 0
    }

    private fun cancelDialog(dialog: DialogInterface?, which: Int) {
        dialog?.cancel()
    }

    private fun onDialogCancel(dialog: DialogInterface?) {
        onFinishCallback?.invoke()
    }

    /**
     * With failures, the result is already on screen, so the text closes the dialog at once.
     * Otherwise it defers to the callback, and userCancelled changes what finishWithResult does
     * later.
     */
    private fun onCancelClick(view: View?) {
        userCancelled = true
        if (hasFailures()) {
            customViewShown = false
            dialog.dismiss()
        } else {
            onFinishCallback?.invoke()
        }
    }

    private fun onDialogKey(di: DialogInterface?, keyCode: Int, keyEvent: KeyEvent): Boolean {
        FileLogger.debugWithTag("DelayLoadingMinShowTimeDialog", "onKey keyCode:$keyCode keyEvent:$keyEvent")
        // Acting only on ACTION_UP makes one key press fire the callback once. Returning true
        // consumes the key.
        if (onFinishCallback != null && keyEvent.action == KeyEvent.ACTION_UP && (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH)) {
            FileLogger.debugWithTag("DelayLoadingMinShowTimeDialog", "DelayLoadingMinShowTimeDialog OnKey()  action = ${keyEvent.action}, keyCode = $keyCode")
            onFinishCallback.invoke()
            return true
        }
        return false
    }

    /**
     * Keeps the dialog visible for at least 800 ms from startTime. Example: shown at t=0 and
     * called at t=300 posts the dismissal 500 ms later. If startTime is 0, elapsed is huge and the
     * dismissal runs immediately.
     */
    fun dismissDelayed() {
        handler.removeCallbacks(showRunnable)
        val elapsed = System.currentTimeMillis() - startTime
        if (elapsed > 800L) {
            if(!isCustomStyle()){
                customViewShown = false
                dialog.dismiss()
                startTime = 0
            }else{
                finishWithResult()
            }
        } else {
            handler.postDelayed(dismissRunnable, (800L - elapsed))
        }
    }

    /**
     * Both text fades always run. The cancel text and container move only when nothing failed or
     * the user cancelled. With failures and no cancel, the dialog stays up until the user closes
     * it.
     */
    private fun finishWithResult() {
        FileLogger.debugWithTag(
            "DelayLoadingMinShowTimeDialog",
            "[dismissSecurityChipDailog] isUserCancel = $userCancelled, isShowFailedHint = ${hasFailures()}"
        )
        fadeTitle(titleView)
        fadeSubTitle(subTitleView)
        if (!hasFailures() || userCancelled) {
            // Setting curPercent to 99 lets the posted 100 pass the forward-only check in
            // postProgressUpdate, even when curPercent had already reached 100.
            if (!hasFailures() && prePercent >= 99) {
                curPercent = 99
                postProgressUpdate(100)
            }
            hideCancelButton()
            adjustContainerPosition()
        }
        // 失败状态：不关闭Dialog，保持显示状态
        // 用户需要手动点击取消按钮或返回键来关闭Dialog
    }

    private fun hasFailures(): Boolean {
        return failCount > 0
    }

    /**
     * Clears pending show and dismiss posts. Setting curPercent to 100 makes any queued
     * postProgressUpdate below 100 do nothing.
     */
    fun forceFinish() {
        handler.removeCallbacks(showRunnable)
        handler.removeCallbacks(dismissRunnable)
        curPercent = 100
        customViewShown = false
        dialog.dismiss()
        startTime = 0
    }

    /**
     * A Boolean true tag marks the one-shot fade as started, so repeated finish calls do not
     * restart it.
     */
    private fun hideCancelButton() {
        cancelView?.apply {
            if (hasFadeTag(this)) {
                return
            }
            tag = true
            animateAlpha(this, 1f, 0f)
        }
    }

    /**
     * Centres the animation container inside the body using measured heights, so both views must
     * already be laid out. Example: body 600, container 200, top margin 40 gives (600-200)/2-40 =
     * 160 px.
     */
    private fun adjustContainerPosition() {
        bodyView?.apply {
            if (hasFadeTag(this)) {
                return
            }
            tag = true
            val totalHeight = height
            animContainer?.apply {
                val containerHeight = height
                val params = layoutParams as? LinearLayout.LayoutParams
                if(params == null){
                    return
                }
                val translation = (totalHeight - containerHeight) / 2 - params.topMargin
                slideContainer(this, translation)
            }
        }
    }

    /**
     * The listener attached here posts forceDismissRunnable 400 ms after its animation ends.
     */
    fun playProgressAnim() {
        progressAnim?.apply {
            this.j (object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    z()
                    handler.postDelayed(forceDismissRunnable, 400L)
                }
            })
            y()
        }
        progressAnim?.y()
    }

    /**
     * Acts only when files failed. It fades out, swaps in the size hint, and fades back in. The
     * hint is the too-large message when all files failed and an empty string when only some did.
     */
    private fun fadeSubTitle(subTitle: TextView?) {
        subTitle?.apply {
            if (!hasFailures()) {
                return
            }
            if (hasFadeTag(this)) {
                return
            }
            tag = true
            animateAlpha(this, 1f, 0f, object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    buildSizeHint()?.let { setText(it) }
                    animateAlpha(this@apply, 0f, 1f)
                }
            })
        }
    }

    /**
     * Fades out, sets the success or failure-count text, then fades back in, once per view because
     * of the tag guard.
     */
    private fun fadeTitle(view: TextView?) {
        view?.apply {
            if (hasFadeTag(this)) {
                return
            }
            tag = true
            animateAlpha(this, 1f, 0f, object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    setText(buildResultText())
                    animateAlpha(this@apply, 0f, 1f)
                }
            })
        }
    }

    private fun hasFadeTag(view: View?): Boolean {
        return view?.tag == true
    }

    /**
     * Only consulted when failCount > 0, so the 0 == 0 case with no total set never chooses a
     * message.
     */
    private fun isAllFailed(): Boolean {
        return failCount == totalCount
    }

    private fun isCustomStyle(): Boolean {
        return style == StyleRes.fop_SecurityChip_AlertDialog_Progress_Cancelable
    }

    fun setCancelableOnOutsideTouch(outSideTouchCancel: Boolean): SecurityChipDialog {
        dialog.setCanceledOnTouchOutside(outSideTouchCancel)
        return this
    }

    fun setFailCount(count: Int) {
        failCount = count
    }

    /**
     * Resets the subtitle to zero of the new total, so call this before progress updates arrive.
     */
    fun setTotalCount(count: Int):SecurityChipDialog {
        totalCount = count
        subTitleView?.setText(formatProgress(0))
        return this
    }

    /**
     * In the standard mode, a missing window or progress bar makes the update a silent no-op.
     */
    fun updateProgress(process: Int) {
        if (isCustomStyle()) {
            animateProgress(process)
        } else {
            val window = dialog.window
            if (window != null) {
                (window.findViewById<View>(com.oplus.filemanager.R.id.progress) as? COUIHorizontalProgressBar)?.apply {
                    progress = process
                }
            }
        }
    }

    fun isShowing(): Boolean {
        return dialog.isShowing
    }

    fun setTitleText(title: String): SecurityChipDialog {
        if (!isCustomStyle()) {
            dialog.setTitle(title)
        } else {
            titleView?.setText(title)
        }
        return this
    }

    /**
     * 立即执行显示任务
     */
    fun runShowRunnable() {
        showRunnable.run()
    }

    /**
     * Runs only when the dialog is not already showing. It restarts the shared percent and the
     * clock that dismissDelayed measures from.
     */
    private fun showDialogNow() {
        if (!dialog.isShowing) {
            curPercent = 0
            startTime = System.currentTimeMillis()
            PredictiveBackUtils.registerDialogBackCallback(dialog)
            dialog.show()
            onShowCallback?.invoke()
        }
    }

    private fun buildResultText(): String {
        return if (hasFailures()) {
            context.resources.getQuantityString(
                StringResources.file_encrypt_failed_toast, failCount, failCount
            )
        } else {
            context.getString(FileManagerStringIds.file_encrypt_complete)
        }!!
    }

    /**
     * Null means no failures, and fadeSubTitle leaves the text unchanged in that case.
     */
    private fun buildSizeHint(): String? {
        return if (hasFailures()) {
            if (isAllFailed()) {
                context.getString(FileManagerStringIds.encrypt_size_too_large)
            } else {
                ""
            }
        } else {
            return null
        }
    }

    private fun inflateView(): View {
        val view = LayoutInflater.from(context).inflate(LayoutRes.dialog_security_chip, null)
        bodyView = view.findViewById(IdRes.body)
        animContainer = view.findViewById(IdRes.anim_view)
        cancelView = view.findViewById(IdRes.dialog_cancel)
        cancelView?.setOnClickListener { v -> onCancelClick(v)
        }
        titleView = view.findViewById(IdRes.dialog_title)
        subTitleView = view.findViewById(IdRes.dialog_sub_title)
        progressAnim = view.findViewById(IdRes.progress_anim)
        progressAnim?.apply {
            if (FileManagerUtils.isDarkMode(MyApplication.appContext)) {
                setAnimation(SecurityChipRes.security_chip_encryption_loading_night)
            } else {
                setAnimation(SecurityChipRes.security_chip_encryption_loading)
            }
            setMinAndMaxFrame(0, 146)
            setProgress(0f)
        }
        return view
    }

    /**
     * Integer truncation applies. Example: 50 percent of 7 files gives 3.5, shown as 3.
     */
    private fun formatProgress(process: Int): String {
        val progressCount = (process / 100f * totalCount).toInt()
        return context.resources.getString(FileManagerStringIds.file_encrypt_process, progressCount, totalCount)
    }

    fun animateAlpha(view: View?, from: Float, to: Float, listener: Animator.AnimatorListener? = null) {
        view ?: return
        AnimatorSet().apply {
            duration = 150L
            interpolator = CurveInterpolator()
            playTogether(ObjectAnimator.ofFloat(view, "alpha", from, to))
            listener?.let { addListener(it) }
            startDelay = 0
            start()
        }
    }

    /**
     * When the slide ends, its listeners are removed. The success path plays the completion
     * animation; the failure path waits 750 ms and then dismisses.
     */
    private fun slideContainer(container: LinearLayout, translationY: Int) {
        val animatorSet = AnimatorSet()
        animatorSet.duration = 300L
        animatorSet.interpolator = CurveInterpolator()
        val move = ObjectAnimator.ofFloat(container, "translationY", 0f, translationY.toFloat())
        animatorSet.playTogether( move)
        animatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                animatorSet.removeAllListeners()
                if (!hasFailures()) {
                    playProgressAnim()
                } else {
                    handler.postDelayed(forceDismissRunnable, 750L)
                }
            }
        })
        animatorSet.startDelay = 0
        animatorSet.start()
    }

    /**
     * Paces the animation so that percent p is reached no sooner than p*7 ms after startTime, in 7
     * ms steps. Example: current 10, target 50, 100 ms elapsed gives diff 250, 35 steps and delta
     * 1. It posts 11 through 44, then 50. When the gap is smaller than the step count, delta is 0
     * and only the final post moves the frame.
     */
    private fun animateProgress(percent: Int) {
        FileLogger.debugWithTag(
            "DelayLoadingMinShowTimeDialog",
            "[updataAnimProgress] setPrePercent=$prePercent, percent=$percent"
        )
        if (prePercent == percent) {
            return
        }
        // The clock restarts when the first positive percent arrives after a reset.
        if (curPercent == 0 && percent > 0) {
            startTime = System.currentTimeMillis()
        }
        // Runs off the main thread. Re-checking prePercent after each delay ends this loop once a
        // newer target has been set.
        GlobalScope.launch(Dispatchers.Default) { // 新协程开始
            progressAnim ?: return@launch
            // Only percentages from 1 to 100 are animated; anything else is logged and dropped.
            if (percent <= 0 || percent > 100) {
                FileLogger.debugWithTag(
                    "DelayLoadingMinShowTimeDialog",
                    "[updataAnimProgress] percent returns an exception, not in the range of 1 ~ 100"
                )
                return@launch
            }
            if (percent == curPercent) {
                FileLogger.debugWithTag(
                    "DelayLoadingMinShowTimeDialog",
                    "[updataAnimProgress] percent repeated update"
                )
                return@launch
            }
            prePercent = percent
            val diff = percent * 7L - (System.currentTimeMillis() - startTime)
            if (diff <= 0L) {
                postProgressUpdate(percent)
            } else {
                val steps = (diff / 7L).toInt()
                if (steps <= 0) {
                    postProgressUpdate(percent)
                } else {
                    val delta = (percent - curPercent) / steps
                    val base = curPercent
                    for (i in 1 until steps) {
                        postProgressUpdate(base + delta * i)
                        delay(7L)
                        if (prePercent != percent) {
                            return@launch
                        }
                    }
                    postProgressUpdate(percent)
                }
            }
        }
    }

    /**
     * Applied on the main thread and only forward. Stale or out-of-order posts from earlier loops
     * are ignored. The percent is used directly as the animation's minimum frame, within the 0 to
     * 146 range set in inflateView.
     */
    private fun postProgressUpdate(progress: Int) {
        FileLogger.debugWithTag("DelayLoadingMinShowTimeDialog", "[updateProgressAnim] progress=" + progress)
        GlobalScope.launch(Dispatchers.Main) {
            if (curPercent < progress) {
                curPercent = progress
                progressAnim?.setMinFrame(progress)
                subTitleView?.setText(formatProgress(progress))
            }
        }
    }

    /**
     * Companion state is shared by every dialog instance. init, showDialogNow and forceFinish
     * reset or overwrite it.
     */
    companion object {
        private var prePercent: Int = 0
        private var curPercent: Int = 0
    }


}
