package base

import app.fold.FoldConfig

/**
 * A detail page shown next to the side navigation of the main combined page.
 */
interface IChildFragment {
    fun onSideNavigationChanged(start: Int, width: Int)

    fun setPermissionEmptyVisible(visible: Int)

    fun onUIConfigChanged(configList: Collection<FoldConfig>)
}
