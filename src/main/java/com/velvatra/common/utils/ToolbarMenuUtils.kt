/*
 * Adjusts toolbar views for drag-and-drop and multi-select. It walks a toolbar's view tree to give
 * the cancel menu item and the back ImageButton drop tags. It also toggles the select-all menu
 * item and sets the title and the select-all label from the selection count.
 */
package com.velvatra.common.utils

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageButton
import com.garberex.appcompat.toolbar.COUIActionMenuItemView
import com.garberex.appcompat.toolbar.COUIToolbar
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.IdResources
import com.velvatra.common.MyApplication
import com.velvatra.common.StringResources
import com.velvatra.common.dragselection.DropTag

object ToolbarMenuUtils {

    /**
     * Gives the cancel menu item or the back button of the toolbar views a drop tag;
     * each level stops at the first one it tags.
     */
    @JvmStatic
    fun tagToolbarDropButtons(rootView: ViewGroup?, context: Context) {
        rootView?.let { root ->
            for (i in 0 until root.childCount) {
                val child = root.getChildAt(i)
                if (child is ViewGroup) {
                    // Recursion runs before the checks on this child, so nested groups are fully
                    // scanned even when this level then breaks.
                    tagToolbarDropButtons(child, context)
                }
                if (child is COUIActionMenuItemView) {
                    // The cancel item is recognized only by its displayed text equalling the
                    // localized cancel string.
                    if (child.text == context.resources?.getString(FileManagerStringIds.button_cancel_text)) {
                        val tag = DropTag(-1, DropTag.Type.TOOLBAR_MENU)
                        child.tag = tag
                        break
                    }
                }

                if (child is ImageButton) {
                    val tag = DropTag(-1, DropTag.Type.TOOLBAR_MENU_BACK)
                    child.tag = tag
                    break
                }
            }
        }
    }

    @JvmStatic
    fun setSelectAllEnabled(toolbar: COUIToolbar, enabled: Boolean) {
        val item = toolbar.menu?.findItem(IdResources.action_select_all)
        // Does nothing if the toolbar has no menu or no select-all item.
        item?.isEnabled = enabled
    }

    @JvmStatic
    fun updateSelectionTitle(toolbar: COUIToolbar, selectedCount: Int, isAllSelected: Boolean) {
        val str = if (selectedCount > 0) {
            // The count is passed both to pick the plural form and as the format argument, while
            // zero uses a separate no-items string.
            MyApplication.appContext.resources.getQuantityString(
                StringResources.mark_selected_items_new, selectedCount, selectedCount,
            )
        } else {
            MyApplication.appContext.resources.getString(FileManagerStringIds.mark_selected_no_items)
        }
        toolbar.title = str

        // The same menu item reads unselect-all when everything is selected and select-all
        // otherwise.
        val selectAllText = if (isAllSelected) {
            MyApplication.appContext.resources.getString(FileManagerStringIds.unselect_all)
        } else {
            MyApplication.appContext.resources.getString(FileManagerStringIds.file_list_editor_select_all)
        }
        val item = toolbar.menu?.findItem(IdResources.action_select_all)
        item?.title = selectAllText
    }
}
