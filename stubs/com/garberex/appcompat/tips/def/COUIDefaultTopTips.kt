// Stand-in for the widget library's top tips bar: an icon and a text in a row, two text buttons below them at the end.
package com.garberex.appcompat.tips.def

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

open class COUIDefaultTopTips @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val iconView = ImageView(context).apply { visibility = View.GONE }
    private val tipsView = TextView(context)
    private val negativeView = TextView(context).apply { visibility = View.GONE }
    private val positiveView = TextView(context).apply { visibility = View.GONE }

    init {
        orientation = VERTICAL
        val pad = (12 * resources.displayMetrics.density).toInt()
        setPadding(pad, pad, pad, pad)
        // The text takes the row's width; the buttons go on their own row so they stay inside the bar.
        addView(LinearLayout(context).apply {
            gravity = Gravity.CENTER_VERTICAL
            addView(iconView)
            addView(tipsView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f).apply { marginStart = pad })
        })
        addView(LinearLayout(context).apply {
            gravity = Gravity.END
            addView(negativeView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply { marginStart = pad })
            addView(positiveView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply { marginStart = pad })
        }, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    fun setTipsText(text: CharSequence?) {
        tipsView.text = text
    }

    fun setStartIcon(drawable: Drawable?) {
        iconView.setImageDrawable(drawable)
        iconView.visibility = if (drawable != null) View.VISIBLE else View.GONE
    }

    fun setNegativeButton(text: CharSequence?) {
        negativeView.text = text
        negativeView.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    fun setPositiveButton(text: CharSequence?) {
        positiveView.text = text
        positiveView.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    fun setNegativeButtonListener(listener: OnClickListener?) {
        negativeView.setOnClickListener(listener)
    }

    fun setPositiveButtonListener(listener: OnClickListener?) {
        positiveView.setOnClickListener(listener)
    }
}
