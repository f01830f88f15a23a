// Stand-in for the widget library's bottom navigation bar: a navigation bar that slides in and out,
// telling a listener as it does.
package com.garberex.appcompat.bottomnavigation

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import com.garberex.appcompat.material.navigation.NavigationBarView

open class COUINavigationView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = com.google.android.material.R.attr.bottomNavigationStyle
) : NavigationBarView(context, attrs, defStyleAttr) {

    /** Told as the bar's show and hide animations run. */
    interface OnNavigationShowHideListener {
        fun onAnimationShowStart() {}
        fun onAnimationShowUpdate(value: Int) {}
        fun onAnimationShowEnd() {}
        fun onAnimationHideStart() {}
        fun onAnimationHideUpdate(value: Int) {}
        fun onAnimationHideEnd() {}
    }

    /** The item-selected listener under the name the code uses. */
    interface l_2 : OnItemSelectedListener

    private var showHideListener: OnNavigationShowHideListener? = null
    private var animator: ValueAnimator? = null

    fun setOnAnimatorShowHideListener(listener: OnNavigationShowHideListener?) {
        showHideListener = listener
    }

    /** The view that lays out the menu items. */
    fun getCOUINavigationMenuView(): ViewGroup? = menuView as? ViewGroup

    /** Slides the bar in (or just shows it when [animate] is false). */
    @JvmOverloads
    fun show(animate: Boolean = true) {
        run(show = true, animate = animate)
    }

    /** Slides the bar out. */
    fun hide() {
        run(show = false, animate = true)
    }

    private fun run(show: Boolean, animate: Boolean) {
        animator?.cancel()
        val listener = showHideListener
        val distance = height.coerceAtLeast(1)
        if (show) {
            visibility = View.VISIBLE
            listener?.onAnimationShowStart()
        } else {
            listener?.onAnimationHideStart()
        }
        val from = translationY.toInt()
        val to = if (show) 0 else distance
        if (!animate) {
            translationY = to.toFloat()
            finish(show)
            return
        }
        animator = ValueAnimator.ofInt(from, to).apply {
            duration = ANIMATION_DURATION
            addUpdateListener {
                val value = it.animatedValue as Int
                translationY = value.toFloat()
                if (show) listener?.onAnimationShowUpdate(value) else listener?.onAnimationHideUpdate(value)
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    finish(show)
                }
            })
            start()
        }
    }

    private fun finish(show: Boolean) {
        if (show) {
            showHideListener?.onAnimationShowEnd()
        } else {
            visibility = View.GONE
            showHideListener?.onAnimationHideEnd()
        }
    }

    companion object {
        private const val ANIMATION_DURATION = 250L
    }
}
