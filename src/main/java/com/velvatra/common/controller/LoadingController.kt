/*
 * Manages a loading indicator that appears either as a view added to a ViewGroup or as a progress
 * dialog, tied to a lifecycle owner. Show requests are queued: showLoading posts a delayed
 * message, and ShowHandler then calls show, which builds or refreshes the view or dialog and
 * attaches it. Dismissing enforces a 500 ms minimum display time by rescheduling itself through
 * the same handler, and can fade the view out. The showing flag and shownAtMillis, shared by show,
 * showLoading and dismissDelayed, coordinate these steps. LiveData results of 0 start the loading
 * and other values end it, and onDestroy cancels pending messages and drops every held reference.
 */
package com.velvatra.common.controller

import app.fold.FoldConfig
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.os.Message
import android.os.SystemClock
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.PathInterpolator
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.activity.ComponentActivity
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.LiveData as v_2
import app.animation2.FadeSlideItemAnimator as AnimationSkipHelper
import com.garberex.appcompat.progressbar.COUICompProgressIndicator
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.IdResources
import com.velvatra.common.LayoutResources
import com.velvatra.common.utils.DensityUtil
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.ResourceUtils2
import com.velvatra.common.utils.WeakReferenceHandler
import com.garberex.appcompat.animation.COUIMoveEaseInterpolator as EaseInterpolator
import java.lang.ref.WeakReference
import dialogs.ProgressDialogBuilder
import com.oplus.filemanager.R.string as CouiStrings

/**
 * Holds the activity only through a weak reference and registers itself as an observer of
 * lifecycleOwner's lifecycle in init; centered changes only how the view is placed in a
 * FrameLayout container.
 */
class LoadingController(activity: ComponentActivity, lifecycleOwner: LifecycleOwner, private val centered: Boolean = false) : View.OnClickListener, BaseLifeController, AnimationSkipHelper.AnimationSkipCheck {
    companion object {
        /**
         * Maps a load result to the UI. 0 means loading started, so the indicator is scheduled in
         * container, or in the activity content view when container is null. Any other value
         * dismisses at once, skipping the 500 ms minimum display time.
         */
        fun handleResult(preCondition: (() -> Boolean)?, container: ViewGroup?, loadingController: LoadingController, result: Int) {
            if (result == 0) {
                // 前置条件返回 true 时不显示弹窗
                if (preCondition?.invoke() == true) {
                    return
                }
                if (container != null) {
                    loadingController.showInGroup(container)
                } else {
                    loadingController.showInActivity()
                }
            } else {
                loadingController.dismiss(true)
            }
        }
    }

    private var progressIndicator: COUICompProgressIndicator? = null
    private var loadingView: View? = null
    /**
     * The ViewGroup the loading view is added to; set on each showLoading and filled with the
     * activity's content view by updateViews when null.
     */
    private var container: ViewGroup? = null
    private var dialog: AlertDialog? = null

    private var lifecycleOwner: LifecycleOwner? = null
    private var activityRef: WeakReference<ComponentActivity> = WeakReference(activity)
    private var loadingTips: String? = null
    /**
     * Null leaves the loading view non-clickable; see updateViews for what a non-null value does.
     */
    private var cancelOnTouchOutside: Boolean? = null
    /**
     * Applied in updateViews before loadingTips, so when both are set the loadingTips text wins.
     */
    private var titleResId: Int? = null

    private var useDialog: Boolean = false
    private var cancelable = false
    /**
     * True from show() until a dismiss starts; it is not yet set while a show message is still
     * pending in the handler.
     */
    private var showing: Boolean = false

    /**
     * elapsedRealtime of the last show or repeated show request; 0 before any show, which makes
     * dismissDelayed treat the loading as shown long ago and dismiss at once.
     */
    private var shownAtMillis: Long = 0L
    private var backgroundColor: Int? = null

    private var timeoutEnabled: Boolean = false
    /**
     * Used only when timeoutEnabled: 180000 ms after show, a dismiss is posted.
     */
    private var timeoutMillis: Long = 180000

    private var accessibilityTips = true
    private var showAnimating = false
    private var dismissAnimating = false
    private var animateShow: Boolean = false
    private var animateDismiss: Boolean = false
    /**
     * Target alpha of the dismiss fade; show() resets alpha to 1 afterwards.
     */
    private var dismissAlpha = 0.0f

    /**
     * -1 means no custom delay, so showLoading falls back to 100 ms.
     */
    private var delayMillis: Long = -1
    private var deleteAfterDismiss = true
    private val handler: ShowHandler = ShowHandler(this)

    init {
        activity.apply {
            // The observer is added to lifecycleOwner, which may differ from the activity; the
            // activity itself is only kept weakly.
            lifecycleOwner.lifecycle.addObserver(this@LoadingController)
            this@LoadingController.lifecycleOwner = lifecycleOwner
        }
    }

    override fun onDestroy() {
        FileLogger.debugWithTag("LoadingController", "LifeCycle on Destroyed")
        // Dismisses first, then removes every pending handler message so no queued show, dismiss
        // or timeout step runs after teardown.
        dismissImmediately()
        handler.removeCallbacksAndMessages(null)
        dialog = null
        progressIndicator = null
        loadingView = null
        container = null
        lifecycleOwner?.apply {
            this.lifecycle.removeObserver(this@LoadingController)
        }
        lifecycleOwner = null
        activityRef.clear()
    }

    /**
     * Shows or dismisses the loading as [liveData] reports the load state on this controller's
     * lifecycle owner (0 started, any other value done; see handleResult).
     */
    fun observeResult(liveData: v_2<Int>?, container: ViewGroup? = null, preCondition: (() -> Boolean)? = null) {
        // Without a lifecycle owner, as after onDestroy, nothing is observed.
        val owner = lifecycleOwner ?: return
        liveData?.observe(owner) { result -> handleResult(preCondition, container, this, result) }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        FileLogger.debugWithTag("LoadingController", "LifeCycle on onResume")
    }

    fun setBackgroundColor(color: Int) = apply { backgroundColor = color }

    fun setDelay(delayTime: Long) = apply { delayMillis = delayTime }

    fun setAnimateDismiss(enable: Boolean) = apply { animateDismiss = enable }

    fun setAnimateShow(enable: Boolean) = apply { animateShow = enable }

    fun setAccessibilityEnabled(enable: Boolean) = apply { accessibilityTips = enable }

    /** False keeps the loading view in its container after a dismiss, hidden, until the next show. */
    fun setDeleteAfterDismiss(delete: Boolean) = apply { deleteAfterDismiss = delete }

    private fun removeLoadingView() {
        // With deleteAfterDismiss false the view is only hidden; show() later resets its
        // visibility and alpha and re-adds it.
        if (deleteAfterDismiss) container?.removeView(loadingView) else loadingView?.visibility = View.GONE
    }

    /**
     * Returns the elapsedRealtime timestamp of the last show or refresh, 0 before the first show.
     */
    fun getShownTime(): Long = shownAtMillis

    fun showInActivity(): LoadingController {
        showLoading(false, null, delayMillis)
        return this
    }

    fun showInGroup(vg: ViewGroup): LoadingController {
        showLoading(false, vg, delayMillis)
        return this
    }

    /**
     * Reports whether the loading UI is really on screen: the dialog is showing, or the view is
     * VISIBLE and still a child of container.
     */
    override fun shouldSkip(): Boolean {
        return if (useDialog) {
            dialog?.isShowing ?: false
        } else {
            loadingView?.let { view -> view.visibility == View.VISIBLE && container?.let { it.indexOfChild(view) != -1 } ?: false } ?: false
        }
    }

    private fun removeFromParent(view: View?) {
        view?.apply {
            (this.parent as? ViewGroup)?.removeView(view)
        }
    }

    private fun showLoading(inDialog: Boolean, vg: ViewGroup?, delay: Long) {
        if (showing) {
            FileLogger.warnWithTag("LoadingController", "Loading is showing, please try again after dismiss ")
            // A repeat request in the same mode only restarts the minimum display window. A
            // request for the other mode dismisses the current one with the minimum time applied,
            // and the new request is dropped.
            if (useDialog != inDialog) dismissDelayed() else shownAtMillis = SystemClock.elapsedRealtime()
            return
        }
        container = vg
        useDialog = inDialog
        // Example: setDelay(300) posts the show after 300 ms; without setDelay it comes after 100
        // ms, so a dismiss within that time cancels it and nothing appears.
        if (delay != -1L) {
            scheduleShow(delay)
        } else {
            scheduleShow(100L)
        }
    }

    private fun scheduleShow(delay: Long) {
        // Going through handler messages lets dismissImmediately and onDestroy cancel a show
        // before it runs.
        handler.sendEmptyMessageDelayed(ShowHandler.MSG_SHOW_LOADING, delay)
    }

    private fun scheduleDismiss(delay: Long) {
        handler.sendEmptyMessageDelayed(ShowHandler.MSG_DISMISS_LOADING, delay)
    }

    private fun isActivityAlive() = getActivity()?.let { !it.isDestroyed && !it.isFinishing } ?: false

    fun createDialog() {
        // Both checks are needed: the weak reference may be cleared, and a live reference may
        // still point to a finishing or destroyed activity.
        val activity = getActivity() ?: return
        if (!isActivityAlive()) return
        val tagDescTip =
            ResourceUtils2.getStringRes(FileManagerStringIds.os12_tagprogressbar)

        // build() may return null. Outside-touch cancel is turned off here, and updateViews may
        // then change it from cancelOnTouchOutside.
        dialog = ProgressDialogBuilder(activity, tagDescTip).build().also {
            it?.setCanceledOnTouchOutside(false)
        }
        updateViews()
    }

    fun createView() {
        val context = getActivity() ?: return
        if (!isActivityAlive()) return
        // Inflated without a parent so show() can give it layout params that fit the container
        // type.
        loadingView = LayoutInflater.from(context).inflate(LayoutResources.loading_layout, null)
        progressIndicator =
            loadingView?.findViewById(IdResources.loading_progress_bar)
        loadingView?.apply {
            // A non-clickable, disabled view does not consume touches; updateViews turns clicking
            // back on only when cancelOnTouchOutside is set.
            setOnClickListener(null)
            isClickable = false
            isEnabled = false
            if (accessibilityTips) {
                val loadingTips = resources.getString(CouiStrings.coui_loading_view_access_string)
                progressIndicator?.setLoadingTips(loadingTips)
            }
            backgroundColor?.let { setBackgroundColor(it) }
        }
        updateViews()

    }

    fun updateViews() {
        FileLogger.debugWithTag("LoadingController", "updateSetInfo")
        // Falls back to the activity's content view so a show without an explicit container still
        // has a place to attach.
        if (container == null) {
            container = getActivity()?.window?.decorView?.findViewById(android.R.id.content)
        }
        titleResId?.apply {
            dialog?.setTitle(this)
            progressIndicator?.setLoadingTips(this)
        }
        loadingTips?.apply {
            dialog?.setTitle(this)
            progressIndicator?.setTooltipText(this)
            progressIndicator?.setLoadingTips(this)
        }
        dialog?.setCancelable(cancelable)
        // Any non-null value, false included, makes the view clickable and routes taps to onClick.
        // onClick dismisses only when the value is true, so with false the view takes taps without
        // cancelling.
        cancelOnTouchOutside?.apply {
            dialog?.setCanceledOnTouchOutside(this)
            // 允许点击 loadingView 取消加载
            loadingView?.apply {
                isClickable = true
                isEnabled = true
                setOnClickListener(this@LoadingController)
            }
        }
    }

    fun showIndicator() {
        progressIndicator?.visibility = View.VISIBLE
    }

    fun show() {
        if (showing) {
            FileLogger.warnWithTag("LoadingController", "Loading is showing")
            return
        }
        // show is also reached from a delayed handler message, so the activity may have finished
        // in the meantime.
        if (!isActivityAlive()) {
            FileLogger.warnWithTag("LoadingController", "show Loading, activity is not enable")
            return
        }
        if (useDialog) {
            prepareDialog()
            dialog?.show()
        } else {
            prepareView()
            // Alpha and visibility are reset because a previous dismiss may have faded the view to
            // dismissAlpha or set it to GONE.
            loadingView?.alpha = 1.0f
            loadingView?.visibility = View.VISIBLE
            // 添加到指定容器中
            container?.apply {
                when (this) {
                    is ConstraintLayout -> {
                        val cl = ConstraintLayout.LayoutParams(
                            ConstraintLayout.LayoutParams.MATCH_PARENT,
                            ConstraintLayout.LayoutParams.MATCH_PARENT
                        )
                        cl.startToStart = ConstraintSet.PARENT_ID
                        cl.endToEnd = ConstraintSet.PARENT_ID
                        cl.topToTop = ConstraintSet.PARENT_ID
                        cl.bottomToBottom = ConstraintSet.PARENT_ID
                        // A view can have only one parent, so it is detached first; addView would
                        // otherwise throw when a kept view is still attached.
                        removeFromParent(loadingView)
                        addView(loadingView, cl)
                    }
                    is CoordinatorLayout -> {
                        val cl =
                            CoordinatorLayout.LayoutParams(
                                CoordinatorLayout.LayoutParams.MATCH_PARENT,
                                CoordinatorLayout.LayoutParams.MATCH_PARENT
                            )
                        cl.gravity = Gravity.CENTER
                        removeFromParent(loadingView)
                        addView(loadingView, cl)
                    }
                    is RelativeLayout -> {
                        val rl = RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT
                        )
                        rl.addRule(RelativeLayout.CENTER_IN_PARENT)
                        removeFromParent(loadingView)
                        addView(loadingView, rl)
                    }
                    is FrameLayout -> {
                        val fl = FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT
                        )
                        // Example: if dpToPx turns the screen height into 2400 px, the view starts
                        // 1200 px from the top, centered horizontally; onUIConfigChanged
                        // recomputes this margin later.
                        if (centered) {
                            fl.gravity = Gravity.CENTER_HORIZONTAL
                            val measuredHeight = DensityUtil.dpToPx(context, context.resources.configuration.screenHeightDp)
                            FileLogger.infoWithTag("LoadingController", "measuredHeight = $measuredHeight")
                            fl.topMargin = measuredHeight / 2
                        } else {
                            fl.gravity = Gravity.CENTER
                        }
                        removeFromParent(loadingView)
                        addView(loadingView, fl)
                    }
                    else -> {
                        removeFromParent(loadingView)
                        addView(loadingView)
                    }
                }
                // Indicator visibility and the show animation are applied only when a container
                // exists.
                showIndicator()
                if (animateShow) runShowAnimator()
            }
        }
        showing = true
        // Starts the minimum display window checked by dismissDelayed.
        shownAtMillis = SystemClock.elapsedRealtime()
        if (timeoutEnabled) {
            // The handler answers this message by posting a dismiss after timeoutMillis, which
            // then goes through dismissDelayed.
            this.handler.sendEmptyMessage(ShowHandler.MSG_SCHEDULE_FOR_TIMEOUT)
        }
    }

    private fun prepareDialog() {
        // Reuses an existing dialog or view and only reapplies the settings, so settings changed
        // between shows take effect.
        if (dialog == null) createDialog() else updateViews()
    }

    private fun prepareView() {
        if (loadingView == null || progressIndicator == null) createView() else updateViews()
    }

    fun runShowAnimator() {
        loadingView?.apply {
            // Fades from 0 to 1 over 200 ms; showAnimating is true only while this runs.
            ObjectAnimator.ofFloat(this, "alpha", 0.0f, 1.0f).apply {
                duration = 200
                interpolator = PathInterpolator(0.33f, 0.0f, 0.72f, 1.0f)
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationStart(animation: Animator, isReverse: Boolean) {
                        FileLogger.debugWithTag("LoadingController", "runShowAnimator START")
                        showAnimating = true
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        FileLogger.debugWithTag("LoadingController", "runShowAnimator END")
                        showAnimating = false
                    }
                })
                start()
            }
        }
    }

    /**
     * onEnd runs after the 200 ms fade to dismissAlpha, and that is where the view is removed or
     * hidden.
     */
    fun runDismissAnimator(onEnd: Runnable? = null) {
        loadingView?.apply {
            ObjectAnimator.ofFloat(this, "alpha", 1.0f, dismissAlpha).apply {
                duration = 200
                interpolator = EaseInterpolator()
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationStart(animation: Animator, isReverse: Boolean) {
                        FileLogger.debugWithTag("LoadingController", "runDismissAnimator START")
                        dismissAnimating = true
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        FileLogger.debugWithTag("LoadingController", "runDismissAnimator END")
                        dismissAnimating = false
                        onEnd?.run()
                    }
                })
                start()
            }
        }
    }

    fun dismiss(immediate: Boolean = false) {
        if (immediate) dismissImmediately() else dismissDelayed()
    }

    /**
     * Example: shown at 1000 ms and dismissed at 1200 ms gives showedTime 200, so a dismiss
     * message is posted for 300 ms later. That message calls this again, and once more than 500 ms
     * have passed it dismisses at once.
     */
    private fun dismissDelayed() = SystemClock.elapsedRealtime().let { curTime ->
        val showedTime = curTime - shownAtMillis
        if (showedTime > 500) dismissImmediately() else scheduleDismiss(500 - showedTime)
    }

    fun dismissImmediately() {
        // Removing both show messages cancels a show that has not appeared yet.
        handler.removeMessages(ShowHandler.MSG_SCHEDULE_FOR_SHOW)
        handler.removeMessages(ShowHandler.MSG_SHOW_LOADING)
        if (useDialog) {
            dialog?.dismiss()
            dialog = null
        } else if (animateDismiss) {
            runDismissAnimator {
                progressIndicator?.clearAnimation()
                removeLoadingView()
            }
        } else {
            progressIndicator?.clearAnimation()
            removeLoadingView()
        }
        // Cleared right away even while a fade is running, so isLoading turns false and a new show
        // can start during the fade.
        showing = false
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            IdResources.loadingView -> {
                // Goes through dismiss(), so the 500 ms minimum display time still applies to a
                // tap.
                if (cancelOnTouchOutside == true) {
                    dismiss()
                } else {
                    FileLogger.debugWithTag("LoadingController", "onClick loadingView cancel invalid")
                }
            }

            else -> {}
        }
    }

    /**
     * Observes like observeResult: 0 shows the loading, other values dismiss it at once.
     */
    fun setLiveData(liveData: v_2<Int>?, container: ViewGroup? = null, preCondition: (() -> Boolean)? = null) {
        lifecycleOwner?.apply {
            liveData?.observe(this) { result ->
                handleResult(preCondition, container, this@LoadingController, result)
            }
        }
    }

    fun isLoading() = showing

    private fun getActivity(): ComponentActivity? {
        return activityRef.get()
    }

    fun onUIConfigChanged(configList: Collection<FoldConfig>) {
        // Only a centered loading view in a FrameLayout carries the half-screen top margin, so
        // only that case is recomputed.
        if (!showing) return
        if (!centered) return
        if (container !is FrameLayout) return
        loadingView?.let { view ->
            val screenHeight = DensityUtil.dpToPx(view.context, view.context.resources.configuration.screenHeightDp)
            FileLogger.infoWithTag("LoadingController", "onUIConfigChanged screenHeight = $screenHeight")
            val fl = view.layoutParams as? FrameLayout.LayoutParams
            // Sets the same half-screen-height margin as show(), using the new configuration's
            // screen height.
            fl?.topMargin = screenHeight / 2
        }
    }

    /**
     * Runs every scheduled step on the controller; when msg or the controller passed in is null,
     * the message is ignored.
     */
    internal class ShowHandler(controller: LoadingController) : WeakReferenceHandler<LoadingController>(controller) {
        override fun onMessage(msg: Message?, controller: LoadingController?) {
            if (msg != null && controller != null) {
                when (msg.what) {
                    // Defers a show by another 100 ms through MSG_SHOW_LOADING.
                    MSG_SCHEDULE_FOR_SHOW -> controller.scheduleShow(100)
                    MSG_SHOW_LOADING -> controller.show()
                    // Re-enters dismissDelayed so the remaining minimum display time is checked
                    // again when the message arrives.
                    MSG_DISMISS_LOADING -> controller.dismissDelayed()
                    // The timeout is armed through this message rather than directly in show();
                    // the dismiss it posts is MSG_DISMISS_LOADING.
                    MSG_SCHEDULE_FOR_TIMEOUT -> controller.scheduleDismiss(controller.timeoutMillis)
                }
            }
        }

        companion object {
            const val MSG_SCHEDULE_FOR_SHOW = 81
            const val MSG_SHOW_LOADING = 82

            const val MSG_DISMISS_LOADING = 80
            const val MSG_SCHEDULE_FOR_TIMEOUT = 83
        }
    }
}
