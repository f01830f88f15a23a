// Stand-in for the widget library's popup list window under its shortened name: the popup list
// stand-in with the short member names the code calls.
package z4

import android.content.Context
import android.view.View
import android.widget.AdapterView
import com.garberex.appcompat.poplist.COUIPopupListWindow

open class g_2(context: Context?) : COUIPopupListWindow(context) {

    /** Whether a touch outside dismisses the list. */
    fun h(dismissOnTouchOutside: Boolean) = setDismissTouchOutside(dismissOnTouchOutside)

    /** Whether the list takes the touches while it shows. */
    fun m0(modal: Boolean) {
        isModal = modal
    }

    /** The listener told which entry was tapped. */
    fun h0(listener: AdapterView.OnItemClickListener) = setOnItemClickListener(listener)

    /** The list's width in pixels. */
    fun f0(width: Int) = setContentWidth(width)

    /** The entries to list. */
    fun b0(items: List<s_2>) = setItemList(items)

    /** Shows the list under [anchor]. */
    fun p0(anchor: View?) = show(anchor)
}
