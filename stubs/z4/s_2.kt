// Stand-in for the widget library's popup list entry under its shortened name: a title, whether it
// can be tapped and whether it is the checked one, made through its builder.
package z4

import com.garberex.appcompat.poplist.PopupListItem

open class s_2(title: String?, isEnable: Boolean, isChecked: Boolean) : PopupListItem(title, isEnable, isChecked) {

    class a_2 {
        private var title: String? = null
        private var enabled = true
        private var checked = false

        /** Starts a new entry. */
        fun y(): a_2 = apply {
            title = null
            enabled = true
            checked = false
        }

        fun L(title: String?): a_2 = apply { this.title = title }

        fun F(checked: Boolean): a_2 = apply { this.checked = checked }

        fun G(enabled: Boolean): a_2 = apply { this.enabled = enabled }

        fun x(): s_2 = s_2(title, enabled, checked)
    }
}
