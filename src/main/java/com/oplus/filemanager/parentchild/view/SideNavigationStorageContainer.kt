/*
 * Wraps an inflated storage item in a ViewGroup that fits it inside horizontal padding and paints
 * a rounded highlight behind it. The child is inflated and added at construction, then measured
 * and laid out between paddingStart and paddingEnd. onSizeChanged keeps a RectF inset by a
 * dimension resource, and the rounded layer built in onFinishInflate uses that RectF.
 * setHighlighted and setActivated drive the rounded layer's pressed and hover states. Once the
 * layer exists, setBackground swaps only its front drawable.
 */
package com.oplus.filemanager.parentchild.view

import android.content.Context
import android.graphics.Color
import android.graphics.RectF
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import drawable.MultiLayerDrawable
import drawable.RoundedDrawable
import app.res.DimenResources
import app.res.LayoutIds
import appinit.AppInitHelper

class SideNavigationStorageContainer(
    context: Context,
    attrs: AttributeSet
) : ViewGroup(context, attrs) {

    private val contentView: View = LayoutInflater.from(context).inflate(LayoutIds.item_side_storage, null)
    /**
     * This is the same RectF instance handed to setRoundRect in initBackground, and onSizeChanged
     * only mutates it in place with set.
     */
    private val bounds: RectF = RectF()
    /**
     * It stays null until onFinishInflate, so setBackground falls back to the default behaviour
     * before then, and the highlight methods do nothing while roundedDrawable is null.
     */
    private var backgroundLayer: MultiLayerDrawable? = null
    private var roundedDrawable: RoundedDrawable? = null

    init {
        addView(contentView)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        AppInitHelper.getInstance().init(context)
        initBackground()
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // The child gets the full height but is narrowed by the start and end padding, and the
        // measured width is the child's width plus that padding.
        contentView.layout(paddingStart, 0, measuredWidth - paddingEnd, measuredHeight)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val horizontalPadding = paddingStart + paddingEnd
        // The child keeps the parent's mode but gets the size minus the horizontal padding,
        // clamped at 0. For example, AT_MOST 300 with 16+16 padding gives AT_MOST 268, and the
        // height spec passes through unchanged.
        val childWidthSpec = View.MeasureSpec.makeMeasureSpec(
            maxOf(0, View.MeasureSpec.getSize(widthMeasureSpec) - horizontalPadding),
            View.MeasureSpec.getMode(widthMeasureSpec)
        )
        contentView.measure(childWidthSpec, heightMeasureSpec)
        // The padding is added back, so a 268-wide child reports 300, while the height is the
        // child's own and ignores vertical padding.
        setMeasuredDimension(contentView.measuredWidth + horizontalPadding, contentView.measuredHeight)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        val paddingHorizontal = context.resources.getDimension(DimenResources.oplus_doc_sidebar_list_item_wrapper_padding_horizontal)
        // The rectangle is inset on both sides: w=300 with a padding of 12 spans 12 to 288 over
        // the full height.
        bounds.set(paddingHorizontal, 0f, w - paddingHorizontal, h.toFloat())
    }

    private fun initBackground() {
        defaultFocusHighlightEnabled = false
        roundedDrawable = RoundedDrawable(context, 1).apply {
            val cornerRadius = context.resources.getDimension(DimenResources.oplus_doc_sidebar_list_item_wrapper_corner_radius)
            setRoundRect(this@SideNavigationStorageContainer.bounds, cornerRadius, cornerRadius)
        }
        backgroundLayer = MultiLayerDrawable(arrayOf<Drawable>(ColorDrawable(Color.TRANSPARENT), roundedDrawable!!))
        super.setBackground(backgroundLayer)
    }

    fun setHighlighted(highlighted: Boolean, force: Boolean) {
        roundedDrawable?.applyPressed(highlighted, highlighted, force)
    }

    fun setActivated(activated: Boolean, force: Boolean) {
        roundedDrawable?.applyHover(activated, activated, force)
    }

    override fun setBackground(background: Drawable?) {
        backgroundLayer?.let {
            if (background == null) {
                it.drawable = ColorDrawable(Color.TRANSPARENT)
            } else {
                it.drawable = background
            }
        } ?: super.setBackground(background)
    }
}
