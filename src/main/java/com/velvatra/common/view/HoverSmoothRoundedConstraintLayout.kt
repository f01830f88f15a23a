/*
 * Paints a translucent rounded overlay over this rounded-corner constraint layout while a pointer
 * hovers over it. Hover enter and exit in onHoverEvent start one of two 100 ms animators. Each
 * animation step writes hoverAlpha and the paint alpha, then invalidates, so dispatchDraw paints
 * the overlay on top of the children. The overlay's peak alpha depends on night mode. It is read
 * in init and read again on each configuration change, which also rebuilds both animators.
 * dispatchHoverEvent separately tracks whether the hover is still active, and the touch handling
 * consumes a press and performs the click on release.
 */
package com.velvatra.common.view

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.core.content.ContextCompat
import com.oplus.filemanager.R.styleable as CloudRequestUtil
import com.velvatra.common.ColorResources
import com.velvatra.common.utils.FileLogger
import app.thumbnail3.RoundedPathCache

@SuppressLint("ViewConstructor")
class HoverSmoothRoundedConstraintLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : SmoothRoundedCornersConstraintLayout(context, attrs, defStyleAttr) {
    /**
     * Set on hover enter in dispatchHoverEvent and cleared only by a hover exit whose point lies
     * outside the view's bounds. While it is set, hover moves reassert isHovered.
     */
    private var hoverActive = false

    /**
     * Its colour comes from a resource, but its alpha is overwritten by the animators and by
     * onConfigurationChanged.
     */
    private val hoverPaint: Paint = Paint().apply {
        this.color = ContextCompat.getColor(context, ColorResources.hover_color)
        this.isAntiAlias = true
    }

    companion object {
        private const val TAG = "HoverSmoothRoundedConstraintLayout"
    }

    /**
     * Current overlay alpha on the 0–255 scale, between 0 and maxHoverAlpha. dispatchDraw skips
     * the overlay entirely while it is 0.
     */
    private var hoverAlpha = 0
    /**
     * 50 in night mode and 40 otherwise, so a fully faded-in overlay is at most about a fifth
     * opaque.
     */
    private var maxHoverAlpha = 0
    /**
     * Defaults to 0 when the attribute is absent, which gives the overlay square corners.
     */
    private var hoverRadius = 0f

    /**
     * These are created in initAnimators and replaced on every configuration change. They must
     * exist before any hover event or configuration change touches them.
     */
    private lateinit var fadeInAnimator: ValueAnimator
    private lateinit var fadeOutAnimator: ValueAnimator

    init {
        val typedArray: TypedArray =
            context.obtainStyledAttributes(attrs, CloudRequestUtil.HoverAwareLayout, 0, 0)
        hoverRadius = typedArray.getDimension(CloudRequestUtil.HoverAwareLayout_hover_radius, 0.0f)
        typedArray.recycle()

        // Runs inside init so that both lateinit animators are built before the view can receive
        // events.
        configureHoverAlpha()
        initHoverState()
    }

    /**
     * Initialize animators
     */
    private fun initAnimators() {
        // Linear ramp from 0 to maxHoverAlpha. With a peak of 40, hoverAlpha climbs by roughly 4
        // every 10 ms.
        fadeInAnimator = ValueAnimator.ofInt(0, maxHoverAlpha).apply {
            duration = 100
            interpolator = LinearInterpolator()
            addUpdateListener { animation: ValueAnimator ->
                hoverAlpha = animation.animatedValue as Int
                hoverPaint.alpha = hoverAlpha
                invalidate()
            }
        }

        // Always starts from maxHoverAlpha, not from the current hoverAlpha.
        fadeOutAnimator = ValueAnimator.ofInt(maxHoverAlpha, 0).apply {
            duration = 100
            interpolator = LinearInterpolator()
            addUpdateListener { animation: ValueAnimator ->
                hoverAlpha = animation.animatedValue as Int
                hoverPaint.alpha = hoverAlpha
                invalidate()
            }
        }
    }

    /**
     * Check if the point is inside the view bounds
     *
     * @param view View instance
     * @param x    X coordinate
     * @param y    Y coordinate
     * @return true if the point is inside, false otherwise
     */
    private fun isPointInside(view: View, x: Float, y: Float): Boolean {
        // The left and top edges count as inside; the right and bottom edges do not. For a view
        // 100 wide, x = 99.9 is inside and x = 100 is outside.
        return !(x < 0 || x >= view.width || y >= view.height || y < 0)
    }

    /**
     * Initialize hover state
     */
    private fun initHoverState() {
        // Makes the layout focusable, both normally and in touch mode, and starts it in the
        // un-hovered state.
        isHovered = false
        isFocusable = true
        isFocusableInTouchMode = true
    }

    override fun onInterceptHoverEvent(event: MotionEvent): Boolean {
        FileLogger.debugWithTag(TAG, "onInterceptHoverEvent")
        // Returning false leaves hover events to reach the children instead of being taken by this
        // layout.
        return false
    }

    override fun onHoverEvent(event: MotionEvent): Boolean {
        FileLogger.debugWithTag(TAG, "onHoverEvent")
        when (event.action) {
            MotionEvent.ACTION_HOVER_ENTER -> {
                // Force-dark is turned off while hovered and turned back on at exit. Each branch
                // cancels the opposite animator before starting its own, so the two never write
                // hoverAlpha at the same time.
                this.isForceDarkAllowed = false
                isHovered = true
                fadeOutAnimator.cancel()
                fadeInAnimator.start()
                return true
            }

            MotionEvent.ACTION_HOVER_EXIT -> {
                this.isForceDarkAllowed = true
                isHovered = false
                fadeInAnimator.cancel()
                fadeOutAnimator.start()
                return true
            }

            else -> {}
        }
        // Hover moves and any other actions fall through to the default handling.
        return super.onHoverEvent(event)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        FileLogger.debugWithTag(TAG, "onTouchEvent")
        when (event.action) {
            // Consuming ACTION_DOWN makes this view the touch target, so the matching ACTION_UP
            // arrives here.
            MotionEvent.ACTION_DOWN -> {
                // 消费按下事件
                return true
            }

            MotionEvent.ACTION_UP -> {
                // 抬手时触发点击事件
                performClick()
                return true
            }

            else -> return super.onTouchEvent(event)
        }
    }

    override fun performClick(): Boolean {
        FileLogger.debugWithTag(TAG, "performClick")
        super.performClick()
        // Reports the click as handled whether or not a listener ran.
        return true
    }

    /**
     * Runs before the event is routed to children or to onHoverEvent. It only updates the hover
     * flags and always passes the event on to super.
     */
    override fun dispatchHoverEvent(event: MotionEvent): Boolean {
        FileLogger.debugWithTag(TAG, "dispatchHoverEvent")
        when (event.action) {
            MotionEvent.ACTION_HOVER_ENTER -> {
                hoverActive = true
                isHovered = true
                FileLogger.debugWithTag(TAG, "${hashCode()} Hover enter triggered")
            }

            MotionEvent.ACTION_HOVER_MOVE -> {
                if (hoverActive) {
                    isHovered = true
                }
            }

            MotionEvent.ACTION_HOVER_EXIT -> {
                // 获取触摸点相对于视图的坐标
                val x = event.x
                val y = event.y

                // 检查触摸点是否在视图内部
                if (!isPointInside(this, x, y)) {
                    FileLogger.debugWithTag(TAG, "${hashCode()} release hover")
                    hoverActive = false
                    isHovered = false
                } else {
                    FileLogger.debugWithTag(TAG, "${hashCode()} Keep hovering")
                }
            }

            else -> {}
        }
        return super.dispatchHoverEvent(event)
    }

    private fun configureHoverAlpha() {
        val currentNightMode =
            resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        // Masking uiMode isolates the night bits from the other mode flags.
        maxHoverAlpha = if (currentNightMode == Configuration.UI_MODE_NIGHT_YES) 50 else 40
        initAnimators()
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // 停止所有正在运行的动画，防止配置变更后动画状态不一致
        fadeInAnimator.cancel()
        fadeOutAnimator.cancel()

        configureHoverAlpha()
        // 根据当前悬停状态更新画笔透明度
        hoverPaint.alpha = if (isHovered) {
            maxHoverAlpha
        } else {
            0
        }

        invalidate() // 触发重绘以应用新样式
    }

    override fun dispatchDraw(canvas: Canvas) {
        FileLogger.debugWithTag(TAG, "dispatchDraw")
        // Children are drawn first, so the overlay is painted on top of them.
        super.dispatchDraw(canvas)
        if (hoverAlpha > 0) {
            // The path covers the full view bounds, with all four corners rounded by hoverRadius.
            val path = RoundedPathCache.roundedRectPath(
                0f,
                0f,
                width.toFloat(),
                height.toFloat(),
                hoverRadius,
                topLeft = true,
                bottomLeft = true,
                bottomRight = true,
                topRight = true
            )
            canvas.drawPath(path, hoverPaint)
        }
    }
}
