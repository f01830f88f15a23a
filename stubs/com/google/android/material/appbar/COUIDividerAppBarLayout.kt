// Stand-in for the widget library's app bar, which it places in material's appbar package: a
// material AppBarLayout that shows its bottom divider once a bound list is scrolled.
package com.google.android.material.appbar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

open class COUIDividerAppBarLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = com.google.android.material.R.attr.appBarLayoutStyle
) : AppBarLayout(context, attrs, defStyleAttr) {

    private val dividerPaint = Paint().apply { color = Color.LTGRAY }
    private var showDivider = false
    private var boundList: RecyclerView? = null
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            updateDivider(recyclerView)
        }
    }

    init {
        setWillNotDraw(false)
    }

    /** Shows the divider while [recyclerView] is scrolled away from its top. */
    fun bindRecyclerView(recyclerView: RecyclerView?) {
        boundList?.removeOnScrollListener(scrollListener)
        boundList = recyclerView
        recyclerView?.addOnScrollListener(scrollListener)
        recyclerView?.let { updateDivider(it) }
    }

    private fun updateDivider(recyclerView: RecyclerView) {
        val show = recyclerView.canScrollVertically(-1)
        if (show != showDivider) {
            showDivider = show
            invalidate()
        }
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        if (showDivider) {
            canvas.drawRect(0f, height - resources.displayMetrics.density, width.toFloat(), height.toFloat(), dividerPaint)
        }
    }
}
