/*
 * Shows a file-encryption progress dialog in one of two styles: a stock progress-bar dialog with a
 * Cancel button, or a custom security-chip layout with an animation view, a title, a subtitle and
 * a cancel text. Callers show it, feed percentages through updateProgress, record failure counts,
 * then end it with dismissAfterMinTime or completeAndDismiss. In the custom style, each percentage
 * is split into small steps on an IO coroutine, and each step is posted to the main thread to
 * advance the animation's min frame and the count subtitle. Dismissal keeps the dialog up at least
 * 800 ms. For the custom style it then fades in a result title, centres the animation and plays it
 * out before the final dismiss. The current and previous percent live in the companion object, so
 * every instance shares them.
 */
package com.velvatra.fileoperate.encrypt

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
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
import com.garberex.appcompat.animation.COUIMoveEaseInterpolator
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder
import com.garberex.appcompat.progressbar.COUIHorizontalProgressBar
import com.velvatra.common.AppContext
import com.velvatra.common.utils.FileSizeUtils
import com.velvatra.common.utils.Logger
import com.velvatra.fileoperate.R
import com.oplus.anim.EffectiveAnimationView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * onCancelCallback runs on Cancel, on back or search keys in the custom style, and on the custom
 * cancel text while there are no failures.
 */
class DelayLoadingMinShowTimeDialog(
    private val context: Context,
    private val dialogStyle: Int,
    private val onCancelCallback: (() -> Unit)?
) {

    private val dialog: AlertDialog
    /**
     * Posted tasks run on the main thread, where the dialog and its views are touched.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Set when the dialog is shown, reset by the first nonzero custom-style percent, and cleared
     * to 0 after a dismiss; both the minimum show time and the animation pacing are measured from
     * it.
     */
    private var startTime: Long = 0
    /**
     * Lets finishDismiss go on to the closing animations even when failures were recorded.
     */
    private var userCancelled = false

    // Fail logic
    private var failCount: Int = 0
    /**
     * Compared with failCount to choose the all-failed hint.
     */
    private var totalCount: Int = 0
    private var onShownCallback: (() -> Unit)? = null

    private var fileNum: Int = 0

    // Animation components
    private var progressAnimView: EffectiveAnimationView? = null
    private var cancelView: TextView? = null
    private var bodyView: LinearLayout? = null
    private var animContainer: LinearLayout? = null
    private var titleView: TextView? = null
    private var subTitleView: TextView? = null
    private var isCustomView = false

    /**
     * The tasks are kept as fields so the same Runnable instances can be removed with
     * removeCallbacks.
     */
    private val checkDismissTask = Runnable {
        checkAndDismiss()
    }

    private val forceDismissTask = Runnable {
        forceDismiss()
    }

    private val showTask = Runnable {
        showDialog()
    }

    init {
        val builder = COUIAlertDialogBuilder(context, dialogStyle)
        // Only the two progress styles reset the shared percentages; any other style gets a bare
        // builder.
        if (dialogStyle == R.style.COUIAlertDialog_Progress_Cancelable || isCustomStyle()) {
            percent = 0
            prePercent = 0
            if (isCustomStyle()) {
                isCustomView = true
                builder.setView(createView())
                // The custom view has no dialog buttons, so back and search keys are routed to the
                // cancel callback here.
                builder.setOnKeyListener { dialog, keyCode, event ->
                    handleKeyEvent(dialog, keyCode, event)
                }
            } else {
                builder.setNegativeButton(android.R.string.cancel) { dialog, which ->
                    onNegativeClick(dialog, which)
                }
                // The negative button calls cancel(), so Cancel, back and outside touches all
                // reach the callback through this listener.
                builder.setOnCancelListener { dialog ->
                    onDialogCancel(dialog)
                }
            }
        }
        dialog = builder.create()
    }

    fun setCancelOnTouchOutside(cancelable: Boolean): DelayLoadingMinShowTimeDialog {
        dialog.setCanceledOnTouchOutside(cancelable)
        return this
    }

    fun setFailCount(count: Int) {
        failCount = count
    }

    fun setFileNum(num: Int): DelayLoadingMinShowTimeDialog {
        fileNum = num
        // Refreshes the subtitle to a zero count for the new file total.
        subTitleView?.text = getProgressText(0)
        return this
    }

    fun setTotalCount(count: Int) {
        totalCount = count
    }

    @SuppressLint("CutPasteId")
    fun updateProgress(progress: Int) {
        if (isCustomStyle()) {
            updataAnimProgress(progress)
        } else {
            // The safe cast leaves progressBar null if the view is missing or of another type, and
            // then nothing is updated.
            val progressBar = dialog.window?.findViewById<View>(R.id.progress) as? COUIHorizontalProgressBar
            progressBar?.progress = progress
        }
    }

    fun setTitle(title: String): DelayLoadingMinShowTimeDialog {
        if (isCustomStyle()) {
            titleView?.text = title
        } else {
            dialog.setTitle(title)
        }
        return this
    }

    fun showDelayed() {
        // Runs the show task at once on the calling thread instead of posting it.
        showTask.run()
    }

    private fun getProgressText(percent: Int): String {
        // For example, percent 50 with fileNum 7 gives 3.5, truncated to 3, so 3 and 7 fill the
        // format.
        val currentCount = (percent / 100.0f * fileNum).toInt()
        return context.resources.getString(R.string.file_encrypt_process, currentCount, fileNum)
    }

    private fun getFailureHint(): String? {
        // null leaves the subtitle unchanged, the size hint is used when every file failed, and an
        // empty string clears the subtitle for a partial failure.
        return if (hasFailed()) {
            if (isAllFailed()) {
                context.getString(R.string.encrypt_size_too_large)
            } else {
                ""
            }
        } else {
            null
        }
    }

    private fun getResultTitle(): String {
        return if (hasFailed()) {
            // failCount picks the plural form and is also the formatted number.
            context.resources.getQuantityString(
                R.plurals.file_encrypt_failed_toast,
                failCount,
                failCount
            )
        } else {
            context.getString(R.string.file_encrypt_complete)
        }
    }

    private fun onCancelClick(view: View) {
        userCancelled = true
        // With failures the cancel text closes the dialog itself; without them the caller is told
        // and decides.
        if (hasFailed()) {
            isCustomView = false
            dialog.dismiss()
        } else {
            onCancelCallback?.invoke()
        }
    }

    private fun handleKeyEvent(dialog: DialogInterface?, keyCode: Int, event: KeyEvent): Boolean {
        // Without a callback the key is not consumed, so the dialog's default handling applies.
        if (onCancelCallback != null && event.action == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH) {
                Logger.d(
                    TAG,
                    "DelayLoadingMinShowTimeDialog OnKey()  action = ${event.action}, keyCode = $keyCode"
                )
                onCancelCallback.invoke()
                return true
            }
        }
        return false
    }

    /**
     * Runs from the handler once the remaining minimum show time has passed.
     */
    private fun checkAndDismiss() {
        if (!isCustomStyle()) {
            dialog.dismiss()
            startTime = 0
        } else {
            finishDismiss()
        }
    }

    private fun forceDismiss() {
        isCustomView = false
        dialog.dismiss()
        startTime = 0
    }

    private fun showDialog() {
        // Prevents a second show from resetting percent and restarting the clock.
        if (!dialog.isShowing) {
            percent = 0
            startTime = System.currentTimeMillis()
            dialog.show()
            onShownCallback?.invoke()
        }
    }

    private fun createView(): View {
        // Views are kept in fields so progress updates and dismissal animations can reach them
        // later.
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_security_chip, null)
        bodyView = view.findViewById(R.id.body)
        animContainer = view.findViewById(R.id.anim_view)

        cancelView = view.findViewById(R.id.dialog_cancel)
        cancelView?.setOnClickListener { v -> onCancelClick(v) }

        titleView = view.findViewById(R.id.dialog_title)
        subTitleView = view.findViewById(R.id.dialog_sub_title)

        progressAnimView = view.findViewById(R.id.progress_anim)
        progressAnimView?.let { eaView ->
            if (FileSizeUtils.isNightMode(AppContext.getAppContext())) {
                eaView.setAnimation(R.raw.security_chip_encryption_loading_night)
            } else {
                eaView.setAnimation(R.raw.security_chip_encryption_loading)
            }
            // The animation is limited to frames 0 to 146, and percentages are later used directly
            // as the min frame.
            eaView.setMinAndMaxFrame(0, 146)
            eaView.progress = 0f
        }
        return view
    }

    fun updataAnimProgress(percent: Int) {
        Logger.d(TAG, "[updataAnimProgress] setPrePercent=$prePercent, percent=$percent")
        // Skips a target equal to the last accepted one.
        if (prePercent == percent) return
        // The pacing clock restarts at the first real progress, not at show time.
        if (DelayLoadingMinShowTimeDialog.percent == 0 && percent > 0) {
            startTime = System.currentTimeMillis()
        }
        // The stepping uses delay, so it runs on IO, and each UI change is posted to Main in
        // updateProgressAnim.
        GlobalScope.launch(Dispatchers.IO) {
            progressAnimView ?: return@launch
            // Only 1 to 100 is accepted; 0 and larger values are logged and dropped.
            if (percent <= 0 || percent > 100) {
                Logger.d(TAG, "[updataAnimProgress] percent returns an exception, not in the range of 1 ~ 100")
                return@launch
            }
            if (percent == DelayLoadingMinShowTimeDialog.percent) {
                Logger.d(TAG, "[updataAnimProgress] percent repeated update")
                return@launch
            }
            prePercent = percent
            // Each percent is budgeted 7 ms from startTime. At percent 40 with 100 ms elapsed, the
            // wait is 280 - 100 = 180 ms.
            val waitTime = percent * 7L - (System.currentTimeMillis() - startTime)
            if (waitTime <= 0) {
                updateProgressAnim(percent)
                return@launch
            }
            // 180 ms becomes 25 steps; a wait of 1 to 6 ms gives 0 steps and jumps straight to the
            // target.
            val waitFrames = (waitTime / 7).toInt()
            if (waitFrames <= 0) {
                updateProgressAnim(percent)
                return@launch
            }
            // From 10 to 40 in 25 steps, integer division gives 1, so steps 1 to 24 send 11 to 34
            // every 7 ms and then 40 is sent. When the gap is smaller than the step count, the
            // step is 0 and the repeated values are ignored downstream.
            val progressNum = (percent - DelayLoadingMinShowTimeDialog.percent) / waitFrames
            val prePercentNum = DelayLoadingMinShowTimeDialog.percent
            for (i in 1 until waitFrames) {
                val value = prePercentNum + progressNum * i
                updateProgressAnim(value)
                delay(7)
                // A newer target percent took over, stop stepping towards this one
                if (prePercent != percent) return@launch
            }
            updateProgressAnim(percent)
        }
    }

    private fun updateProgressAnim(progress: Int) {
        Logger.d(TAG, "[updateProgressAnim] progress=$progress")
        GlobalScope.launch(Dispatchers.Main) {
            // Only increases are applied, so stale steps from overlapping coroutines cannot move
            // the animation back.
            if (DelayLoadingMinShowTimeDialog.percent < progress) {
                DelayLoadingMinShowTimeDialog.percent = progress
                // The percentage itself becomes the first frame the animation may start from.
                progressAnimView?.setMinFrame(progress)
                subTitleView?.text = getProgressText(progress)
            }
        }
    }

    fun isShowing(): Boolean = dialog.isShowing

    fun dismissAfterMinTime() {
        handler.removeCallbacks(showTask)
        val deltaTime = System.currentTimeMillis() - startTime
        // For example, if the dialog has been up 300 ms, the check is posted 500 ms later; past
        // 800 ms it closes now.
        if (deltaTime > MIN_SHOW_TIME_MS) {
            if (!isCustomStyle()) {
                isCustomView = false
                dialog.dismiss()
                startTime = 0
            } else {
                finishDismiss()
            }
        } else {
            handler.postDelayed(checkDismissTask, MIN_SHOW_TIME_MS - deltaTime)
        }
    }

    /**
     * Skips the minimum time and the exit animations, and drops any pending show or check task.
     */
    fun completeAndDismiss() {
        handler.removeCallbacks(showTask)
        handler.removeCallbacks(checkDismissTask)
        percent = 100
        isCustomView = false
        dialog.dismiss()
        startTime = 0
    }

    private fun onNegativeClick(dialog: DialogInterface?, which: Int) {
        // cancel() goes through the cancel listener to the callback.
        dialog?.cancel()
    }

    private fun onDialogCancel(dialog: DialogInterface?) {
        onCancelCallback?.invoke()
    }

    private fun hasFailed(): Boolean = failCount > 0

    private fun isAllFailed(): Boolean = totalCount == failCount

    private fun isCustomStyle(): Boolean =
        dialogStyle == R.style.fop_SecurityChip_AlertDialog_Progress_Cancelable

    fun playAnim() {
        progressAnimView?.apply {
            // The listener removes itself at the end and schedules the final dismiss 400 ms later.
            addAnimatorListener(DismissAnimListener(this, this@DelayLoadingMinShowTimeDialog))
            playAnimation()
        }
        progressAnimView?.playAnimation()
    }

    private fun finishDismiss() {
        Logger.d(TAG, "[dismissSecurityChipDailog] isUserCancel = $userCancelled, isShowFailedHint = ${hasFailed()}")
        fadeOutTitle(titleView)
        updateSubTitleWithHint(subTitleView)

        // With failures and no user cancel, only the texts change; the dialog stays until the
        // cancel text is tapped, which then dismisses it.
        if (hasFailed() && !userCancelled) return

        // Setting 99 first lets updateProgressAnim(100) pass its increase check and move the min
        // frame to 100.
        if (!hasFailed() && prePercent >= 99) {
            percent = 99
            updateProgressAnim(100)
        }
        hideCancelButton()
        alignAnimContainer()
    }

    private fun hideCancelButton() {
        val tv = cancelView ?: return
        // The tag marks a view as already animated, so repeated dismiss paths do not restart its
        // animation.
        if (isTagged(tv)) return
        tv.tag = true
        animateAlpha(tv, 1f, 0f)
    }

    private fun alignAnimContainer() {
        val body = bodyView ?: return
        if (isTagged(body)) return
        body.tag = true
        val bodyHeight = body.height

        val container = animContainer ?: return
        val containerHeight = container.height
        if (container.layoutParams !is LinearLayout.LayoutParams) return

        val lp = container.layoutParams as LinearLayout.LayoutParams
        // For example, body 400, container 200 and top margin 40 give (400 - 200) / 2 - 40 = 60 px
        // downward.
        val margin = (bodyHeight - containerHeight) / 2 - lp.topMargin
        translateAnimContainer(container, margin)
    }

    private fun fadeOutTitle(tv: TextView?) {
        val view = tv ?: return
        if (isTagged(view)) return
        view.tag = true
        animateAlpha(view, 1f, 0f, object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                view.text = getResultTitle()
                animateAlpha(view, 0f, 1f)
            }
        })
    }

    private fun updateSubTitleWithHint(tv: TextView?) {
        val view = tv ?: return
        if (!hasFailed()) return
        if (isTagged(view)) return
        view.tag = true
        animateAlpha(view, 1f, 0f, object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                val hint = getFailureHint()
                if (hint != null) {
                    view.text = hint
                }
                animateAlpha(view, 0f, 1f)
            }
        })
    }

    /**
     * True only when the tag is the Boolean true; other tag values and null count as untagged.
     */
    private fun isTagged(view: View?): Boolean = view?.tag as? Boolean == true

    @SuppressLint("ObjectAnimatorBinding")
    private fun animateAlpha(
        view: View?,
        from: Float,
        to: Float,
        listener: Animator.AnimatorListener? = null
    ) {
        view ?: return
        AnimatorSet().apply {
            duration = 150
            interpolator = COUIMoveEaseInterpolator()
            playTogether(ObjectAnimator.ofFloat(view, "alpha", from, to))
            listener?.let { addListener(it) }
            startDelay = 0
            start()
        }
    }

    @SuppressLint("ObjectAnimatorBinding")
    private fun translateAnimContainer(view: LinearLayout, translationY: Int) {
        AnimatorSet().apply {
            duration = 300
            interpolator = COUIMoveEaseInterpolator()
            playTogether(ObjectAnimator.ofFloat(view, "translationY", 0f, translationY.toFloat()))
            addListener(TranslateEndListener(this, this@DelayLoadingMinShowTimeDialog))
            startDelay = 0
            start()
        }
    }

    // Inner classes for Animator callbacks
    private class DismissAnimListener(
        private val view: EffectiveAnimationView,
        private val dialog: DelayLoadingMinShowTimeDialog
    ) : AnimatorListenerAdapter() {
        /**
         * Clearing the listeners stops a later replay from scheduling another dismiss.
         */
        override fun onAnimationEnd(animation: Animator) {
            super.onAnimationEnd(animation)
            view.removeAllAnimatorListeners()
            dialog.handler.postDelayed(dialog.forceDismissTask, 400)
        }
    }

    private class TranslateEndListener(
        private val set: AnimatorSet,
        private val dialog: DelayLoadingMinShowTimeDialog
    ) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            super.onAnimationEnd(animation)
            set.removeAllListeners()
            // On success the rest of the animation plays and DismissAnimListener closes the
            // dialog; with failures it closes after 750 ms.
            if (!dialog.hasFailed()) {
                dialog.playAnim()
            } else {
                dialog.handler.postDelayed(dialog.forceDismissTask, TRANSLATE_END_DELAY)
            }
        }
    }

    companion object {
        private const val TAG = "DelayLoadingMinShowTimeDialog"
        private const val MIN_SHOW_TIME_MS = 800L
        private const val TRANSLATE_END_DELAY = 750L

        /**
         * Written from IO coroutines and the main thread, and shared by every instance.
         */
        @Volatile
        private var percent = 0
        @Volatile
        private var prePercent = 0
    }

}
