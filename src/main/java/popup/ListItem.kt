package popup

import com.garberex.appcompat.poplist.PopupListItem

/**
 * An entry of the app's popup lists: a title, whether it can be tapped, whether it shows as
 * checked and the icon beside it (0 for none). Built with [ListItemBuilder].
 */
class ListItem(
    title: String?,
    isEnable: Boolean = true,
    isChecked: Boolean = false,
    iconId: Int = 0
) : PopupListItem(title, isEnable, isChecked) {

    init {
        setIconId(iconId)
    }

    /** Reused for several items: reset() clears what the previous build set. */
    open class ListItemBuilder {
        private var title: String? = null
        private var isEnable = true
        private var isChecked = false
        private var iconId = 0

        fun reset() = apply {
            title = null
            isEnable = true
            isChecked = false
            iconId = 0
        }

        fun setTitle(title: String?) = apply { this.title = title }

        fun setIsEnable(isEnable: Boolean) = apply { this.isEnable = isEnable }

        fun setChecked(isChecked: Boolean) = apply { this.isChecked = isChecked }

        fun setIconId(iconId: Int) = apply { this.iconId = iconId }

        fun build() = ListItem(title, isEnable, isChecked, iconId)
    }

    class Builder : ListItemBuilder()
}
