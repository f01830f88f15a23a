/*
 * Empty-state view for the recent list that shows a theme-dependent animation with a tip text and
 * decides whether its parent may take over touch gestures. dispatchTouchEvent keeps the parent
 * from intercepting vertical gestures but lets horizontal ones through. The child views are looked
 * up lazily, on the first layout or animation update, and onLayout adjusts the image's visibility
 * and scale whenever the bounds change.
 */
package com.oplus.filemanager.recent.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.TextView
import androidx.annotation.VisibleForTesting
import androidx.constraintlayout.widget.ConstraintLayout
import app.res.ViewIds
import com.velvatra.common.utils.EmptyContentLayoutUtils
import com.velvatra.common.utils.FileManagerUtils
import com.oplus.anim.EffectiveAnimationView
import kotlin.math.abs

/**
 * Recent 空白界面控制器，使用动画展示
 */
class MainRecentEmptyLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {

    @VisibleForTesting
    var mEmptyImageView: EffectiveAnimationView? = null
    @VisibleForTesting
    var mEmptyTv: TextView? = null
    private var mDownX = 0
    private var mDownY = 0

    /**
     * Example: a down at (100,100) followed by a move to (130,110) gives dx 30 against dy 10, so
     * the parent may intercept; a move to (105,140) keeps it blocked. Up and cancel always lift
     * the block, and every event still goes on to super.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_MOVE -> {
                val cx = ev.x.toInt()
                val cy = ev.y.toInt()
                if (abs(cx - mDownX) > abs(cy - mDownY)) {
                    parent.requestDisallowInterceptTouchEvent(false)
                } else {
                    parent.requestDisallowInterceptTouchEvent(true)
                }
            }
            MotionEvent.ACTION_UP -> {
                parent.requestDisallowInterceptTouchEvent(false)
            }
            MotionEvent.ACTION_DOWN -> {
                mDownX = ev.x.toInt()
                mDownY = ev.y.toInt()
                parent.requestDisallowInterceptTouchEvent(true)
            }

            MotionEvent.ACTION_CANCEL -> {
                parent.requestDisallowInterceptTouchEvent(false)
            }
            else -> {}
        }

        return super.dispatchTouchEvent(ev)
    }

    /**
     * 初始化图标
     */
    private fun initViews() {
        // Lookups run only while the image view is null, so the text view is fetched along with
        // it, and a missing image view leads to a new lookup on each call.
        if (mEmptyImageView == null) {
            mEmptyImageView = findViewById(ViewIds.empty_iv) as EffectiveAnimationView?
            mEmptyTv = findViewById(ViewIds.emptybottle) as TextView?
        }
    }

    /**
     * 初始化图标动画
     */
    fun updateAnimation() {
        initViews()
        mEmptyImageView?.let {
            // The animation asset is reloaded on every call, so a theme change is picked up the
            // next time this runs.
            if (FileManagerUtils.isDarkMode(it.context)) {
                it.setAnimation("empty_file_night.json")
            } else {
                it.setAnimation("empty_file.json")
            }
            if (it.s() == false) {
                it.y()
            }
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        initViews()
        // Visibility and scale are recomputed only when the bounds changed; the height alone
        // decides visibility, and both width and height drive the scaling.
        if (changed) {
            val height = bottom - top
            val width = right - left
            if (mEmptyImageView != null) {
                mEmptyImageView?.visibility = EmptyContentLayoutUtils.visibilityForWidth(context, height)
            }
            EmptyContentLayoutUtils.scaleEmptyImageByScreen(mEmptyImageView, width, height)
        }
    }

    /** When the empty animation last started (elapsed realtime), so it replays at most once a second. */
    private var lastEmptyAnimTime = 0L

    fun getLastEmptyAnimTime(): Long = lastEmptyAnimTime

    /**
     * Only stores the value; nothing in this class reads it to limit replays.
     */
    fun setLastEmptyAnimTime(time: Long) {
        lastEmptyAnimTime = time
    }

    fun playAnimation() = updateAnimation()

    /**
     * Does nothing until initViews has found the text view.
     */
    fun setTipResId(resId: Int) {
        mEmptyTv?.setText(resId)
    }
}
