// Stand-in for the widget library's tab (the code names it by its shortened name r5.c_2): a material
// TabLayout.Tab that knows whether the user picked it.
package r5

import com.google.android.material.tabs.TabLayout

open class c_2 : TabLayout.Tab() {

    /** True when the last selection came from a tap on the tab. */
    internal var selectedByUser = false

    fun isSelectedByUser(): Boolean = selectedByUser

    /** isSelectedByUser. */
    fun e(): Boolean = selectedByUser

    /** getPosition. */
    fun d(): Int = position

    /** setText. */
    fun l(text: CharSequence?): c_2 {
        setText(text)
        return this
    }
}
