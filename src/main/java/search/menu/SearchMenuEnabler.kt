/*
 * Decides whether a navigation menu item is enabled for the current search selection, which is
 * fetched through the supplied lambda on every canNavigate call. canNavigate dispatches on the
 * menu id to helper checks. These reject empty or null selections and selections that mix cursor
 * items with drive items. For delete and cut, they also reject Android data paths unless access is
 * allowed. The decision is logged before it is returned.
 */
package search.menu

import app.base.BaseCursorItem
import app.base.BaseFileBean
import app.base.DriveFileWrapper
import app.navigation.NavigationGate
import com.velvatra.common.IdResources
import com.velvatra.common.controller.navigation.NavigationType
import com.velvatra.common.utils.AndroidDataHelper
import com.velvatra.common.utils.BuildFlags
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.StorageUtils

/**
 * Search菜单项可用性判断
 */
class SearchMenuEnabler(private val getSelectItems: () -> List<BaseFileBean>?) : NavigationGate {

    companion object {
        const val TAG: String = "SearchMenuEnableImpl"
    }

    override fun canNavigate(navigationType: NavigationType, menuId: Int): Boolean {

        val selectItem = getSelectItems()
        // This is computed for every menu id, although only delete and cut read it.
        val containsAndroidDataPath = AndroidDataHelper.containsAndroidDataPath(selectItem)

        val menuEnable = when (menuId) {
            IdResources.navigation_label -> {
                isLabelMenuEnabledWithMix(selectItem)
            }
            // Mixed selections are allowed here; only an explicit true from
            // isAndroidDataAccessAllowed lifts the Android data restriction.
            IdResources.navigation_delete -> {
                isLabelMenuEnabled(selectItem) &&
                        ((AndroidDataHelper.isAndroidDataAccessAllowed() == true) || !containsAndroidDataPath)
            }
            IdResources.navigation_rename,
            IdResources.navigation_download -> {
                // In drive navigation exactly one item must be selected, mixed or not; elsewhere
                // the general rule of a non-empty, non-mixed selection applies.
                if (navigationType == NavigationType.FILE_DRIVE) isSingleItemSelected(selectItem) else isOtherMenuEnabled(selectItem)
            }
            IdResources.navigation_cut -> {
                // Like delete, cut ignores mixing and needs only a non-empty selection plus the
                // Android data rule.
                selectItem.isNullOrEmpty().not() &&
                        ((AndroidDataHelper.isAndroidDataAccessAllowed() == true) || !containsAndroidDataPath)
            }
            else -> {
                isOtherMenuEnabled(selectItem)
            }
        }

        FileLogger.debugWithTag(
            TAG,
            "isMenuEnable navigationType $navigationType, menuId $menuId, selectItem.size ${selectItem?.size}, result $menuEnable"
        )

        return menuEnable
    }

    fun isLabelMenuEnabled(selectItem: List<BaseFileBean>?): Boolean {
        val isEmpty = selectItem.isNullOrEmpty()
        val menuEnable = !isEmpty
        FileLogger.debugWithTag(
            TAG, "isLabelMenuEnable $menuEnable")
        return menuEnable
    }

    fun isSingleItemSelected(selectItem: List<BaseFileBean>?): Boolean {
        // A null list gives false, since null compared with 1 is not equal.
        return selectItem?.size == 1
    }

    fun isLabelMenuEnabledWithMix(selectItem: List<BaseFileBean>?): Boolean {
        val isEmpty = selectItem.isNullOrEmpty()
        val mixSelected = isMixSelectItem(selectItem)
        // The && short-circuits, so hasDynamicBeans runs only when the build flag is on, and it
        // receives a mutable copy of the selection or null.
        val containsDynamicBeans = BuildFlags.isFeatureEnabled() && StorageUtils.hasDynamicBeans(selectItem?.toMutableList())
        val menuEnable = (isEmpty || mixSelected || containsDynamicBeans).not()
        FileLogger.debugWithTag(
            TAG, "isLabelMenuEnable $isEmpty, mixSelected $mixSelected, containsDynamicBeans $containsDynamicBeans result $menuEnable")
        return menuEnable
    }

    /**
     * 判断SelectItemList中是否既包含了其他类型的FileItem，又包含了Drive类型的FileItem。
     *
     * @param inputItem 选中的FileItemList
     * @return true  SelectItemList中既包含了其他类型的FileItem，又包含了Drive类型的FileItem。
     * @return false SelectItemList中只包含了其他类型的FileItem或者只包含了Drive类型的FileItem。
     */
    fun isMixSelectItem(inputItem: List<BaseFileBean>?): Boolean {
        if (inputItem == null) {
            FileLogger.infoWithTag(TAG, "isMixSelectItem inputItem null ,return false")
            return false
        }
        // 判断SelectItemList中是否包含其他类型FileItem
        var hasOtherType: Boolean = false
        // 判断SelectItemList中是否包含Drive类型FileItem
        var hasDriveType: Boolean = false

        // Items that are neither BaseCursorItem nor DriveFileWrapper count as neither type; for
        // example [cursor, drive] gives true, while [cursor, cursor] or an empty list gives false.
        for (item in inputItem) {
            if (item is BaseCursorItem) {
                hasOtherType = true
            } else if (item is DriveFileWrapper) {
                hasDriveType = true
            }
        }
        return hasOtherType && hasDriveType
    }

    fun isOtherMenuEnabled(selectItem: List<BaseFileBean>?): Boolean {
        val isEmpty = selectItem.isNullOrEmpty()
        val mixSelected = isMixSelectItem(selectItem)
        val menuEnable = (isEmpty || mixSelected).not()
        FileLogger.debugWithTag(
            TAG, "isOtherMenuEnable isEmpty $isEmpty, mixSelected $mixSelected, result $menuEnable")
        return menuEnable
    }
}
