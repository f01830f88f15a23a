/*
 * Fades a dragged item between full and 26% alpha over 350 ms and reports each frame's alpha to a
 * callback supplied by the caller. onDragStart and onDragEnd each store the callback, cancel the
 * opposite animator if it is running, and then start their own. Because of this, the callback
 * never receives frames from both animators at once.
 */
package ui.drag

import android.animation.ValueAnimator
import animation.CurveInterpolator
import com.velvatra.common.utils.FileLogger

/**
 * 1、拖拽开始后，拖拽item的alpha值由100%降低为26%。
 * 2、拖拽结束后，拖拽item的alpha值由26%提高为100%。
 * 3、编辑状态下不执行alpha动画。
 * 4、alpha动画的时长为350ms。
 */
internal class ItemDragAlphaAnimator {

    /**
     * Defaults to a no-op and is replaced by each non-edit call to onDragStart or onDragEnd.
     */
    var alphaChangedCallback: (alpha: Float, fromStartAnimation: Boolean) -> Unit = { _, _ -> }


    private fun updateDragStartAlpha(it: ValueAnimator) {
        val fraction = (1 - it.animatedFraction)
        // Fraction 0 gives 1.0, fraction 0.5 gives 0.63, and fraction 1 gives 0.26.
        val alpha = 0.26f + 0.74f * fraction
        alphaChangedCallback.invoke(alpha, true)
    }

    private fun updateDragEndAlpha(it: ValueAnimator) {
        val fraction = it.animatedFraction
        // This runs the same mapping in reverse: fraction 0 gives 0.26 and fraction 1 gives 1.0.
        val alpha = 0.26f + 0.74f * fraction
        alphaChangedCallback.invoke(alpha, false)
    }

    fun onDragStart(isEdit: Boolean, alphaChangedCallback: (alpha: Float, fromStartAnimation: Boolean) -> Unit) {
        FileLogger.debugWithTag("ItemDisableDragAnimator", "onDragStart isEdit $isEdit")
        // In edit mode the call returns before storing the callback or touching either animator.
        if (isEdit) {
            return
        }
        this.alphaChangedCallback = alphaChangedCallback
        if (dragEndAnimator.isRunning) {
            dragEndAnimator.cancel()
        }
        dragStartAnimator.start()
    }

    fun onDragEnd(isEdit: Boolean, alphaChangedCallback: (alpha: Float, fromStartAnimation: Boolean) -> Unit) {
        FileLogger.debugWithTag("ItemDisableDragAnimator", "onDragEnd isEdit $isEdit")
        if (isEdit) {
            return
        }
        this.alphaChangedCallback = alphaChangedCallback
        if (dragStartAnimator.isRunning) {
            dragStartAnimator.cancel()
        }
        dragEndAnimator.start()
    }

    private val dragStartAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
        addUpdateListener { updateDragStartAlpha(it) }
        duration = 350
        interpolator = ItemDragAlphaAnimator.interpolator
    }

    private val dragEndAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
        addUpdateListener { updateDragEndAlpha(it) }
        duration = 350
        interpolator = CurveInterpolator()
    }

    companion object {
        private val interpolator = CurveInterpolator()
    }
}
