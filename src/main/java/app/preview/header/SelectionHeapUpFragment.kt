/*
 * Hosts the heap-up header as a Fragment and takes selection updates through SelectionHost.
 * Selections that arrive before the view exists are buffered in pendingSelection and flushed into
 * the ViewModel in onViewCreated. Later selections go straight to the ViewModel as file beans.
 * onViewCreated then builds the controller through the factory and binds it to a
 * HeapUpContainerImpl. onDestroyView releases the controller, and onDetach stops the ViewModel's
 * scanner.
 */
package app.preview.header

import app.fold.FoldConfig
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.keymove.factory.SelectionHost
import app.selection.SelectionItem
import preview2.IdRes
import preview2.LayoutRes

class SelectionHeapUpFragment: Fragment(LayoutRes.fragment_selection_heap_up), SelectionHost {

    private var viewModel: SelectionHeapUpViewModel? = null
    private var controller: HeapUpController? = null
    private var pendingSelection: List<SelectionItem>? = null

    override val fragment: Fragment = this

    override fun setSelectedFiles(selectedItems: List<SelectionItem>) {
        // toList makes a new list, so a buffered snapshot does not follow later changes to the
        // caller's list.
        val selectionSnapshot = selectedItems.toList()
        val targetModel = viewModel
        if (targetModel == null) {
            // Only the latest early selection is kept; an earlier pending one is overwritten.
            pendingSelection = selectionSnapshot
            return
        }

        // Without a context the update is dropped, not buffered.
        val targetContext = context ?: return
        targetModel.updateSelectedFiles(targetContext, selectionSnapshot.map { it.fileBean })
    }

    override fun playHeapUpAnimation(onEnd: () -> Unit) {
        // Before onViewCreated or after onDestroyView the controller is null, and onEnd is never
        // passed on.
        this.controller?.playHeapUpAnimation(onEnd)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        this.controller?.release()
        this.controller = null
    }

    override fun onDetach() {
        super.onDetach()
        viewModel?.stopScanner()
    }

    override fun onUIConfigChanged(configList: Collection<FoldConfig>) {
        //no-op
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //初始化ViewModel
        val viewModel = ViewModelProvider(this).get(
            TAG, SelectionHeapUpViewModel::class.java)
        // The ViewModel is scoped to this fragment under the TAG key, so it outlives a single
        // view.
        this.viewModel = viewModel

        // The buffered selection is flushed before the controller binds its observers.
        pendingSelection?.let { selectedItems ->
            viewModel.updateSelectedFiles(view.context, selectedItems.map { it.fileBean })
            pendingSelection = null
        }

        //初始化控制器并绑定视图
        val controller = HeapUpController.create(this, viewModel)
        val container = HeapUpContainerImpl(view.findViewById(IdRes.selection_root_layout))
        controller.bind(container)
        this.controller = controller
    }

    companion object {
        private const val TAG = "SelectionHeapUpFragment"
    }
}
