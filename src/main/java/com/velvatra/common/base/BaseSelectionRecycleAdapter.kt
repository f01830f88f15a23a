/*
 * Keeps a RecyclerView's row data and a choice (multi-select) mode, and animates each row's check
 * box and trailing view when that mode turns on or off. Row data sits in items2, and the selected
 * keys sit in items, inherited from DataChangeAdapter; a row counts as checked when its getItemKey
 * value is in items. applyChoiceMode records the previous mode, sets the new one and, through
 * observeChanges, clears the selection on exit and notifies. markChoiceAnimator flags a pending
 * start or finish animation, and each rebind then calls setCheckBoxAnim, which either runs
 * animators or sets the final state directly. The translation animator's listener clears the
 * pending flags and the view tags that setCheckBoxAnim checks to skip rows still moving.
 */
package com.velvatra.common.base

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.os.Looper
import android.view.View
import android.view.animation.PathInterpolator

import androidx.recyclerview.widget.RecyclerView

import com.garberex.appcompat.checkbox.COUICheckBox
import com.velvatra.common.BoolResourceIds
import com.velvatra.common.DimenResources
import com.velvatra.common.IdResources
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.ViewUtils2
import com.velvatra.common.view.SelectItemLayout

import com.velvatra.common.utils.DensityUtil as DisplayUtils
import app.base.AnimationConfig
import app.base.BaseFileBean
import app.base.CheckBoxAnimateInput
import app.base.DataChangeAdapter
import darkmode.DarkModeChecker

/**
 * 支持多选操作的 Adapter
 */
@SuppressLint("NotifyDataSetChanged")
abstract class BaseSelectionRecycleAdapter(val mContext: Context) : DataChangeAdapter() {
    /** The adapter's context under the name its subclasses read. */
    val context2: Context
        get() = mContext



    // 列表实际数据
    var items2: MutableList<Any> = mutableListOf()

    /**
     * Returns the live list, not a copy, so callers that change it change the adapter's rows.
     */
    @JvmName("items2Of")
    fun getItems2(): MutableList<Any> = items2

    /** Replaces the list with a copy of [list], nulls left out. */
    @JvmName("items2To")
    fun setItems2(list: List<Any?>?) {
        // A null argument gives an empty list. filterNotNull builds a new list, so later changes
        // to the caller's list do not reach the adapter.
        items2 = list?.filterNotNull()?.toMutableList() ?: mutableListOf()
    }

    /**
     * Set to true when any alpha animator starts and to false when any ends or is cancelled. It is
     * one flag shared by every row.
     */
    var animating: Boolean = false

    /**
     * choice mode means list item can be checked
     */
    var choiceMode: Boolean = false
    /**
     * Pending flags set by markChoiceAnimator. They are cleared only by a translation animator's
     * end listener: an in config clears the start flag, and an out config clears the finish flag.
     */
    var finishChoiceAnimator: Boolean = false
    var startChoiceAnimator: Boolean = false

    /**
     * 缓存当前 RecyclerView
     */
    var mRecyclerView: RecyclerView? = null

    /**
     * 缓存上一次的选中模式
     */
    var mPreviceChoiceMode: Boolean = false
    /**
     * The four offsets are signed pixel values filled in by updateAnimOffsets. The mOffset pair
     * moves the check box, and the mEnterOffset pair moves the trailing view.
     */
    var mOffsetStart: Int = 0
    var mOffsetEnd: Int = 0
    var mEnterOffsetStart: Int = 0
    var mEnterOffsetEnd: Int = 0
    /**
     * Float.MIN_VALUE is the "not captured" marker that layoutCheckBox compares against with ==.
     * The check box's x is copied in once, on the first choice-mode layout.
     */
    var mCheckboxStartX: Float = Float.MIN_VALUE
    private val mUnsetValue: Float = Float.MIN_VALUE
    /**
     * Alpha range for the check box: the start is reset to 0 on each updateAnimOffsets call, and
     * the end comes from that call too.
     */
    var mAlphaStart: Float = 0.0f
    var mAlphaEnd = 1.0f
    private val gridItemImgMargin by lazy {
        MyApplication.getContext().resources
            .getDimensionPixelOffset(DimenResources.grid_item_img_margin_size)
    }

    // 对比多选状态，变化时重新计算偏移值
    var mCheckedMode: Boolean = false

    val selectedInfoWidth by lazy {
        MyApplication.getContext().resources
            .getDimensionPixelOffset(DimenResources.file_list_item_info_selected_width_new)
    }

    /**
     * Lazy, so it is computed once per adapter. When the context is not an Activity, it falls back
     * to selectedInfoWidth.
     */
    val availableWidth by lazy {
        (mContext as? android.app.Activity)?.let { activity ->
            ViewUtils2.getScreenSize(activity)
                .x - activity.resources
                .getDimensionPixelOffset(DimenResources.file_list_adapter_folder_max_size)
        } ?: selectedInfoWidth
    }

    /**
     * The value comes from DarkModeChecker.isDarkMode and is read only once, on first access.
     */
    protected val largeScreenFlag by lazy {
        DarkModeChecker.isDarkMode(MyApplication.getContext())
    }

    /** The flag and the animation state under the forms holders read them in. */
    val isLargeScreenFlag: Boolean
        get() = largeScreenFlag

    @JvmName("largeScreenFlagOf")
    fun isLargeScreenFlag(): Boolean = largeScreenFlag

    val isAnimating: Boolean
        get() = animating

    @JvmName("animatingOf")
    fun isAnimating(): Boolean = animating

    /**
     * isAll is passed on as checkedMode, which selects the 24 dp check box offset instead of 44
     * dp.
     */
    fun startCheckBoxAnim(checkBoxAnimateInput: CheckBoxAnimateInput, isAll: Boolean = false) =
        setCheckBoxAnim(checkBoxAnimateInput, isAll)

    /** The choice mode under the forms the list adapters read it in. */
    val isChoiceMode: Boolean
        get() = choiceMode

    @JvmName("choiceModeOf")
    fun isChoiceMode(): Boolean = choiceMode

    /** The adapter's context under the names the list adapters read. */
    @get:JvmName("contextOf")
    val context: Context
        get() = mContext

    fun getContext(): Context = mContext

    @JvmName("context2Of")
    fun getContext2(): Context = mContext

    /** [items] in the accessor form some adapters call. */
    @JvmName("itemsOf")
    fun getItems(): List<Any?> = items

    @JvmName("itemsTo")
    fun setItems(list: List<Any?>) {
        items = list
    }

    companion object {
        private const val TAG = "BaseSelectionRecycleAdapter"

        // control points for the check box animation curves
        val SHOW_INTERPOLATOR_POINTS = floatArrayOf(0.3f, 0.0f, 0.0f, 1.0f)
        /**
         * Each array holds the control points x1, y1, x2, y2 of a cubic PathInterpolator. The show
         * curve drives the 300 ms translate-plus-alpha set, and the hide curve drives the 100 ms
         * alpha-only run.
         */
        val HIDE_INTERPOLATOR_POINTS = floatArrayOf(0.33f, 0.0f, 0.67f, 1.0f)

        /**
         * Catches only IllegalStateException and logs it; any other exception still propagates.
         * observeChanges wraps posted work in this.
         */
        fun runSafely(method: () -> Unit) {
            try {
                method()
            } catch (e: IllegalStateException) {
                FileLogger.errorWithTag(
                    TAG,
                    "checkComputingAndExecute exception: ${e.message}"
                )
            }
        }
    }

    /**
     * Starts at the parent, so the view itself is never returned. The walk climbs recursively
     * until it reaches a SelectItemLayout, and yields null on a null view or on a parent that is
     * not a View.
     */
    fun findSelectItemLayout(view: View?): SelectItemLayout? {
        val parent = view?.parent ?: return null
        return when (parent) {
            is SelectItemLayout -> parent
            is View -> findSelectItemLayout(parent)
            else -> null
        }
    }
    /**
     * Runs inside observeChanges, after the selection has been cleared and the list notified.
     */
    abstract fun onChoiceModeChanged(enable: Boolean)


    /**
     * Does nothing while choice mode is on. Otherwise it restores the trailing view and parks the
     * check box, hidden, at the start offset.
     */
    fun hideCheckBox(
        choiceMode: Boolean,
        rightView: View?,
        needAnim: Boolean,
        checkBox: COUICheckBox
    ) {
        if (!choiceMode) {
            if (rightView != null) {
                rightView.visibility = View.VISIBLE
                rightView.alpha = 1.0F
            }
            if (needAnim) {
                checkBox.translationX = mOffsetStart.toFloat()
            }

            checkBox.alpha = mAlphaStart
            checkBox.visibility = View.GONE
        }
    }

    /**
     * Mirror of hideCheckBox: it acts only in choice mode, hiding the trailing view and showing
     * the box at the end offset.
     */
    fun showCheckBox(
        choiceMode: Boolean,
        rightView: View?,
        needAnim: Boolean,
        checkBox: COUICheckBox
    ) {
        if (choiceMode) {
            if (rightView != null) {
                rightView.visibility = View.INVISIBLE
            }
            if (needAnim) {
                checkBox.translationX = mOffsetEnd.toFloat()
            }
            checkBox.alpha = mAlphaEnd
            checkBox.visibility = View.VISIBLE
        }
    }

    /**
     * Outside choice mode the box sits mOffsetEnd past the captured origin; for example, an origin
     * of 900 px and an offset of 132 px give x = 1032. In choice mode it sits at the origin
     * itself.
     */
    fun layoutCheckBox(checkBox: COUICheckBox, choiceMode: Boolean, userDefault: Boolean) {
        if (choiceMode && mCheckboxStartX == mUnsetValue) {
            mCheckboxStartX = checkBox.x
        }

        checkBox.x = if (!choiceMode) mCheckboxStartX + mOffsetEnd else mCheckboxStartX
        if (userDefault) {
            checkBox.alpha = if (choiceMode) 0.0f else 1.0f
        } else {
            checkBox.alpha = if (choiceMode) mAlphaStart else mAlphaEnd
        }
    }


    /**
     * RecyclerView 内选中图标动画
     */
    fun setCheckBoxAnim(
        checkBoxAnimateInput: CheckBoxAnimateInput,
        checkedMode: Boolean = false
    ) {
        val choiceMode = checkBoxAnimateInput.choiceMode
        val position = checkBoxAnimateInput.position
        val checkBox = checkBoxAnimateInput.checkBox
        val rightView = checkBoxAnimateInput.rightView
        val needAnim = checkBoxAnimateInput.isNeedAnim
        val isDir = checkBoxAnimateInput.isDir
        val userDefault = checkBoxAnimateInput.userDefault
        FileLogger.debugWithTag(
            TAG,
            "startCheckBox Anim,choiceMode = $choiceMode; mStartChoiceAnimator =$startChoiceAnimator; " +
                    "mFinishChoiceAnimator =$finishChoiceAnimator; position =$position; checkbox x =${checkBox.x} " +
                    "userDefault: $userDefault"
        )

        // A true tag marks a box or view with a translation run in flight. Such rows only get
        // their checked state refreshed, so a rebind does not restart or override the animation. A
        // non-Boolean tag would make the cast throw.
        if ((checkBox.tag != null && checkBox.tag as Boolean) ||
            (rightView != null && rightView.tag != null && rightView.tag as Boolean)
        ) {
            updateCheckBoxState(checkBox, position)
            return
        }

        // getCheckBoxOffsets depends on mCheckedMode, so a change here forces the offsets to be
        // recomputed.
        val isCheckedModeChanged = mCheckedMode != checkedMode
        mCheckedMode = checkedMode
        if (needAnim) {
            updateAnimOffsets(checkBox, userDefault, isCheckedModeChanged)

            layoutCheckBox(checkBox, choiceMode, userDefault)
        }

        // The start path fades the trailing view out (alpha only) and slides the check box in.
        // Only the slide can clear startChoiceAnimator, because only translation runs fire that
        // listener.
        if (startChoiceAnimator) {
            checkBox.visibility = View.VISIBLE

            animateCheckBox(
                isDir,
                false,
                createFadeInAnimInput(rightView),
                position
            )

            animateCheckBox(
                isDir,
                true,
                createShowAnimInput(checkBox),
                position
            )
        } else {
            showCheckBox(choiceMode, rightView, needAnim, checkBox)
        }

        // Requires the mode before the last applyChoiceMode call to have been choice mode. The
        // reverse slide then clears finishChoiceAnimator and sets the box to GONE when it ends.
        if (finishChoiceAnimator && mPreviceChoiceMode) {

            animateCheckBox(
                isDir,
                true,
                createReverseAnimInput(checkBox),
                position
            )

            animateCheckBox(
                isDir,
                false,
                createFadeOutAnimInput(rightView),
                position
            )
        } else {
            hideCheckBox(choiceMode, rightView, needAnim, checkBox)
        }

        // Runs on every path, so the checked state is always synced with items after any animation
        // setup.
        updateCheckBoxState(checkBox, position)
    }

    /**
     *  mark the start or finish choice animator as pending
     */
    fun markChoiceAnimator(start: Boolean) {
        if (start) {
            startChoiceAnimator = true
        } else {
            finishChoiceAnimator = true
        }
    }

    open fun switchChoiceMode(choiceMode: Boolean) {
        applyChoiceMode(choiceMode, true)
    }

    /**
     * The old mode must be saved before it is overwritten, because the finish animation in
     * setCheckBoxAnim needs mPreviceChoiceMode. Passing isNotifyData false switches the mode
     * without a full rebind.
     */
    protected fun applyChoiceMode(isChoice: Boolean, isNotifyData: Boolean) {
        mPreviceChoiceMode = choiceMode
        choiceMode = isChoice
        FileLogger.debugWithTag(TAG, "mChoiceMode =$isChoice")
        observeChanges {
            if (!isChoice) {
                clearItems()
            }

            if (isNotifyData) {
                notifyDataSetChanged()
            }

            // 复杂数据模型adapter需要额外数据操作时重写该方法
            onChoiceModeChanged(isChoice)
        }
    }

    /**
     * Replaces the selected-key list with a new empty one.
     */
    protected open fun clearItems() {
        items = ArrayList()
    }

    /**
     * With isTranslationAnim true, translation and alpha play together for 300 ms. With it false,
     * only the alpha animator starts (100 ms), so the translation listener never fires.
     */
    protected fun animateCheckBox(
        isDir: Boolean,
        isTranslationAnim: Boolean,
        animationConfig: AnimationConfig,
        position: Int
    ) {
        val animatorSet = AnimatorSet()

        val translateAnimator = ObjectAnimator.ofFloat(
            animationConfig.target,
            "translationX",
            animationConfig.startPosition.toFloat(),
            animationConfig.endPosition.toFloat()
        )

        val alphaAnimator = ObjectAnimator.ofFloat(
            animationConfig.target,
            "alpha",
            animationConfig.startAlpha,
            animationConfig.endAlpha
        )

        // Sets the target's tag to true while it slides, and clears it and any view animation at
        // the end.
        translateAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                animationConfig.target?.setTag(true)
            }

            override fun onAnimationEnd(animation: Animator) {
                if (animationConfig.inOrOut) {
                    startChoiceAnimator = false
                } else {
                    finishChoiceAnimator = false
                    // Only out configs reach this line, so a box that has slid back out ends as
                    // GONE.
                    animationConfig.target?.visibility = View.GONE
                }
                animationConfig.target?.setTag(null)
                animationConfig.target?.clearAnimation()

            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })

        // When isDir is set, the start forces the target visible at its start alpha, so a row that
        // was GONE still shows the fade.
        alphaAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator) {
                animating = true
                if (isDir) {
                    animationConfig.target?.alpha = animationConfig.startAlpha
                    animationConfig.target?.visibility = View.VISIBLE
                }
            }

            override fun onAnimationEnd(animator: Animator) {
                animating = false
                // A mark_dir tag on the target takes precedence over isDir. A missing or
                // non-Boolean tag makes the cast throw inside runCatching, which then falls back
                // to isDir.
                val markDir: Boolean = runCatching { animationConfig.target?.getTag(IdResources.mark_dir) as Boolean }
                    .getOrElse { isDir }
                if (markDir) {
                    if (animationConfig.inOrOut) {
                        animationConfig.target?.visibility = View.VISIBLE
                    } else {
                        animationConfig.target?.visibility = View.INVISIBLE
                    }
                }
            }

            // Cancel applies the same final visibility as a normal end, so an interrupted run
            // still leaves a settled state.
            override fun onAnimationCancel(animator: Animator) {
                animating = false
                val markDir: Boolean = runCatching { animationConfig.target?.getTag(IdResources.mark_dir) as Boolean }
                    .getOrElse { isDir }
                if (markDir) {
                    if (animationConfig.inOrOut) {
                        animationConfig.target?.visibility = View.VISIBLE
                    } else {
                        animationConfig.target?.visibility = View.INVISIBLE
                    }
                }
            }

            override fun onAnimationRepeat(animator: Animator) {
            }
        })

        if (isTranslationAnim) {
            animatorSet.interpolator = PathInterpolator(
                SHOW_INTERPOLATOR_POINTS[0],
                SHOW_INTERPOLATOR_POINTS[1],
                SHOW_INTERPOLATOR_POINTS[2],
                SHOW_INTERPOLATOR_POINTS[3]
            )
            animatorSet.playTogether(translateAnimator, alphaAnimator)
            animatorSet.duration = 300
            animatorSet.start()
        } else {
            alphaAnimator.interpolator = PathInterpolator(
                HIDE_INTERPOLATOR_POINTS[0],
                HIDE_INTERPOLATOR_POINTS[1],
                HIDE_INTERPOLATOR_POINTS[2],
                HIDE_INTERPOLATOR_POINTS[3]
            )
            alphaAnimator.duration = 100
            alphaAnimator.start()
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        mRecyclerView = recyclerView
    }

    /**
     * The box is VISIBLE in both branches; only its state and the enclosing SelectItemLayout's
     * checked flag differ. Outside choice mode every row reads as unchecked.
     */
    open fun updateCheckBoxState(checkBox: COUICheckBox, position: Int) {
        if (choiceMode && items.contains(getItemKey(position))) {
            checkBox.visibility = View.VISIBLE
            // 2: checked
            checkBox.state = 2
            findSelectItemLayout(checkBox)?.checked = true
        } else {
            checkBox.visibility = View.VISIBLE
            // 0: unchecked
            checkBox.state = 0
            findSelectItemLayout(checkBox)?.checked = false
        }
    }

    /**
     * A position out of range returns null instead of throwing.
     */
    open fun getItem(position: Int): Any? {
        return if (position in items2.indices) {
            items2[position]
        } else null
    }

    /**
     * A null item gives a null key, which updateCheckBoxState then looks up in items.
     */
    open fun getItemKey(position: Int): Int? {
        return getItem(position)?.let { resolveId(it, position) }
    }

    override fun getItemCount(): Int {
        return items2.size
    }

    /**
     * Items that are not BaseFileBean, or that have no wrapper type, use view type 0.
     */
    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        return if (item is BaseFileBean) {
            item.fileWrapperViewType ?: 0
        } else {
            0
        }
    }

    open fun getHeaderCount(): Int {
        return 0
    }

    open fun getFooterCount(): Int {
        return 0
    }

    open fun getLeadingCount(): Int {
        return 0
    }

    /**
     * For example, 10 items with 1 header, 1 footer and no leading rows give 8.
     */
    val contentCount: Int
        get() = itemCount - getLeadingCount() - getHeaderCount() - getFooterCount()

    fun getRecyclerView(): RecyclerView? {
        return mRecyclerView
    }

    /**
     * Slides the box from mOffsetStart to mOffsetEnd while fading it from mAlphaStart to
     * mAlphaEnd. Marked as in, so the end of the slide clears startChoiceAnimator.
     */
    private fun createShowAnimInput(target: View?): AnimationConfig {
        return AnimationConfig(target, true).apply {
            startPosition = mOffsetStart
            endPosition = mOffsetEnd
            startAlpha = mAlphaStart
            endAlpha = mAlphaEnd
        }
    }

    /**
     * Fades the trailing view from 1 to 0 when choice mode starts. It is marked out, but it is run
     * alpha-only, so it never sets that view to GONE.
     */
    private fun createFadeInAnimInput(target: View?): AnimationConfig {
        return AnimationConfig(target, false).apply {
            startPosition = mEnterOffsetEnd
            endPosition = mEnterOffsetStart
            startAlpha = 1.0f
            endAlpha = 0.0f
        }
    }

    /**
     * Fades the trailing view back from 0 to 1 when choice mode finishes.
     */
    private fun createFadeOutAnimInput(target: View?): AnimationConfig {
        return AnimationConfig(target, true).apply {
            startPosition = mEnterOffsetStart
            endPosition = mEnterOffsetEnd
            startAlpha = 0.0f
            endAlpha = 1.0f
        }
    }

    /**
     * Exact reverse of the show config, marked out, so its end clears finishChoiceAnimator and
     * sets the box to GONE.
     */
    private fun createReverseAnimInput(target: View): AnimationConfig {
        return AnimationConfig(target, false).apply {
            startPosition = mOffsetEnd
            endPosition = mOffsetStart
            startAlpha = mAlphaEnd
            endAlpha = mAlphaStart
        }
    }

    /**
     * [userDefault] 是否为用户默认列表模式
     * [updateAnimOffset] 是否需要刷新选择框偏移值和透明度(多选)
     */
    protected fun updateAnimOffsets(
        checkBox: COUICheckBox,
        userDefault: Boolean,
        updateAnimOffset: Boolean,
    ) {
        // 需要重新设置多选偏移值
        if (mEnterOffsetEnd == 0 || mOffsetEnd == 0 || updateAnimOffset) {
            // Offsets are recomputed when any cached value is still 0 or when checked mode
            // changed. The animations_rtl flag negates every offset; for example, 44 dp at 3 px
            // per dp gives mOffsetEnd = 132, or -132 in RTL.
            val direction = if (
                MyApplication.getContext().resources.getBoolean(BoolResourceIds.animations_rtl)
            ) -1 else 1
            val enterOffset = getEnterOffsets()
            val offset = getCheckBoxOffsets()
            mEnterOffsetStart = DisplayUtils.dpToPx(
                MyApplication.getContext(),
                enterOffset.first
            ) * direction
            mEnterOffsetEnd = DisplayUtils.dpToPx(
                MyApplication.getContext(),
                enterOffset.second
            ) * direction
            mOffsetStart = DisplayUtils.dpToPx(
                MyApplication.getContext(),
                offset.first
            ) * direction
            mOffsetEnd =
                DisplayUtils.dpToPx(MyApplication.getContext(), offset.second) * direction
        }
        mAlphaStart = 0.0f
        // Outside the default list mode, the box's current alpha becomes the target, so a box that
        // is already faded stays faded.
        mAlphaEnd = if (userDefault) 1.0f else checkBox.alpha
    }

    /**
     * 获取多选偏移值
     */
    open fun getCheckBoxOffsets(): Pair<Int, Int> {
        // Values are in dp: 24 in checked mode, else 44, both starting at 0. Subclasses may
        // override them.
        return if (mCheckedMode) {
            Pair(0, 24)
        } else {
            Pair(0, 44)
        }
    }

    /**
     * Trailing view offsets in dp, start then end. Subclasses may override them.
     */
    open fun getEnterOffsets(): Pair<Int, Int> {
        return Pair(0, 32)
    }

    override fun observeChanges(method: () -> Unit) {
        // Work is posted rather than run inline when a layout pass is in progress or the caller is
        // off the main thread. If no RecyclerView is attached, the safe call skips the post and
        // the work never runs.
        if (mRecyclerView?.isComputingLayout == true || Looper.myLooper() != Looper.getMainLooper()) {
            mRecyclerView?.post { runSafely(method) }
        } else {
            try {
                method()
            } catch (e: IllegalStateException) {
                FileLogger.errorWithTag(
                    TAG,
                    "checkComputingAndExecute UI-Thread exception: ${e.message}"
                )
            }
        }
    }

}
