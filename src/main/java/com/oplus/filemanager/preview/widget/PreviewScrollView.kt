/*
 * Scrolls its content and, when a scroll root and a fill layout are named, sizes the fill layout
 * after each layout so the root fills the visible height. Both views are found by id on first use
 * and cached, and their setters reset the cache.
 */
package com.oplus.filemanager.preview.widget

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.ScrollView
import androidx.core.view.children
import preview2.StyleableRes

class PreviewScrollView(
    context: Context,
    attrs: AttributeSet?
) : ScrollView(context, attrs) {

    private var scrollRootId: Int = 0
    private var scrollRootView: ViewGroup? = null

    private var fillViewportLayoutId: Int = 0
    private var fillViewportLayoutView: ViewGroup? = null
    private var fillViewportMinHeight: Int = 0
    private var needsFillLayout: Boolean = false

    init {
        context.obtainStyledAttributes(attrs, StyleableRes.PreviewScrollView).apply {
            setScrollRoot(getResourceId(StyleableRes.PreviewScrollView_previewScrollRoot, 0))
            setFillViewportLayout(getResourceId(StyleableRes.PreviewScrollView_previewFillViewportLayout, 0))
            setFillViewportMinHeight(getDimensionPixelOffset(StyleableRes.PreviewScrollView_previewFillViewportMinHeight, 0))
        }.recycle()
    }

    fun isContentScrollable(): Boolean {
        // Falls back to the first child when no scroll root is set or found; with no child the
        // answer is false.
        val child = getScrollRoot() ?: getChildAt(0) ?: return false
        return child.height > height
    }

    // Sizes the fill layout so that the scroll root fills the viewport, but not below the minimum height
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)

        // Setting layoutParams below triggers another layout pass; this check ends it when nothing
        // changed, so the sizing does not loop.
        if (!changed && !needsFillLayout) return

        val root = getScrollRoot() ?: return
        val fillView = getFillViewportLayout() ?: return

        var siblingHeight = 0
        // Only direct children of the root are counted, so the fill layout is left out only when
        // it is itself a direct child.
        for (child in root.children) {
            if (child != fillView) {
                siblingHeight += child.height
            }
        }

        // Example: height 1000 with siblings 300 and 200 gives 500; with a minimum of 600 the fill
        // layout gets 600 and the content scrolls.
        val freeHeight = (height - siblingHeight).coerceAtLeast(fillViewportMinHeight)
        val params = fillView.layoutParams
        if (params.height != freeHeight) {
            params.height = freeHeight
            fillView.layoutParams = params
        }

        // Reached only when both views were found; otherwise the flag stays set for the next
        // layout.
        needsFillLayout = false
    }

    fun setFillViewportLayout(id: Int) {
        fillViewportLayoutId = id
        fillViewportLayoutView = null
    }

    fun setFillViewportMinHeight(minHeight: Int) {
        fillViewportMinHeight = minHeight.coerceAtLeast(0)
        needsFillLayout = true
    }

    fun setScrollRoot(id: Int) {
        scrollRootId = id
        scrollRootView = null
    }

    private fun getScrollRoot(): ViewGroup? {
        scrollRootView?.let { return it }
        if (scrollRootId == 0) return null
        val view = findViewById<ViewGroup>(scrollRootId)
        // A null result is stored too, so the next call searches again.
        scrollRootView = view
        return view
    }

    private fun getFillViewportLayout(): ViewGroup? {
        fillViewportLayoutView?.let { return it }
        if (fillViewportLayoutId == 0) return null
        val view = findViewById<ViewGroup>(fillViewportLayoutId)
        fillViewportLayoutView = view

        return view
    }
}
