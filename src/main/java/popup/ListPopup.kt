package popup

import android.content.Context
import com.garberex.appcompat.poplist.COUIPopupListWindow

/**
 * The app's popup list on the widget library's popup list window, with the names its callers use.
 */
open class ListPopup(context: Context?) : COUIPopupListWindow(context) {

    fun setOutsideTouchDismiss(dismiss: Boolean) = setDismissTouchOutside(dismiss)

    /** The entries last set through setItemList. */
    override val itemList: List<ListItem>
        get() = super.itemList.filterIsInstance<ListItem>()

    /** Moves the list from its anchor: right by [left] or left by [right], down by [top] or up by [bottom]. */
    fun setOffset(left: Int, top: Int, right: Int, bottom: Int) {
        horizontalOffset = left - right
        verticalOffset = top - bottom
    }
}
