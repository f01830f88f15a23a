// Stand-in for the widget library's toolbar: an androidx Toolbar whose menu view is the widget menu
// view (put in the androidx menu view's place once, through the Toolbar's private fields), plus the
// centred title style and the menu red dots the code sets.
package com.garberex.appcompat.toolbar

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.TextView
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.Toolbar

open class COUIToolbar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.toolbarStyle
) : Toolbar(context, attrs, defStyleAttr) {

    /** When true the title is drawn centred across the bar. */
    var isTitleCenterStyle: Boolean = false
        set(value) {
            field = value
            updateTitleGravity()
        }

    /** Set when the toolbar sits inside the side navigation bar; kept for the code that asks. */
    var isInsideSideNavigationBar: Boolean = false
        private set

    /** The view that shows the menu's action items and its overflow button. */
    val menuView: COUIActionMenuView = installMenuView()

    /** Red-dot counts by menu item id: -1 a plain dot, 0 none, n a number. */
    private val redDots = HashMap<Int, Int>()

    /** The text view that shows the title, once a title has been set. */
    val titleView: TextView?
        get() {
            val title = title ?: return null
            for (i in 0 until childCount) {
                val child = getChildAt(i)
                if (child is TextView && child !is androidx.appcompat.widget.ActionMenuView && child.text == title) {
                    return child
                }
            }
            return null
        }

    fun setIsTitleCenterStyle(center: Boolean) {
        isTitleCenterStyle = center
    }

    fun setIsInsideSideNavigationBar(inside: Boolean) {
        isInsideSideNavigationBar = inside
    }

    override fun setTitle(title: CharSequence?) {
        super.setTitle(title)
        updateTitleGravity()
    }

    /**
     * Shows a red dot on the menu item [itemId]: -1 a plain dot, 0 removes it, a positive number
     * shows that count in the item's title.
     */
    fun setRedDot(itemId: Int, count: Int) {
        redDots[itemId] = count
        val item = menu.findItem(itemId) ?: return
        val base = item.title?.toString()?.substringBefore(" \u25CF") ?: return
        item.title = when {
            count == 0 -> base
            count < 0 -> "$base \u25CF"
            else -> "$base \u25CF$count"
        }
    }

    private fun installMenuView(): COUIActionMenuView {
        val toolbarClass = Toolbar::class.java
        val menuViewField = toolbarClass.getDeclaredField("mMenuView").apply { isAccessible = true }
        toolbarClass.getDeclaredMethod("ensureMenuView").apply { isAccessible = true }.invoke(this)
        val old = menuViewField.get(this) as ActionMenuView
        val hadMenu = old.peekMenu() != null
        // Reading or setting the overflow icon builds a menu, so it is only carried over when the
        // constructor had already built one.
        val overflowIcon = if (hadMenu) old.overflowIcon else null
        val view = COUIActionMenuView(context)
        view.popupTheme = popupTheme
        view.setOnMenuItemClickListener(
            toolbarClass.getDeclaredField("mMenuViewItemClickListener").apply { isAccessible = true }
                .get(this) as ActionMenuView.OnMenuItemClickListener
        )
        val params = old.layoutParams
        val index = indexOfChild(old)
        removeView(old)
        menuViewField.set(this, view)
        addView(view, index, params)
        if (hadMenu) {
            // The constructor had built a menu on the old view: build it again on this one.
            toolbarClass.getDeclaredMethod("ensureMenu").apply { isAccessible = true }.invoke(this)
            view.overflowIcon = overflowIcon
        }
        return view
    }

    private fun updateTitleGravity() {
        val view = titleView ?: return
        val params = view.layoutParams as? LayoutParams ?: return
        params.gravity = if (isTitleCenterStyle) Gravity.CENTER else Gravity.CENTER_VERTICAL or Gravity.START
        view.layoutParams = params
    }
}
