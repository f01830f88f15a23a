/*
 * Lays out one sidebar list row as a custom ViewGroup: a drag handle, an icon, a title, a
 * subtitle, a lock icon and a widget frame, all vertically centred in one line that mirrors for
 * RTL. onFinishInflate finds the children by id and installs a two-layer background whose rounded
 * layer takes the pressed and hover states. onMeasure first caches which optional children show,
 * then measures them in a fixed order while taking widths from a running leftSpace budget, and
 * finally splits what is left between title and subtitle. onLayout then places the start-side
 * views from paddingStart and the end-side views from paddingEnd, using those measured sizes and
 * cached flags. Changing editState changes both the reserved trailing gaps and which children use
 * up width.
 */
package com.oplus.filemanager.parentchild.view

import android.content.Context
import android.graphics.Color
import android.graphics.RectF
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import app.res.DimenResources
import app.res.ViewIds
import drawable.MultiLayerDrawable
import drawable.RoundedDrawable
import appinit.AppInitHelper

class SideNavigationItemContainer constructor(
    context: Context,
    attrs: AttributeSet?
) : ViewGroup(context, attrs) {

    /**
     * Read once at construction: itemGap separates neighbouring children and is reserved in
     * multiples by getTrailingSpace, itemMargin sits inside the start and end padding, and
     * titleMinWidth is the width the title and subtitle split tries to keep for one of them.
     */
    private val itemGap = resources.getDimensionPixelOffset(DimenResources.oplus_doc_sidebar_list_item_gap)
    private val itemMargin = resources.getDimensionPixelOffset(DimenResources.oplus_doc_sidebar_list_item_margin)
    private val titleMinWidth = resources.getDimensionPixelOffset(DimenResources.oplus_doc_sidebar_list_item_title_min_width)

    /**
     * Assigned only in bindViews from onFinishInflate, so measuring or laying out before inflation
     * finishes throws UninitializedPropertyAccessException.
     */
    private lateinit var dragView: ImageView
    private lateinit var optionIcon: ImageView
    private lateinit var optionTitle: TextView
    private lateinit var optionSubTitle: TextView
    private lateinit var lockIcon: ImageView
    private lateinit var widgetFrame: LinearLayout
    /**
     * Both stay null until initBackground runs; setBackground and the pressed and hover setters
     * check for that.
     */
    private var backgroundDrawable: RoundedDrawable? = null
    private var layerDrawable: MultiLayerDrawable? = null


    /**
     * The setter ignores a repeated equal value, so only a real change triggers a new measure and
     * layout pass.
     */
    var editState = false
        set(value) {
            if (field == value) return
            field = value
            requestLayout()
        }
    /**
     * Cached by refreshVisibility at the start of each onMeasure and read by both the measure and
     * the layout code, so layout reflects the flags of the last measure pass.
     */
    private var subTitleVisible = false
    private var widgetVisible = false
    private var dragVisible = false
    private var lockVisible = false
    private val contentRect = RectF()

    // In edit state the widget frame takes an extra gap, otherwise the subtitle does
    private fun getTrailingSpace(isEditState: Boolean): Int {
        // With itemGap 8, an edit-state row with a widget reserves 3 * 8 = 24 px; without the
        // widget it reserves 16 px.
        val viewCount = if (if (isEditState) widgetVisible else subTitleVisible) 3 else 2
        return itemGap * viewCount
    }

    private fun refreshVisibility() {
        // A widget frame with no children counts as hidden, and the subtitle also needs non-empty
        // text; INVISIBLE views still count as shown and keep their space.
        widgetVisible = widgetFrame.childCount != 0 && widgetFrame.visibility != View.GONE
        subTitleVisible = !TextUtils.isEmpty(optionSubTitle.text) && optionSubTitle.visibility != View.GONE
        lockVisible = lockIcon.visibility != View.GONE
        dragVisible = dragView.visibility != View.GONE
    }

    private fun initBackground() {
        defaultFocusHighlightEnabled = false
        // The rounded rectangle starts from contentRect, which is still empty here because only
        // onSizeChanged fills it.
        val rectF = RoundedDrawable(context, 0)
        val radius = resources.getDimension(DimenResources.oplus_doc_sidebar_list_item_wrapper_corner_radius)
        rectF.setRoundRect(contentRect, radius, radius)
        backgroundDrawable = rectF
        // Layer 0 is a transparent placeholder that setBackground later swaps out, and the rounded
        // layer lies on top. super is called directly because the overridden setBackground would
        // otherwise write layerDrawable into its own layer.
        layerDrawable = MultiLayerDrawable(arrayOf(ColorDrawable(Color.TRANSPARENT), rectF))
        super.setBackground(layerDrawable)
    }

    private fun bindViews() {
        dragView = findViewById(ViewIds.drag_view)
        optionIcon = findViewById(ViewIds.option_icon)
        optionTitle = findViewById(ViewIds.option_title)
        optionSubTitle = findViewById(ViewIds.option_subtitle)
        lockIcon = findViewById(ViewIds.lock_icon)
        widgetFrame = findViewById(ViewIds.option_widget)
        initBackground()
    }

    private fun isRtl(): Boolean {
        return ViewCompat.getLayoutDirection(this) == View.LAYOUT_DIRECTION_RTL
    }

    /**
     * End-side views are anchored at the end edge; in LTR each left edge is the width minus
     * paddingEnd, the margin and the child width. For example, width 300, paddingEnd 16,
     * itemMargin 12 and widget 40 give 232 in edit state. In RTL, paddingEnd is used directly as
     * the left offset.
     */
    private fun layoutEndViews() {
        val isRTL = isRtl()
        if (widgetVisible) {
            val widgetLeft = if (editState) {
                //edit态下
                if (isRTL) {
                    paddingEnd + itemMargin
                } else {
                    measuredWidth - paddingEnd - itemMargin - widgetFrame.measuredWidth
                }
            } else {
                //非编辑态
                if (isRTL) {
                    // Outside edit state the widget sits flush against the padding with no
                    // itemMargin.
                    paddingEnd
                } else {
                    measuredWidth - paddingEnd - widgetFrame.measuredWidth
                }
            }
            // Integer division rounds down, so a 49 px row with a 24 px child gives top 12.
            val top = (measuredHeight - widgetFrame.measuredHeight) / 2
            val right = widgetLeft + widgetFrame.measuredWidth
            widgetFrame.layout(
                widgetLeft,
                top,
                right,
                top + widgetFrame.measuredHeight
            )
        }
        // The subtitle and the lock icon are each anchored at the same end offset, paddingEnd +
        // itemMargin, and neither is placed relative to the other.
        if (subTitleVisible) {
            val subTitleLeft = if (isRTL) {
                paddingEnd + itemMargin
            } else {
                measuredWidth - paddingEnd - itemMargin - optionSubTitle.measuredWidth
            }
            val top = (measuredHeight - optionSubTitle.measuredHeight) / 2
            val right = subTitleLeft + optionSubTitle.measuredWidth
            optionSubTitle.layout(
                subTitleLeft,
                top,
                right,
                top + optionSubTitle.measuredHeight
            )
        }
        if (lockVisible) {
            val lockLeft = if (isRTL) {
                paddingEnd + itemMargin
            } else {
                measuredWidth - paddingEnd - itemMargin - lockIcon.measuredWidth
            }
            val top = (measuredHeight - lockIcon.measuredHeight) / 2
            val right = lockLeft + lockIcon.measuredWidth
            lockIcon.layout(
                lockLeft,
                top,
                right,
                top + lockIcon.measuredHeight
            )
        }
    }

    /**
     * Here leftSpace is a running start offset that grows by each placed width plus itemGap, not
     * the remaining width used in onMeasure. In RTL each left edge is mirrored as measuredWidth -
     * offset - childWidth.
     */
    private fun layoutStartViews() {
        val isRTL = isRtl()
        var leftSpace: Int = paddingStart + itemMargin
        if (editState) {
            //编辑态:
            if (dragVisible) {
                val dragLeft = if (isRTL) {
                    measuredWidth - leftSpace - dragView.measuredWidth
                } else {
                    leftSpace
                }
                val dragTop = (measuredHeight - dragView.measuredHeight) / 2
                val dragRight = dragLeft + dragView.measuredWidth
                dragView.layout(
                    dragLeft,
                    dragTop,
                    dragRight,
                    dragTop + dragView.measuredHeight
                )
                // In edit state the drag handle takes part in the flow, so it pushes the icon and
                // title toward the end.
                leftSpace += dragView.measuredWidth + itemGap
            }
            val optionIconLeft = if (isRTL) {
                measuredWidth - leftSpace - optionIcon.measuredWidth
            } else {
                leftSpace
            }
            val optionIconTop = (measuredHeight - optionIcon.measuredHeight) / 2
            val optionIconRight = optionIconLeft + optionIcon.measuredWidth
            optionIcon.layout(
                optionIconLeft,
                optionIconTop,
                optionIconRight,
                optionIconTop + optionIcon.measuredHeight
            )
            leftSpace += optionIcon.measuredWidth + itemGap
            val optionTitleLeft = if (isRTL) {
                measuredWidth - leftSpace - optionTitle.measuredWidth
            } else {
                leftSpace
            }
            val optionTitleTop = (measuredHeight - optionTitle.measuredHeight) / 2
            val optionTitleRight = optionTitleLeft + optionTitle.measuredWidth
            optionTitle.layout(
                optionTitleLeft,
                optionTitleTop,
                optionTitleRight,
                optionTitleTop + optionTitle.measuredHeight
            )
        } else {
            // 非编辑态:
            val optionIconLeft = if (isRTL) {
                measuredWidth - leftSpace - optionIcon.measuredWidth
            } else {
                leftSpace
            }
            val optionIconTop = (measuredHeight - optionIcon.measuredHeight) / 2
            val optionIconRight = optionIconLeft + optionIcon.measuredWidth
            optionIcon.layout(
                optionIconLeft,
                optionIconTop,
                optionIconRight,
                optionIconTop + optionIcon.measuredHeight
            )
            leftSpace += optionIcon.measuredWidth + itemGap
            // Outside edit state the drag handle does not move the offset; it is placed one
            // itemGap before the icon that was just laid out. For example, icon.left 12, gap 8 and
            // drag width 24 give a left edge of -20 in LTR.
            if (dragVisible) {
                val dragLeft = if (isRTL) {
                    optionIcon.right + itemGap
                } else {
                    optionIcon.left - itemGap - dragView.measuredWidth
                }
                val dragTop = (measuredHeight - dragView.measuredHeight) / 2
                val dragRight = dragLeft + dragView.measuredWidth
                dragView.layout(
                    dragLeft,
                    dragTop,
                    dragRight,
                    dragTop + dragView.measuredHeight
                )
            }
            val optionTitleLeft = if (isRTL) {
                measuredWidth - leftSpace - optionTitle.measuredWidth
            } else {
                leftSpace
            }
            val optionTitleTop = (measuredHeight - optionTitle.measuredHeight) / 2
            val optionTitleRight = optionTitleLeft + optionTitle.measuredWidth
            optionTitle.layout(
                optionTitleLeft,
                optionTitleTop,
                optionTitleRight,
                optionTitleTop + optionTitle.measuredHeight
            )
        }
    }

    /**
     * The handle is measured whenever it shows but is charged against the budget only in edit
     * state, which matches the layout, where it joins the row flow only then.
     */
    private fun measureDragView(leftSpace: Int, widthMeasureSpec: Int, heightMeasureSpec: Int): Int {
        if (!dragVisible) {
            return leftSpace
        }
        var left = leftSpace
        val lp = dragView.layoutParams
        val childWidthMeasureSpec = getChildMeasureSpec(widthMeasureSpec, 0, lp.width)
        val childHeightMeasureSpec = getChildMeasureSpec(heightMeasureSpec, 0, lp.height)
        dragView.measure(childWidthMeasureSpec, childHeightMeasureSpec)
        if (editState) {
            left -= dragView.measuredWidth
        }
        return left
    }

    private fun measureLockIcon(leftSpace: Int, widthMeasureSpec: Int, heightMeasureSpec: Int): Int {
        if (!lockVisible) {
            return leftSpace
        }
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        // The lock icon gets AT_MOST the full row width rather than the remaining budget, and its
        // measured width is then subtracted.
        lockIcon.measure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.AT_MOST), heightMeasureSpec)
        return leftSpace - lockIcon.measuredWidth
    }

    private fun measureOptionIcon(leftSpace: Int, widthMeasureSpec: Int, heightMeasureSpec: Int): Int {
        val lp = optionIcon.layoutParams
        val childWidthMeasureSpec = getChildMeasureSpec(widthMeasureSpec, 0, lp.width)
        val childHeightMeasureSpec = getChildMeasureSpec(heightMeasureSpec, 0, lp.height)
        optionIcon.measure(childWidthMeasureSpec, childHeightMeasureSpec)
        // The icon is always measured and always charged, with no visibility check.
        return leftSpace - optionIcon.measuredWidth
    }

    private fun measureTextViews(leftSpace: Int, widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The title is first measured against the full spec to learn its natural width, which
        // picks which of the two texts keeps titleMinWidth.
        measureOptionTitle(widthMeasureSpec, heightMeasureSpec)
        if (optionTitle.measuredWidth > titleMinWidth) {
            // 最小宽度优先保证title展示
            val childHeightMeasureSpec = getChildMeasureSpec(heightMeasureSpec, 0, optionSubTitle.layoutParams.height)
            val subTitleMeasuredWidth = if (editState) {
                // The edit branch ignores leftSpace and rebuilds a budget with the non-edit
                // trailing space. With width 300, padding 16 on each side, itemMargin 12, itemGap
                // 8 and a shown subtitle: 300 - 24 - 32 - 24 = 220, then minus icon 24 and
                // titleMinWidth 80 leaves up to 116 for the subtitle.
                val totalWidth = MeasureSpec.getSize(widthMeasureSpec) - getTrailingSpace(false) - paddingStart - paddingEnd - itemMargin * 2
                totalWidth - optionIcon.measuredWidth - titleMinWidth
            } else {
                leftSpace - titleMinWidth
            }
            optionSubTitle.measure(
                MeasureSpec.makeMeasureSpec(subTitleMeasuredWidth, MeasureSpec.AT_MOST),
                childHeightMeasureSpec
            )
            // title
            val optionTitleHeightMeasureSpec = getChildMeasureSpec(heightMeasureSpec, 0, optionTitle.layoutParams.height)
            // The title is never limited below titleMinWidth. Outside edit state it gets what the
            // subtitle left: leftSpace 150 with a 60 px subtitle gives 90, while a 100 px subtitle
            // gives max(80, 50) = 80.
            val optionTitleMeasuredWidth = maxOf(titleMinWidth, if (editState) leftSpace else leftSpace - optionSubTitle.measuredWidth)
            optionTitle.measure(
                MeasureSpec.makeMeasureSpec(optionTitleMeasuredWidth, MeasureSpec.AT_MOST),
                optionTitleHeightMeasureSpec
            )
        } else {
            // 最小宽度优先保证subTitle展示
            val childHeightMeasureSpec = getChildMeasureSpec(heightMeasureSpec, 0, optionSubTitle.layoutParams.height)
            // The title already fits in titleMinWidth and keeps its first measurement, so the
            // subtitle gets the budget minus the title's natural width.
            val subTitleMeasuredWidth = if (editState) {
                val totalWidth = MeasureSpec.getSize(widthMeasureSpec) - getTrailingSpace(false) - paddingStart - paddingEnd - itemMargin * 2
                totalWidth - optionIcon.measuredWidth - optionTitle.measuredWidth
            } else {
                leftSpace - optionTitle.measuredWidth
            }
            optionSubTitle.measure(
                MeasureSpec.makeMeasureSpec(subTitleMeasuredWidth, MeasureSpec.AT_MOST),
                childHeightMeasureSpec
            )
        }
    }

    private fun measureWidgetFrame(leftSpace: Int, widthMeasureSpec: Int, heightMeasureSpec: Int): Int {
        if (!widgetVisible) {
            return leftSpace
        }
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        widgetFrame.measure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.AT_MOST), heightMeasureSpec)
        // The widget is always measured but reduces the budget only in edit state.
        return if (editState) leftSpace - widgetFrame.measuredWidth else leftSpace
    }

    private fun measureOptionTitle(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val lp = optionTitle.layoutParams
        val childWidthMeasureSpec = getChildMeasureSpec(widthMeasureSpec, 0, lp.width)
        val childHeightMeasureSpec = getChildMeasureSpec(heightMeasureSpec, 0, lp.height)
        optionTitle.measure(childWidthMeasureSpec, childHeightMeasureSpec)
    }


    fun setPressedState(pressed: Boolean, hideFocus: Boolean) {
        // The safe call makes this a no-op before initBackground has run.
        backgroundDrawable?.applyPressed(pressed, pressed, hideFocus)
    }

    fun setHoverState(hover: Boolean, hideFocus: Boolean) {
        backgroundDrawable?.applyHover(hover, hover, hideFocus)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        AppInitHelper.getInstance().init(context)
        bindViews()
    }

    /**
     * The given bounds are ignored; placement uses measuredWidth and measuredHeight. It also
     * depends on the visibility flags cached by the last onMeasure.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        layoutStartViews()
        layoutEndViews()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // super sets a provisional size that setMeasuredDimension below replaces.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val size = MeasureSpec.getSize(widthMeasureSpec)
        refreshVisibility()
        // For example, width 300, padding 16 on each side, itemMargin 12, and outside edit state
        // with a subtitle shown: 300 - 32 - 24 - 16 = 228. The measure calls then subtract the
        // icon and lock widths from it.
        var leftSpace = size - paddingStart - paddingEnd - itemMargin * 2 - getTrailingSpace(editState)
        leftSpace = measureDragView(leftSpace, widthMeasureSpec, heightMeasureSpec)
        // The children are measured in this order because each call takes the budget returned by
        // the one before; the text views come last and get whatever remains.
        var maxHeight = maxOf(0, dragView.measuredHeight)
        leftSpace = measureOptionIcon(leftSpace, widthMeasureSpec, heightMeasureSpec)
        maxHeight = maxOf(maxHeight, optionIcon.measuredHeight)
        leftSpace = measureLockIcon(leftSpace, widthMeasureSpec, heightMeasureSpec)
        maxHeight = maxOf(maxHeight, lockIcon.measuredHeight)
        leftSpace = measureWidgetFrame(leftSpace, widthMeasureSpec, heightMeasureSpec)
        maxHeight = maxOf(maxHeight, widgetFrame.measuredHeight)
        measureTextViews(leftSpace, widthMeasureSpec, heightMeasureSpec)
        maxHeight = maxOf(maxHeight, optionTitle.measuredHeight)
        maxHeight = maxOf(maxHeight, optionSubTitle.measuredHeight)
        // The width always takes the spec size whatever its mode, and the height is the tallest
        // child plus vertical padding.
        setMeasuredDimension(
            MeasureSpec.getSize(widthMeasureSpec),
            maxHeight + paddingTop + paddingBottom
        )
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        val paddingH = resources.getDimension(DimenResources.oplus_doc_sidebar_list_item_wrapper_padding_horizontal)
        // The background's content area is inset horizontally by the wrapper padding and spans the
        // full height.
        contentRect.set(paddingH, 0f, w.toFloat() - paddingH, h.toFloat())
    }

    /**
     * Once the layered background exists, any background set from outside replaces only the bottom
     * layer, so the rounded state layer stays on top; null becomes transparent. Calls made before
     * initBackground, such as during construction, go straight to the platform.
     */
    override fun setBackground(background: Drawable?) {
        val ld = layerDrawable
        if (ld != null) {
            if (background == null) {
                ld.drawable = ColorDrawable(Color.TRANSPARENT)
            } else {
                ld.drawable = background
            }
        } else {
            super.setBackground(background)
        }
    }
}
