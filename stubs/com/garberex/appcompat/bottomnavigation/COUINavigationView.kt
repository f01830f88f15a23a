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

    init {
        // Every item shows its label, not only the selected one (material's default past three items).
        labelVisibilityMode = LABEL_VISIBILITY_LABELED
        // The bar's items are tools, none chosen: material's checked (first) item shows its label at the others' size.
        itemTextAppearanceInactive = com.google.android.material.R.style.TextAppearance_AppCompat_Caption
        itemTextAppearanceActive = itemTextAppearanceInactive
        // The library's light bar with dark icons and labels, paler while an item is turned off.
        setBackgroundColor(0xFFF5F5F5.toInt())
        val colors = android.content.res.ColorStateList(
            arrayOf(intArrayOf(-android.R.attr.state_enabled), intArrayOf()), intArrayOf(0xFFAAAAAA.toInt(), 0xFF333333.toInt())
        )
        itemIconTintList = colors
        itemTextColor = colors
    }

    /** A menu inflated into the bar takes the place of the items it had: a page's tool bar shows its own items only. */
    override fun inflateMenu(resId: Int) {
        menu.clear()
        super.inflateMenu(resId)
    }

    fun setOnAnimatorShowHideListener(listener: OnNavigationShowHideListener?) {
        showHideListener = listener
    }

    /** The view that lays out the menu items. */
    fun getCOUINavigationMenuView(): ViewGroup? = menuView as? ViewGroup

    /** How the items lay out: [ITEM_LAYOUT_HORIZONTAL] (icon beside label) or [ITEM_LAYOUT_VERTICAL]. */
    var itemLayoutType = ITEM_LAYOUT_VERTICAL
        private set

    fun setItemLayoutType(type: Int) {
        if (itemLayoutType == type) return
        itemLayoutType = type
        // The material bar stacks icon over label in either layout.
        requestLayout()
    }

    /** How many items fit side by side in [width] pixels, at most [MAX_ITEM_COUNT]. */
    fun calculateMaxCount(width: Int): Int {
        val itemWidth = (MIN_ITEM_WIDTH_DP * resources.displayMetrics.density).toInt().coerceAtLeast(1)
        if (width <= 0) return MAX_ITEM_COUNT
        return (width / itemWidth).coerceIn(1, MAX_ITEM_COUNT)
    }

    /** Moves the bar out of sight below its place, keeping its visibility, so show() slides it in. */
    fun collapse(animate: Boolean) {
        animator?.cancel()
        val to = height.coerceAtLeast(1).toFloat()
        if (!animate) {
            translationY = to
            return
        }
        animator = ValueAnimator.ofFloat(translationY, to).apply {
            duration = ANIMATION_DURATION
            addUpdateListener { translationY = it.animatedValue as Float }
            start()
        }
    }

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
            // A bar parked below its parent by a negative bottom margin (a page's hidden bar) comes back to its place.
            (layoutParams as? ViewGroup.MarginLayoutParams)?.takeIf { it.bottomMargin < 0 }?.let { it.bottomMargin = 0; layoutParams = it }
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
        private const val MIN_ITEM_WIDTH_DP = 64
        const val ITEM_LAYOUT_HORIZONTAL = 0
        const val ITEM_LAYOUT_VERTICAL = 1
    }
}
