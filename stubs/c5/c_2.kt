// Stand-in for the widget library's view background helper under its shortened name.
package c5

import android.graphics.drawable.Drawable
import android.view.View

object c_2 {
    /** Gives [view] the background [drawable]. */
    @JvmStatic
    fun a(view: View?, drawable: Drawable?) {
        view?.background = drawable
    }
}
