/*
 * Builds a preview action bar from a layout with label, send and more icons and an open button.
 * Their clicks go to listeners stored by chainable setters, and the more popup's items are read
 * back from the menu given to setMoreMenu. Constructor attributes decide whether a divider exists
 * and set the start and end margins. When the divider exists, onMeasure pulls the bar and its
 * children across the parent's padding. refresh, window insets and setDividerVisible set
 * needsLayout, which the next onMeasure uses to reapply those margins and the gesture-navigation
 * spacer, whose state is cached until refresh.
 */
package com.oplus.filemanager.preview.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.widget.LinearLayout
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.widget.AppCompatImageView
import app.animation.DisplayUtils
import tint.ViewTints
import com.garberex.appcompat.button.COUIButton
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.utils.GestureNavUtil
import com.garberex.appcompat.contextutil.COUIContextUtil
import preview2.IdRes
import preview2.LayoutRes
import preview2.StyleableRes
import popup.ListPopup
import popup.PopupMenuHelper

@SuppressLint("RestrictedApi")
class PreviewOperationsBar(
    context: Context,
    attrs: AttributeSet?
) : LinearLayout(context, attrs) {

    private val labelIcon: AppCompatImageView
    private val sendIcon: AppCompatImageView
    private val moreIcon: AppCompatImageView
    private val morePopup: MorePopupHolder
    private val openButton: COUIButton
    private val divider: View
    private val barLayout: ViewGroup
    private val navGestureMargin: View

    private var labelClickListener: OnViewClickListener? = null
    private var sendClickListener: OnViewClickListener? = null
    private var moreMenuItemListener: OnMenuItemClickListener? = null
    private var openClickListener: OnViewClickListener? = null
    private var insetsListener: OnInsetsListener? = null

    /**
     * Null until first asked for; isMoreButtonEnabled fills it lazily and refresh overwrites it.
     */
    private var cachedMoreAllowed: Boolean? = null

    /**
     * Stays false when the view is created without attributes, and the divider then keeps the
     * visibility set in the inflated layout.
     */
    private var dividerEnabled = false
    private var startPadding = 0
    private var endPadding = 0
    /**
     * Starts true so the first measure pass applies the margins and the spacer state.
     */
    private var needsLayout = true

    companion object {
        /**
         * The index constants below come from indexOf, so they stay matched to this array if it is
         * reordered; the same array is passed to obtainStyledAttributes in readAttributes.
         */
        private val layoutMarginAttrs = intArrayOf(
            android.R.attr.layout_margin,
            android.R.attr.layout_marginStart,
            android.R.attr.layout_marginLeft,
            android.R.attr.layout_marginEnd,
            android.R.attr.layout_marginRight,
            android.R.attr.layout_marginHorizontal
        )
        private val MARGIN = layoutMarginAttrs.indexOf(android.R.attr.layout_margin)
        private val MARGIN_START = layoutMarginAttrs.indexOf(android.R.attr.layout_marginStart)
        private val MARGIN_LEFT = layoutMarginAttrs.indexOf(android.R.attr.layout_marginLeft)
        private val MARGIN_END = layoutMarginAttrs.indexOf(android.R.attr.layout_marginEnd)
        private val MARGIN_RIGHT = layoutMarginAttrs.indexOf(android.R.attr.layout_marginRight)
        private val MARGIN_HORIZONTAL = layoutMarginAttrs.indexOf(android.R.attr.layout_marginHorizontal)
    }

    init {
        LayoutInflater.from(context).inflate(LayoutRes.widget_preview_operations_bar, this)
        orientation = VERTICAL

        labelIcon = findViewById(IdRes.preview_operation_label)
        labelIcon.setOnClickListener {
            labelClickListener?.onViewClick(it)
        }

        sendIcon = findViewById(IdRes.preview_operation_send)
        sendIcon.setOnClickListener {
            sendClickListener?.onViewClick(it)
        }

        moreIcon = findViewById(IdRes.preview_operation_more)
        morePopup = MorePopupHolder(context, moreIcon)
        val popupWindow = morePopup.getPopupListWindow()
        // The item listener is attached once here; the more icon's click only shows the popup.
        popupWindow.setOnItemClickListener { _, _, position, _ ->
            onMoreMenuItemClick(popupWindow, position)
        }
        moreIcon.setOnClickListener {
            morePopup.getPopupListWindow().show()
        }

        openButton = findViewById(IdRes.preview_open_button)
        openButton.setOnClickListener {
            openClickListener?.onViewClick(it)
        }

        divider = findViewById(IdRes.preview_operations_divider)
        barLayout = findViewById(IdRes.preview_operations_bar_layout)
        navGestureMargin = findViewById(IdRes.preview_operations_extend_nav_gesture_margin)

        // Must run after divider is looked up, because it sets the divider's visibility.
        readAttributes(context, attrs)

        ViewTints.applyTint(labelIcon, COUIContextUtil.getAttrColor(context, android.R.attr.textColorPrimary))
        ViewTints.applyTint(sendIcon, COUIContextUtil.getAttrColor(context, android.R.attr.textColorPrimary))
        ViewTints.applyTint(moreIcon, COUIContextUtil.getAttrColor(context, android.R.attr.textColorPrimary))
    }

    fun readAttributes(context: Context, attrs: AttributeSet?) {
        if (attrs == null) return
        context.obtainStyledAttributes(attrs, StyleableRes.PreviewOperationsBar).also {
            dividerEnabled = it.getBoolean(StyleableRes.PreviewOperationsBar_previewEnableDivider, false)
        }.recycle()

        // INVISIBLE keeps the divider's space, so setDividerVisible can toggle it without shifting
        // the bar; GONE drops it when the feature is off.
        if (dividerEnabled) {
            divider.visibility = View.INVISIBLE
        } else {
            divider.visibility = View.GONE
        }

        // Start/end margins fall back to the side margin, then the horizontal margin, then the plain margin
        val isRtl = FileManagerUtils.isRtl()
        // Example: in RTL with marginLeft 8, marginRight 24 and no start or end values,
        // startPadding becomes 24 and endPadding 8; with only layout_margin 16, both become 16.
        context.obtainStyledAttributes(attrs, layoutMarginAttrs).also {
            startPadding = it.getDimensionPixelOffset(
                MARGIN_START, it.getDimensionPixelOffset(
                    if (isRtl) MARGIN_RIGHT else MARGIN_LEFT, it.getDimensionPixelOffset(
                        MARGIN_HORIZONTAL, it.getDimensionPixelOffset(MARGIN, 0)
                    )
                )
            )
            endPadding = it.getDimensionPixelOffset(
                MARGIN_END, it.getDimensionPixelOffset(
                    if (isRtl) MARGIN_LEFT else MARGIN_RIGHT, it.getDimensionPixelOffset(
                        MARGIN_HORIZONTAL, it.getDimensionPixelOffset(MARGIN, 0)
                    )
                )
            )
        }.recycle()
    }

    fun refresh() {
        updateMoreButtonState()
        needsLayout = true
        invalidate()
    }

    override fun onApplyWindowInsets(insets: WindowInsets): WindowInsets {
        // refresh recomputes the more-button state before the insets listener hears of the change.
        refresh()
        insetsListener?.onInsetsChanged(insets)
        return super.onApplyWindowInsets(insets)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (needsLayout) {
            updateNavGestureMargin()
            applyParentPadding()
        }
        // The flag is cleared even when nothing was applied, so the work is redone only after
        // another refresh or divider change.
        needsLayout = false
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    // Stretches the bar over the parent's padding so the divider spans the full width
    fun applyParentPadding() {
        if (!dividerEnabled) {
            return
        }
        // Returns without change when the parent is not a ViewGroup.
        val parent = parent as? ViewGroup ?: return
        val parentStartPadding = parent.paddingStart
        val parentEndPadding = parent.paddingEnd
        val navigationStartPadding = startPadding + parentStartPadding
        val navigationEndPadding = endPadding + parentEndPadding

        // Example: parent paddingStart 24 and startPadding 16 give this view marginStart -24,
        // barLayout +40 and divider -40; margins are set outright, not added, so repeat calls with
        // the same padding give the same result.
        applyNegativeMargins(this, parentStartPadding, parentEndPadding)
        applyNegativeMargins(barLayout, -navigationStartPadding, -navigationEndPadding)
        applyNegativeMargins(divider, navigationStartPadding, navigationEndPadding)
    }

    fun updateNavGestureMargin() {
        // Only the spacer's visibility changes here; the more icon itself is left as it is.
        if (isMoreButtonEnabled()) {
            navGestureMargin.visibility = View.VISIBLE
        } else {
            navGestureMargin.visibility = View.GONE
        }
    }

    /**
     * Both values are negated, so positive arguments pull the view outward and negative ones push
     * it inward. Params that are not MarginLayoutParams are skipped; reassigning layoutParams
     * requests a new layout.
     */
    fun applyNegativeMargins(view: View, start: Int, end: Int) {
        val params = view.layoutParams as? MarginLayoutParams ?: return
        params.marginStart = -start
        params.marginEnd = -end
        view.layoutParams = params
    }

    fun setMoreMenu(resId: Int, removeItemIds: Collection<Int>) {
        // A fresh builder is inflated on each call, so earlier removals don't carry over;
        // onMoreMenuItemClick later reads items by position from this same builder.
        val menuBuilder = MenuBuilder(context)
        MenuInflater(context).inflate(resId, menuBuilder)
        removeItemIds.forEach {
            menuBuilder.removeItem(it)
        }
        morePopup.bindMenu(moreIcon, menuBuilder)
    }

    fun updateMoreButtonState(): Boolean {
        return canShowMoreButton().also {
            cachedMoreAllowed = it
        }
    }

    fun isMoreButtonEnabled(): Boolean {
        // Once a value is cached it is reused, so a change in navigation mode is only seen after
        // refresh or updateMoreButtonState.
        return cachedMoreAllowed ?: updateMoreButtonState()
    }

    fun canShowMoreButton(): Boolean {
        // Without gesture navigation the result is always false; with it, true unless
        // GestureNavUtil reports the root view as flagged.
        return if (GestureNavUtil.isGestureNavEnabled(context)) {
            !GestureNavUtil.isRootViewFlagged(this)
        } else {
            false
        }
    }

    fun onMoreMenuItemClick(popup: ListPopup, position: Int) {
        val menuBuilder = morePopup.getMenuBuilder()
        // Returns with the popup still open if no menu has been bound yet.
        val menuItem = menuBuilder?.getItem(position) ?: return
        FileLogger.debugWithTag("PreviewOperationsBar", "onMoreMenuItemClick: position=$position, menuItem=$menuItem")
        moreMenuItemListener?.onMenuItemClick(menuItem)
        // The listener runs first, then the popup is dismissed if it is still showing.
        if (popup.isShowing()) {
            popup.dismiss()
        }
    }

    fun clearListeners() {
        // The click handlers set in init stay attached but forward to nothing, so clicks become
        // no-ops.
        labelClickListener = null
        sendClickListener = null
        moreMenuItemListener = null
        openClickListener = null
        insetsListener = null
    }

    fun setDividerVisible(visible: Boolean, layout: Boolean = true) {
        // The finally block marks the layout for reapplying even on the early return when the
        // divider is disabled; layout = false skips that.
        try {
            if (!dividerEnabled) {
                divider.visibility = View.GONE
                return
            }
            divider.visibility = if (visible) View.VISIBLE else View.INVISIBLE
        } finally {
            if (layout) {
                needsLayout = true
                invalidate()
            }
        }
    }

    fun setOpenButtonText(resId: Int): PreviewOperationsBar {
        openButton.setText(resId)
        return this
    }

    fun getSendButtonRect(): Rect {
        return DisplayUtils.getViewScreenRect(sendIcon)
    }

    fun setLabelClickListener(listener: OnViewClickListener): PreviewOperationsBar {
        labelClickListener = listener
        return this
    }

    fun setSendClickListener(listener: OnViewClickListener): PreviewOperationsBar {
        sendClickListener = listener
        return this
    }

    fun setMoreMenuItemListener(listener: OnMenuItemClickListener): PreviewOperationsBar {
        moreMenuItemListener = listener
        return this
    }

    fun setOpenClickListener(listener: OnViewClickListener): PreviewOperationsBar {
        openClickListener = listener
        return this
    }

    fun setInsetsListener(listener: OnInsetsListener): PreviewOperationsBar {
        insetsListener = listener
        return this
    }

    fun interface OnViewClickListener {
        fun onViewClick(view: View)
    }

    fun interface OnMenuItemClickListener {
        fun onMenuItemClick(menuItem: MenuItem)
    }

    fun interface OnInsetsListener {
        fun onInsetsChanged(insets: WindowInsets)
    }

    class MorePopupHolder(context: Context, anchor: View) {
        /**
         * Keeps the builder so popup list positions can be turned back into menu items.
         */
        private val helper: PopupMenuHelper = PopupMenuHelper(context, anchor)
        private var menuBuilder: MenuBuilder? = null

        fun getMenuBuilder(): MenuBuilder? {
            return menuBuilder
        }

        fun bindMenu(moreButton: View, menuBuilder: MenuBuilder) {
            this.menuBuilder = menuBuilder
            helper.setMenu(moreButton, menuBuilder)
            // Long clicks on the more button are turned off once a menu is bound.
            moreButton.isLongClickable = false
        }

        fun getPopupListWindow(): ListPopup {
            return helper.getPopupListWindow()
        }
    }
}
