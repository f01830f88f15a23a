// Stand-in for the widget library's popup menu helper: shows a menu's items as a popup list under an
// anchor, row i being menu item i.
package popup

import android.content.Context
import android.view.Menu
import android.view.View

class PopupMenuHelper(context: Context, anchor: View) {

    private val popup = ListPopup(context).apply {
        setDismissTouchOutside(true)
        anchorView = anchor
    }

    /** Lists the items of [menu] (title, enabled, checked), in menu order, in the popup shown under [anchor]. */
    fun setMenu(anchor: View, menu: Menu) {
        popup.anchorView = anchor
        val builder = ListItem.Builder()
        val items = ArrayList<ListItem>()
        for (i in 0 until menu.size()) {
            val item = menu.getItem(i)
            items.add(builder.reset().setTitle(item.title?.toString()).setIsEnable(item.isEnabled).setChecked(item.isChecked).build())
        }
        popup.setItemList(items)
    }

    fun getPopupListWindow(): ListPopup = popup
}
