/*
 * Draws a translucent, hover-colored rounded rectangle over this SelectItemLayout and its children
 * while a mouse pointer hovers it, fading in and out over 100 ms. dispatchHoverEvent first records
 * in hovering whether the pointer is still within bounds, then calls the parent dispatch. Because
 * onInterceptHoverEvent claims every hover event, that call reaches onHoverEvent, which starts the
 * fades unless an exit was judged to be inside. The animators write the shared alpha field and the
 * paint's alpha, and dispatchDraw paints the overlay while that field is above 0. The peak is 50
 * in night mode and 30 otherwise.
 */
package com.velvatra.common.view

import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Configuration
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.core.content.ContextCompat
import app.thumbnail3.RoundedPathCache
import com.velvatra.common.ColorResources
import com.velvatra.common.StyleableResources
import com.velvatra.common.utils.FileLogger

/**
 * 交互响应布局
 */
class HoverAwareConstraintLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : SelectItemLayout(context, attrs, defStyleAttr) {
    companion object {
        private const val FADE_DURATION = 100L
        private const val TAG = "HoverAwareConstraintLayout"
    }

    private val hoverPaint = Paint().apply {
        color = ContextCompat.getColor(context, ColorResources.hover_color)
        isAntiAlias = true
    }
    
    private var cornerRadius = 0f
    private var maxAlpha = 0  // 将在 init 中初始化

    init {
        val typedArray = context.obtainStyledAttributes(
            attrs,
            StyleableResources.HoverAwareLayout,
            defStyleAttr,
            0
        )
        
        cornerRadius = typedArray.getDimension(
            StyleableResources.HoverAwareLayout_hover_radius,
            cornerRadius
        )
        typedArray.recycle()

        // 初始化 maxAlpha 和动画器
        updateNightModeAlpha()
        resetHoverState()
    }

    private fun createAnimators() {
        // Each animator captures maxAlpha when it is built, so a new peak only takes effect by
        // rebuilding both here. With a peak of 30, the linear fade-in reads 15 halfway through its
        // 100 ms.
        fadeInAnimator = ValueAnimator.ofInt(0, maxAlpha).apply {
            duration = FADE_DURATION
            interpolator = LinearInterpolator()
            addUpdateListener { animation ->
                alpha = animation.animatedValue as Int
                hoverPaint.alpha = alpha
                invalidate()
            }
        }

        fadeOutAnimator = ValueAnimator.ofInt(maxAlpha, 0).apply {
            duration = FADE_DURATION
            interpolator = LinearInterpolator()
            addUpdateListener { animation ->
                alpha = animation.animatedValue as Int
                hoverPaint.alpha = alpha
                invalidate()
            }
        }
    }

    private var alpha = 0
    private var hovering = false

    /**
     * These have no initializer, so the instances built when init calls createAnimators survive;
     * an initializer here would run after init and replace them.
     */
    private lateinit var fadeInAnimator: ValueAnimator
    private lateinit var fadeOutAnimator: ValueAnimator

    private fun resetHoverState() {
        super.setHovered(false)
        // 确保布局可以获取焦点
        isFocusable = true
        isFocusableInTouchMode = true
    }

    private fun updateNightModeAlpha() {
        maxAlpha = if (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == 
            Configuration.UI_MODE_NIGHT_YES) 50 else 30
        // 重新创建动画以使用新的 maxAlpha 值
        createAnimators()
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        
        // 取消正在进行的动画
        fadeInAnimator.cancel()
        // Both old animators are cancelled before updateNightModeAlpha replaces them. A running
        // one would otherwise keep writing alpha until it ends, with no field left pointing at it
        // to cancel.
        fadeOutAnimator.cancel()
        
        // 更新夜间模式下的 maxAlpha
        updateNightModeAlpha()
        // 根据当前悬停状态设置透明度
        if (isHovered) {
            hoverPaint.alpha = maxAlpha
        } else {
            hoverPaint.alpha = 0
        }
        
        invalidate()
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        // Drawing after super puts the overlay on top of the children. At alpha 0, which is the
        // state before any hover, nothing is drawn.
        if (alpha > 0) {
            canvas.drawPath(
                RoundedPathCache.roundedRectPath(
                    0f,
                    0f,
                    width.toFloat(),
                    height.toFloat(),
                    cornerRadius,
                    true,
                    true,
                    true,
                    true
                ),
                hoverPaint
            )
        }
    }

    override fun onHoverEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_HOVER_ENTER -> {
                isForceDarkAllowed = false
                setHovered(true)
                // Fade-in always restarts from 0, so re-entering while fade-out has alpha at 20
                // drops it to 0 before it climbs back to the peak.
                fadeOutAnimator.cancel()
                fadeInAnimator.start()
                return true
            }
            MotionEvent.ACTION_HOVER_EXIT -> {
                // An exit still within bounds leaves hovering set and keeps the overlay shown.
                if (hovering) return true
                isForceDarkAllowed = true
                setHovered(false)
                fadeInAnimator.cancel()
                fadeOutAnimator.start()
                return true
            }
            else -> return super.onHoverEvent(event)
        }
    }
    
    /**
     * Returning true keeps hover events away from child views, so the layout acts as one hover
     * target and receives them in onHoverEvent.
     */
    override fun onInterceptHoverEvent(event: MotionEvent): Boolean {
        return true
    }
    
    override fun dispatchHoverEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_HOVER_ENTER -> {
                hovering = true
                setHovered(true)
                FileLogger.debugWithTag(TAG, "${hashCode()} Hover enter triggered")
            }
            MotionEvent.ACTION_HOVER_MOVE -> {
                if (hovering) {
                    // 保持悬停状态
                    setHovered(true)
                }
            }
            MotionEvent.ACTION_HOVER_EXIT -> {
                // 检查是否真的离开了容器
                if (!isHoverInside(this, event.x, event.y)) {
                    FileLogger.debugWithTag(TAG, "${hashCode()} release hover")
                    hovering = false
                    setHovered(false)
                } else {
                    FileLogger.debugWithTag(TAG, "${hashCode()} Keep hovering")
                }
            }
        }
        return super.dispatchHoverEvent(event)
    }

    /**
     * 检查鼠标位置是否在容器内
     */
    fun isHoverInside(view: View, x: Float, y: Float): Boolean {
        // Coordinates are in the view's own space and the bounds are half-open: 0 counts as
        // inside, while width and height do not.
        return x >= 0f && x < view.width && y < view.height && y >= 0f
    }
}
