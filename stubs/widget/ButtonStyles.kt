// Stand-in for the widget library's button style helper: gives a card's text buttons the bordered style.
package widget

import android.view.View
import android.widget.TextView

object ButtonStyles {

    @JvmStatic
    fun applyStyle(view: View?) {
        (view as? TextView)?.let(ErrorBarUtil::setOptBorderStyleTextView)
    }
}
