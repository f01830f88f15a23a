// Stand-in for the widget library's popup list under the readable name the code uses: the popup list
// with offsets from the anchor's edges and entries that open a sub menu beside them.
package popup

import android.content.Context
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import com.garberex.appcompat.poplist.COUIPopupListWindow
import com.garberex.appcompat.poplist.PopupListItem

open class ListPopup(private val context: Context?) : COUIPopupListWindow(context) {

    private var itemClickListener: AdapterView.OnItemClickListener? = null
    private var subMenuClickListener: AdapterView.OnItemClickListener? = null
    private var subMenu: COUIPopupListWindow? = null
    private var detachedList: ListView? = null
    private var offsetLeft = 0
    private var offsetTop = 0
    private var offsetRight = 0
    private var offsetBottom = 0

    init {
        super.setOnItemClickListener { parent, view, position, id ->
            itemClickListener?.onItemClick(parent, view, position, id)
            val item = itemList.getOrNull(position)
            if (item != null && item.hasSubMenu()) showSubMenu(view, item)
        }
    }

    @Suppress("UNCHECKED_CAST")
    override val itemList: List<ListItem>
        get() = super.itemList as List<ListItem>

    override fun setOnItemClickListener(listener: AdapterView.OnItemClickListener?) {
        itemClickListener = listener
    }

    /** Whether the sub menu of an entry is open. */
    val isSubMenuShowing: Boolean
        get() = subMenu?.isShowing == true

    /** Told which entry of an open sub menu was tapped; without it the item listener is told. */
    fun setSubMenuClickListener(listener: AdapterView.OnItemClickListener?) {
        subMenuClickListener = listener
    }

    fun setOutsideTouchDismiss(dismiss: Boolean) = setDismissTouchOutside(dismiss)

    /** Keeps the list this far in from the anchor's left, top, right and bottom edges. */
    fun setOffset(left: Int, top: Int, right: Int, bottom: Int) {
        offsetLeft = left
        offsetTop = top
        offsetRight = right
        offsetBottom = bottom
    }

    /** The list; before the popup first shows, a stand-in whose choice mode is carried over on show. */
    override fun getListView(): ListView =
        super.getListView() ?: detachedList ?: ListView(context!!).also { detachedList = it }

    override fun show() {
        super.show()
        detachedList?.let { pending ->
            super.getListView()?.choiceMode = pending.choiceMode
            detachedList = null
        }
    }

    override fun show(anchor: View?) {
        horizontalOffset = offsetLeft - offsetRight
        verticalOffset = offsetTop - offsetBottom
        super.show(anchor)
    }

    /** Shows the list under [anchor]; with [matchAnchorWidth] the list is as wide as the anchor. */
    fun show(anchor: View?, matchAnchorWidth: Boolean) {
        if (matchAnchorWidth && anchor != null && anchor.width > 0) setContentWidth(anchor.width)
        show(anchor)
    }

    override fun dismiss() {
        subMenu?.dismiss()
        super.dismiss()
    }

    private fun showSubMenu(row: View, item: ListItem) {
        subMenu?.dismiss()
        subMenu = COUIPopupListWindow(context).apply {
            setDismissTouchOutside(true)
            setItemList(item.subMenuItems as List<PopupListItem>)
            setOnItemClickListener { parent, view, position, id ->
                (subMenuClickListener ?: itemClickListener)?.onItemClick(parent, view, position, id)
                dismiss()
            }
            show(row)
        }
    }
}
