package app.keymove.factory

import app.fold.FoldConfig
import androidx.fragment.app.Fragment
import app.selection.SelectionItem

/**
 * The preview pane's page for a multi-selection (the heap of selected files), made by
 * MoveTaskFactory.newTask.
 */
interface SelectionHost {
    val fragment: Fragment

    fun setSelectedFiles(selectedItems: List<SelectionItem>)

    fun playHeapUpAnimation(onEnd: () -> Unit)

    fun onUIConfigChanged(configList: Collection<FoldConfig>)
}
