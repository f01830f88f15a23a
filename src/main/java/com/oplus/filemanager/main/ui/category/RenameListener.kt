/*
 * Adds to the base file-operation listener: after the base handling, a successful result with code
 * 20 launches a shortcut folder. The folder is named after the last segment of the returned path.
 */
package com.oplus.filemanager.main.ui.category

import com.velvatra.common.dragselection.DragDropSelectionViewModel
import com.velvatra.fileoperate.FileOperatorListenerImpl
import java.io.File

 class RenameListener(
    dragDropSelectionViewModel: DragDropSelectionViewModel?,
    private val fragment: MainCategoryFragment
) : FileOperatorListenerImpl(dragDropSelectionViewModel) {
    override fun onItemChecked(position: Int, isCheck: Boolean, payload: Any?) {
        super.onItemChecked(position, isCheck, payload)
        // 操作码 20 成功时，结果为 (id, 路径)
        if (position == 20 && isCheck) {
            (payload as? Pair<*, *>)?.let { pair ->
                val name = File(pair.second as String).name
                // The count falls back to 0 when the view model, its live data, or its value is
                // null.
                val itemCount = fragment.getCategoryViewModel()?.getItemsLiveData()?.value?.size ?: 0
                // The first element must be a Number, and it is widened to Long for the launch
                // call.
                val id = (pair.first as Number).toLong()
                // The last argument is the current item count offset by 4000001. For example, 3
                // items give 4000004.
                fragment.launchShortcutFolder(
                    id, name, pair.second as String, itemCount + 4000001
                )
            }
        }
    }
}
