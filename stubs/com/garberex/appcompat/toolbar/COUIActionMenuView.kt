// Stand-in for the widget library's toolbar menu view: the androidx ActionMenuView whose overflow
// button opens the widget popup list (entries with sub menus) instead of the androidx overflow menu.
package com.garberex.appcompat.toolbar

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MenuItem
import android.view.View
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuItemImpl
import androidx.appcompat.widget.ActionMenuView
import popup.ListItem
import popup.ListPopup

open class COUIActionMenuView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ActionMenuView(context, attrs) {

    private var overflowMenuListener: ((ListPopup) -> Unit)? = null
    private var overflowPopup: ListPopup? = null

    /** Whether the overflow popup asks for a blurred background. */
    var useBackgroundBlur = false
        private set

    fun setUseBackgroundBlur(blur: Boolean) {
        useBackgroundBlur = blur
    }

    /** Told with the overflow popup each time it is about to show, so its entries can be adjusted. */
    fun setOverflowMenuListener(listener: ((ListPopup) -> Unit)?) {
        overflowMenuListener = listener
    }

    override fun onViewAdded(child: View) {
        super.onViewAdded(child)
        if ((child.layoutParams as? LayoutParams)?.isOverflowButton == true) {
            // A click listener on the overflow button takes the click before the androidx overflow.
            child.setOnClickListener { showOverflowPopup(it) }
        }
    }

    override fun hideOverflowMenu(): Boolean {
        val shown = overflowPopup?.isShowing == true
        overflowPopup?.dismiss()
        return super.hideOverflowMenu() || shown
    }

    override fun isOverflowMenuShowing(): Boolean = overflowPopup?.isShowing == true || super.isOverflowMenuShowing()

    /** Lists the menu's overflow items (with their sub menus) under [anchor]; a tap runs the item. */
    @SuppressLint("RestrictedApi")
    fun showOverflowPopup(anchor: View) {
        val menu = menu as? MenuBuilder ?: return
        menu.flagActionItems()
        val items = menu.nonActionItems.filter { it.isVisible }
        val builder = ListItem.Builder()
        val list = items.map { item -> toListItem(builder, item) }
        var opened: MenuItem? = null
        val popup = ListPopup(context)
        popup.setDismissTouchOutside(true)
        popup.setItemList(list)
        // Taps in an open sub menu come to the same listener, positions then being sub menu rows.
        popup.setOnItemClickListener { _, _, position, _ ->
            if (popup.isSubMenuShowing) {
                val sub = opened?.subMenu?.let { menu -> (0 until menu.size()).map(menu::getItem).filter { it.isVisible } }
                (sub?.getOrNull(position) as? MenuItemImpl)?.invoke()
                popup.dismiss()
                return@setOnItemClickListener
            }
            val item = items.getOrNull(position) ?: return@setOnItemClickListener
            opened = item
            item.invoke()
            if (!item.hasSubMenu()) popup.dismiss()
        }
        overflowPopup = popup
        overflowMenuListener?.invoke(popup)
        popup.show(anchor)
    }

    private fun toListItem(builder: ListItem.Builder, item: MenuItem): ListItem {
        val subItems = ArrayList<ListItem>()
        item.subMenu?.let { sub ->
            for (i in 0 until sub.size()) {
                val subItem = sub.getItem(i)
                if (subItem.isVisible) subItems.add(toListItem(ListItem.Builder(), subItem))
            }
        }
        return builder.reset()
            .setTitle(item.title?.toString())
            .setIsEnable(item.isEnabled)
            .setChecked(item.isChecked)
            .setSubMenuItems(subItems)
            .build()
    }
}
