// Stand-in for the widget library's tip popup: the tool tip showing one message under an anchor, in a
// colour the caller picks, with or without its pointer.
package popup

import android.content.Context
import android.view.View
import com.garberex.appcompat.tooltips.COUIToolTips

class TipPopup(context: Context, private val type: Int) : COUIToolTips(context) {

    /** Whether the pointer towards the anchor is drawn; this plain popup draws none either way. */
    var isArrowVisible = true
        private set

    fun setMessage(message: CharSequence?) = setContent(message)

    fun setArrowVisible(visible: Boolean) {
        isArrowVisible = visible
    }

    fun setTextColor(color: Int) {
        textView.setTextColor(color)
    }

    /** Shows the message under [anchor]. */
    fun showAtAnchor(anchor: View) = showWithDirection(anchor, DIRECTION_BOTTOM, isArrowVisible)
}
