// Stand-in for the widget library's loading indicator: a spinning progress view with a tips line
// below it.
package com.garberex.appcompat.progressbar

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

open class COUICompProgressIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /** The spinning view; s() tells whether it spins, A() starts it. */
    class AnimationView(context: Context) : ProgressBar(context) {
        private var playing = false

        /** isAnimating. */
        fun s(): Boolean = playing

        /** playAnimation. */
        fun A() {
            playing = true
            isIndeterminate = true
            visibility = View.VISIBLE
        }

        /** cancelAnimation. */
        fun x() {
            clearAnimation()
        }

        /** The spin's progress from 0 to 1, as the pull has got. */
        fun setProgress(progress: Float) {
            setProgress((progress * max).toInt())
        }

        override fun clearAnimation() {
            super.clearAnimation()
            playing = false
        }
    }

    private val animationView = AnimationView(context).apply { isIndeterminate = true }
    private val tipsView = TextView(context).apply { visibility = View.GONE }

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        addView(animationView)
        addView(tipsView)
    }

    fun getAnimationView(): AnimationView? = animationView

    fun setLoadingTips(tips: CharSequence?) {
        tipsView.text = tips
        tipsView.visibility = if (tips.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    fun setLoadingTips(tipsRes: Int) = setLoadingTips(context.getText(tipsRes))
}
