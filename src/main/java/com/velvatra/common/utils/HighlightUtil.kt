/*
 * Flashes the background of one RecyclerView item. A caller arms a position with
 * setHighlightedPosition, and addItemHighlight fires when that position is bound. It fades from
 * the normal to the highlight colour, and the fade-in's end listener chains a delayed fade back,
 * which finally restores the selector drawable. A view tag keeps the fade-out from running twice.
 * The holder is kept from recycling until the fade-out ends. The object holds one pending
 * position, the two colours and only the latest fade-in and fade-out animators, and
 * cancelAnimation and endAnimation act on those.
 */
package com.velvatra.common.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.velvatra.common.ColorResources
import com.velvatra.common.DrawableResources
import com.velvatra.common.IdResources
import com.velvatra.common.MyApplication

/**
 * Handles list-item highlight flashing.
 */
object HighlightUtil {
    /**
     * Loaded from the application context at first use; refreshColors overwrites both before each
     * highlight.
     */
    @JvmField
    var highlightColor: Int = MyApplication.appContext.getColor(ColorResources.highlight_color)

    @JvmField
    var normalColor: Int = MyApplication.appContext.getColor(ColorResources.normal_color)

    /**
     * Each new highlight overwrites these, so cancel and end reach only the most recent pair.
     */
    private var fadeInAnimator: ValueAnimator? = null
    private var fadeOutAnimator: ValueAnimator? = null

    private const val TAG = "HighlightUtil"
    private const val FADE_IN_DURATION = 100L
    private const val FADE_OUT_DURATION = 500L
    /**
     * A full flash runs 100 ms in, holds 250 ms, then fades 500 ms, about 850 ms in all.
     */
    private const val FADE_OUT_DELAY = 250L

    /**
     * -1 means nothing is armed.
     */
    @JvmField
    var highlightedPosition: Int = -1

    @JvmStatic
    fun removeHighlight(viewHolder: RecyclerView.ViewHolder) {
        removeHighlightBackground(viewHolder)
    }

    @JvmStatic
    fun addHighlightBackground(holder: RecyclerView.ViewHolder) {
        val view: View = holder.itemView
        // The tag lets removeHighlightBackground start the fade-out only for a view flashed here,
        // and only once.
        view.setTag(IdResources.item_highlighted, true)

        val evaluator = ArgbEvaluator()

        val fadeIn = ValueAnimator.ofObject(evaluator, normalColor, highlightColor)
        fadeIn.setDuration(FADE_IN_DURATION)

        fadeIn.addUpdateListener { anim -> updateFadeInColor(view, anim) }

        fadeIn.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                // onAnimationEnd also runs when the animator is cancelled or ended early, so
                // cancelAnimation and endAnimation still chain into the fade-out.
                removeHighlight(holder)
                FileLogger.debugWithTag(TAG, "addHighlightBackground onAnimationEnd")
            }
        })

        fadeIn.start()
        fadeInAnimator = fadeIn

        FileLogger.debugWithTag(TAG, "AddHighlight: starting fade in animation")

        // Prevents the view from being rebound to another position mid-flash; the fade-out's end
        // listener makes the holder recyclable again.
        holder.setIsRecyclable(false)
    }

    private fun updateFadeInColor(view: View, animation: ValueAnimator) {
        val color = animation.animatedValue as Int
        view.setBackgroundColor(color)
    }

    @JvmStatic
    fun addItemHighlight(
        context: Context,
        holder: RecyclerView.ViewHolder,
        position: Int,
    ) {
        // Binds of every other position return here, leaving the armed position in place.
        if (highlightedPosition != position) return

        FileLogger.debugWithTag(TAG, "addItemHighlight position:$position")
        // Disarmed before animating so a later rebind of the same position does not flash again.
        highlightedPosition = -1

        // Reload colors from the current context
        refreshColors(context)

        // Add highlight effect
        addHighlightBackground(holder)
    }

    @JvmStatic
    fun cancelAnimation() {
        fadeInAnimator?.cancel()
        fadeOutAnimator?.cancel()
        fadeInAnimator = null
        fadeOutAnimator = null
        FileLogger.debugWithTag(TAG, "cancelAnimation")
    }

    @JvmStatic
    fun endAnimation() {
        // Null when no animator was ever stored, hence the == true checks.
        val fadeInRunning = fadeInAnimator?.isStarted
        val fadeOutRunning = fadeOutAnimator?.isStarted
        FileLogger.debugWithTag(TAG, "endAnimation fadeInLoop?.isStarted = $fadeInRunning  fadeOutLoop?.isStarted = $fadeOutRunning")
        if (fadeInRunning == true || fadeOutRunning == true) {
            // Ending the fade-in runs its end listener, which can start and store a new fade-out
            // just before the next line ends it.
            fadeInAnimator?.end()
            fadeOutAnimator?.end()
            FileLogger.debugWithTag(TAG, "endAnimation")
        }
    }

    @JvmStatic
    private fun removeHighlightBackground(viewHolder: RecyclerView.ViewHolder) {
        val view: View = viewHolder.itemView

        // A missing or false tag skips the fade-out. Because the tag is cleared just below, a
        // second call on the same view also returns here.
        if (view.getTag(IdResources.item_highlighted) != true) {
            FileLogger.debugWithTag(TAG, "RemoveHighlight: Not highlighted - skipping")
            return
        }
        view.setTag(IdResources.item_highlighted, false)

        val evaluator = ArgbEvaluator()

        val fadeOut = ValueAnimator.ofObject(evaluator, highlightColor, normalColor)
        fadeOut.setDuration(FADE_OUT_DURATION)
        // Holds the full highlight colour for 250 ms before fading.
        fadeOut.setStartDelay(FADE_OUT_DELAY)

        fadeOut.addUpdateListener { anim -> updateFadeOutColor(view, anim) }

        fadeOut.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // Swaps the flat animated colour back for the list's selector drawable.
                view.setBackgroundResource(DrawableResources.select_list_item_background_selector)
                viewHolder.setIsRecyclable(true)
                FileLogger.debugWithTag(TAG, "removeHighlightBackground onAnimationEnd")
            }
        })

        fadeOut.start()
        fadeOutAnimator = fadeOut
        FileLogger.debugWithTag(TAG, "Starting fade out animation")
    }

    private fun updateFadeOutColor(view: View, animation: ValueAnimator) {
        val color = animation.animatedValue as Int
        view.setBackgroundColor(color)
    }

    @JvmStatic
    fun refreshColors(context: Context) {
        // Resolved from the passed context so its current theme resources apply.
        highlightColor = context.getColor(ColorResources.highlight_color)
        normalColor = context.getColor(ColorResources.normal_color)
    }

    fun setHighlightedPosition(highlightedPosition: Int) {
        HighlightUtil.highlightedPosition = highlightedPosition
    }
}
