/*
 * A CardView that hosts a questionnaire card built by CdpEngine, animates it in and out, and
 * reports exposure. The engine calls back through the listener from initListener. onSpaceReady
 * swaps in the new child, sizes and shows it, and after the first layout registers this view for
 * scroll events. onUpdate hides the card or reloads it from cache. Window visibility drives the
 * lifecycle owner, and releaseSpace tears down the handler, the LiveData observer, the engine and
 * the scope. Exposure is reported only when the card is fully visible, checked after a 1s scroll
 * delay or a 500ms visibility delay.
 */
package com.oplus.questionnaire

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.view.ViewTreeObserver
import androidx.cardview.widget.CardView
import androidx.lifecycle.Lifecycle
import com.oplus.questionnaire.core.CdpEngine
import com.oplus.questionnaire.core.QuestionnaireLifecycleOwner
import com.oplus.questionnaire.core.SpaceCache
import com.oplus.questionnaire.data.constant.DataSource
import com.oplus.questionnaire.data.constant.ExposeSource
import com.oplus.questionnaire.data.entity.SpaceDataEntity
import com.oplus.questionnaire.data.update.UpdateModel
import com.oplus.questionnaire.utils.AnimatorUtils
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import logging.DarkModeUtils
import com.velvatra.common.utils.Logger2
import questionnaire.ui.QuestionnaireView

/**
 * @Description cdp展示服务卡片视图
 */
class CdpView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : CardView(context, attrs, defStyle), ViewTreeObserver.OnScrollChangedListener {
    //卡片位于屏幕上被是否曝光触发
    private var isExposed = false
    /**
     * Reused buffer for getLocalVisibleRect, so each visibility check fills the same Rect.
     */
    private val visibleRect = Rect()

    //在滑动状态下 间隔1s 再发消息 判断滑动
    private var isScrollPending = false
    /**
     * Coroutines launched here run on the main thread, so onUpdate can touch views. The scope is
     * cancelled in releaseSpace.
     */
    private val scope = MainScope()

    private var engine: CdpEngine
    /**
     * Assigned in initListener, which init calls before constructing the engine. Reversing that
     * order would pass an uninitialized property and throw.
     */
    private lateinit var engineListener: CdpEngine.SpaceUpdateListener
    private val handler = Handler(Looper.getMainLooper())
    val lifecycleOwner = QuestionnaireLifecycleOwner()

    /**
     * 0 means the height is not yet read from the layout params. Negative layout heights such as
     * MATCH_PARENT or WRAP_CONTENT make cardHeight use wrapHeight.
     */
    private var fixedHeight = 0
    private var wrapHeight = 0
    private val cardHeight: Int
        get() {
            // Example: a layout height of WRAP_CONTENT (-2) with a measured height of 300 gives
            // 300, and a layout height of 200 gives 200.
            return if (fixedHeight < 0) wrapHeight else fixedHeight
        }

    init {
        initListener()
//        自定义视图引擎回调
        engine = CdpEngine(context, lifecycleOwner, engineListener, scope)
//        设置卡片视图生命周期状态
        lifecycleOwner.lifecycle.currentState = Lifecycle.State.CREATED
    }

    /**
     * 更新视图使用
     */
    private var updateHeightAnim = true

    private fun initListener() {
        engineListener = object : CdpEngine.SpaceUpdateListener {
            override fun onSpaceReady(questionnaireView: QuestionnaireView?, dataSource: DataSource?, model: SpaceDataEntity?) {
                if (questionnaireView != null) {
                    // The old child is removed first, so the card holds only the latest
                    // questionnaire view.
                    if(childCount == 0) {
                        addView(questionnaireView.view)
                    } else {
                        removeAllViews()
                        addView(questionnaireView.view)
                    }

                    // The corner radius is taken in dp and converted to px. A null model or a null
                    // radius falls back to 12dp.
                    val radius = model?.cornerRadius // Use default radius if model is null
                    this@CdpView.radius = DarkModeUtils.dp2px(context, radius ?: 12.0f).toFloat() // Use default radius if not set
                    elevation = 0f

                    // The height is computed before showView because showView hands cardHeight to
                    // the show animation.
                    calculateFixedHeight()
//                    显示问卷卡片内容
                    showView()
                    // This listener runs once and then removes itself. The scroll listener is
                    // removed before it is added, so repeated onSpaceReady calls do not register
                    // it twice.
                    this@CdpView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
//                      进行滑动事件监听，判断当前状态下，是否处在可见区域
                            isExposed = isVisibleOnScreen()
                            Logger2.d(TAG, "onGlobalLayout,isLastVisibleInScreen:${isExposed}")
                            viewTreeObserver.removeOnScrollChangedListener(this@CdpView)
                            viewTreeObserver.addOnScrollChangedListener(this@CdpView)
                            viewTreeObserver.removeOnGlobalLayoutListener(this)
                        }
                    })
                } else {
                    hideView()
                }
            }

            override fun onUpdate(updateModel: UpdateModel?) {
                scope.launch {
                    // Refresh types 0 and 2 hide the card and TYPE_UPDATE_SPACE reloads from
                    // cache. A null model or any other type is only logged.
                    when (updateModel?.refreshType) {
                        0 -> {
                            hideView()
                        }

                        UpdateModel.TYPE_UPDATE_SPACE -> {
                            Logger2.d("CdpSpaceService", "requestCdpUpdate: type is:TYPE_UPDATE_SPACE ")
                            updateSpaceByCacheData()
                        }

                        2 -> {
                            hideView()
                        }
                    }
                    Logger2.d(TAG, "onViewCallRefresh:${updateModel}")

                }
            }
        }
    }

    fun setAnimCallBack(cdpCallback: AnimCallback?) {
        // 回调未被使用
    }

    companion object {
        private const val TAG = "CdpViewLog"
    }

    fun setCdpCallback(cdpCallback: QuestionnaireMarker?) {
        // 回调未被使用
    }

    fun setDataCallback(callback: DataCallback?) {
        // 回调未被使用
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        Logger2.d(TAG, "onAttachedToWindow")
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val newUiMode = newConfig.uiMode
        // lastUimode starts as the UI mode the view was created with, so only a UI mode change releases the space view.
        if (lastUimode == null || newUiMode != lastUimode) {
            Logger2.d(TAG, "onConfigurationChanged: uiMode change refreshColor")
            engine.releaseSpaceView()
        }
        lastUimode = newUiMode
    }


    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        Logger2.d(TAG, "onDetachedFromWindow")
    }

    /**
     * 监听页面滑动和占位容器可见性是否有变化
     * 过滤滑动的屏幕变更
     * 延迟1s处理
     */
    override fun onScrollChanged() {
        // isScrollPending lets only one delayed check run at a time, so scroll events inside the
        // 1s window are ignored. In the visible branch, the delayed task reports once and sets
        // isExposed. In the hidden branch, isExposed is cleared at once, and the delayed task
        // reports only if the card is fully visible by then. Example: the card scrolls off, and 1s
        // later it is back on screen, so it is reported.
        if (!isScrollPending) {
            if (isVisibleOnScreen()) {
                Logger2.d(TAG, "发送了一条处理滑动埋点的消息：当前可见")
                handler.postDelayed({
                    Logger2.d(TAG, "处理延迟消息，可见1s后,确定是否可以验证：${!isExposed}")
                    //                    有可能时滑到了可视区域 并且之前没有上报过曝光数据，本次上报
                    if (!isExposed) {
                        handleExpose(ExposeSource.SCROLL_CHANGE_EXPOSE)
                        isExposed = true
                    }
                    isScrollPending = false // 重置标记
                }, 1000)
            } else {
                isExposed = false
                Logger2.d(TAG, "发送了一条处理滑动埋点的消息：当前不可见")
                handler.postDelayed({
                    Logger2.d(TAG, "处理延迟消息，不可见1s后开始验证")
                    handleExpose(ExposeSource.SCROLL_CHANGE_EXPOSE)
                    isScrollPending = false // 重置标记
                }, 1000)
            }

//           延迟时间内，是否可以滑动

            isScrollPending = true
        }
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        if (visibility == View.VISIBLE) {
            Logger2.d(TAG, "onVisibilityChanged: VISIBLE")
            // After 500ms the check reports only if the card is then fully visible. This path
            // neither reads nor sets isExposed.
            changedView.postDelayed({
                handleExpose(ExposeSource.VISIBILITY_CHANGE_EXPOSE)
            }, 500)
        } else {
            Logger2.d(TAG, "onVisibilityChanged: HIDE")

        }
    }


    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        if (visibility == View.VISIBLE) {
            // ON_START then ON_RESUME moves the owner to RESUMED. ON_PAUSE then ON_STOP returns it
            // to CREATED.
            lifecycleOwner.lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_START)
            lifecycleOwner.lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
            Logger2.d(TAG, "onWindowVisibilityChanged:visible")
        } else if (visibility == INVISIBLE || visibility == GONE) {
            lifecycleOwner.lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
            lifecycleOwner.lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
            Logger2.d(TAG, "onWindowVisibilityChanged:HIDE")
        }
    }

    /**
     * Starts at the UI mode the view was built with, so onConfigurationChanged compares against
     * it.
     */
    private var lastUimode: Int? = resources.configuration.uiMode

    /**
     * 计算卡片视图的高度,根据显示、隐藏动画需要
     */
    private fun calculateFixedHeight() {
        // The layout height is read only while fixedHeight is 0. Missing params or a height of 0
        // leave it at 0, so the next call reads them again.
        if (fixedHeight == 0) {
            val layoutParams = this.layoutParams
            fixedHeight = layoutParams?.height ?: 0
        }

        Logger2.d(TAG, "calculateFixedHeight, 1 - viewFixedHeight: $fixedHeight, viewWrapHeight:$wrapHeight")
        if (fixedHeight <= 0 || wrapHeight == 0) { // 适应内容高度
            // UNSPECIFIED on both axes measures the natural content size. Whenever fixedHeight is
            // not positive, this runs on every call.
            this.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)
            wrapHeight = this.measuredHeight
        }
        Logger2.d(TAG, "calculateFixedHeight, 2 - viewFixedHeight: $fixedHeight, viewWrapHeight:$wrapHeight")

    }

    //判断是否位于可见区域 显示状态且当前视图完全可视
    private fun isVisibleOnScreen(): Boolean {
        // The view counts only when it is fully visible. Example: a card 300px tall with 100px
        // clipped gives a rect height of 200, which is not 300, so the result is false.
        return this.isShown && this.isAttachedToWindow && this.getLocalVisibleRect(visibleRect)
                && visibleRect.width() == this.measuredWidth && visibleRect.height() == this.measuredHeight
    }

    /**
     * 根据上报问卷状态时机类型，进行问卷数据上报
     *
     * @param exposeType 上报类型
     */
    private fun handleExpose(exposeType: ExposeSource) {
        // Both sources report only when the card is fully visible at this moment. Any other
        // ExposeSource is ignored.
        when (exposeType) {
            ExposeSource.SCROLL_CHANGE_EXPOSE -> {
                if (!isVisibleOnScreen()) {
                    Logger2.d(TAG, "处理埋点消息：当前滑动位置不在可见区域内，不能触发曝光")
                    return
                } else {
                    engine.reportExposure()
                    Logger2.d(TAG, "处理埋点消息：当前滑动位置在可见区域内，上报有效曝光")
                }
            }

            ExposeSource.VISIBILITY_CHANGE_EXPOSE -> {
                if (isVisibleOnScreen()) {
                    engine.reportExposure()
                    Logger2.d(TAG, "可见性改变触发有效曝光")
                }

            }

            else -> {}
        }
    }

    //隐藏卡片视图
    fun hideView() {
        Logger2.d(TAG, "hideView")
        this.clearAnimation()
        // The hide animation runs from cardHeight. Children are removed and the view is set to
        // GONE only when it ends.
        AnimatorUtils.hideCardAdaptive(
            view = this@CdpView, viewFixedHeight = this.cardHeight,
            startListener = {
            }, endListener = {
                removeAllViews()
                this@CdpView.visibility = GONE
            })

    }

    /**
     * 停止并销毁当前运行实例
     */
    fun releaseSpace() {
        Logger2.d(TAG, "releaseSpace")

        // A failure here is logged, and the rest of the teardown still runs.
        runCatching {
//            设置问卷进入下一生命周期
            lifecycleOwner.lifecycle.currentState = Lifecycle.State.DESTROYED
            viewTreeObserver.removeOnScrollChangedListener(this)

        }.onFailure { it ->
            Logger2.w(TAG, "releaseSpace error:${it.message}")
        }
//        销毁刷新容器定时任务
        handler.removeCallbacksAndMessages(null)
//        回收livedata
        SpaceCache.updateLiveData.apply {
            removeObservers(lifecycleOwner)
            // This view's observers are removed first, so only observers of other owners receive
            // the reset value. LiveData value assignment must happen on the main thread, so
            // releaseSpace must be called there.
            value = UpdateModel(-1, "", -1)
        }
//        移除engine
        engine.unregisterUpdateObserver()
        engine.clearCallback()
        // After cancel, launches from onUpdate on this scope no longer run.
        scope.cancel()

    }

    /**
     * 显示卡片视图
     */
    fun showView() {
        Logger2.d(TAG, "showView")
        this.clearAnimation()
        // visibility is set to VISIBLE when the animation starts, so the card stays hidden until
        // then.
        AnimatorUtils.showCardAdaptive(
            view = this@CdpView,
            viewFixedHeight = this.cardHeight,
            animateHeight = updateHeightAnim,
            startListener = {
                this@CdpView.visibility = VISIBLE
            }, endListener = { }
        )
        this.setCardBackgroundColor(Color.TRANSPARENT)
    }

    /**
     * 当前容器是否需要更新高度
     */
    fun updateSpaceByCacheData(isUpdateHeightAnim: Boolean = true) {
        Logger2.d(TAG, "updateSpaceByCacheData, isUpdateHeightAnim:$isUpdateHeightAnim")
        // The flag is stored before the engine reloads, so a later showView uses it for
        // animateHeight.
        updateHeightAnim = isUpdateHeightAnim
        engine.loadCachedSpace(null)

    }

    /**
     * 自定义数据回调
     */
    interface DataCallback {
    }

    /**
     * 自定义动画回调
     */
    interface AnimCallback {
    }
}
