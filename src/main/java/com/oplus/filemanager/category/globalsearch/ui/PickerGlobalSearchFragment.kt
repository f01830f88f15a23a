/*
 * Runs global search inside a file picker: it takes the host activity as a PickerHost, mirrors the
 * host's selected keys into the view model's selection, and sends item clicks either to the host's
 * selection or to a picker file operation controller. createViewModel builds the view model and
 * that controller. initData then seeds the picker keys, runs the base setup, puts the adapter in
 * picker mode and starts observing the host's selection. Any touch on the page dismisses the
 * surrounding search container.
 */
package com.oplus.filemanager.category.globalsearch.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import androidx.lifecycle.ViewModelProvider
import app.base.BaseFileBean
import app.loader.ComponentEnabler
import app.loader.PickerHost
import com.velvatra.common.utils.FileLogger
import com.velvatra.fileoperate.FileOperatorListenerImpl
import com.velvatra.fileoperate.PikerFileOperateController
import java.util.Locale

class PickerGlobalSearchFragment : GlobalSearchFragment(), ComponentEnabler {

    private var fileOperateController2: PikerFileOperateController? = null
    private var pickerCallback: PickerHost? = null

    companion object {
        private const val TAG = "PickerGlobalSearchFragment"
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (getActivity() != null) {
            // Stays null when the activity is not a PickerHost; every picker call below then does
            // nothing through safe calls.
            pickerCallback = getActivity() as? PickerHost
        }
    }

    override fun shouldAttachPcConnect(): Boolean = false

    override fun initSelectionTracker() {
    }

    /**
     * Dismisses the search container on any touch and returns false so the event is not consumed.
     */
    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
        getSearchHost()?.dismiss()
        return false
    }

    /** The picker's search container this page is shown in. */
    private fun getSearchHost(): GlobalSearchContainerFragment? = parentFragment as? GlobalSearchContainerFragment

    override fun createViewModel(): GlobalSearchNormalViewModel {
        // Int.MIN_VALUE is used only when the fragment has no arguments; a bundle without
        // CATEGORY_TYPE yields 0 from getInt.
        setCategory(arguments?.getInt("CATEGORY_TYPE") ?: Int.MIN_VALUE)
        val viewModel = ViewModelProvider(this).get(GlobalSearchNormalViewModel::class.java).apply {
            // The first argument is a callback that clears the search in the container fragment,
            // if this page sits in one.
            configure({ getSearchHost()?.clearSearch() }, getCategory())
        }
        val listener = FileOperatorListenerImpl(viewModel)
        // The controller shares the same view model and reports results through a listener built
        // on it.
        fileOperateController2 = PikerFileOperateController(lifecycle, 1002, viewModel).apply {
            this.viewModel = viewModel
            setResultListener(listener)
            setLargeScreenMode(true)
        }
        return viewModel
    }

    override fun initData(bundle: Bundle?) {
        (getViewModel() as? GlobalSearchFragmentViewModel)?.pickerSelectedKeys = pickerCallback?.getSelectedKeys()
        super.initData(bundle)
        adapter?.apply {
            // Multiple choice is on only when the host allows it; a null host gives single choice.
            choiceMode = pickerCallback?.isMultipleAllowed() == true
            pickerListener = this@PickerGlobalSearchFragment
        }
        observePickerSelected()
    }

    override fun onItemClick(view: View, position: Int, action: Int) {
        val selection = (getViewModel() as? GlobalSearchFragmentViewModel)
            ?.selectionLiveData?.value ?: return
        val itemList = selection.fileList

        // Positions outside the page list are rejected.
        if (position < 0 || position >= itemList.size) {
            FileLogger.debugWithTag(TAG, "onItemClick: position IndexOutOfBounds")
            return
        }

        val item = itemList.get(position) as? BaseFileBean ?: return
        val pickerHost = getBaseVMActivity() as? PickerHost
        // Clicks are ignored entirely when the picker was opened to choose a directory tree.
        if (pickerHost?.getPickerAction() == Intent.ACTION_OPEN_DOCUMENT_TREE) {
            return
        }

        // Action 0 toggles selection and 1 opens the file through the controller; other values do
        // nothing.
        when (action) {
            0 -> toggleSelection(item)
            1 -> operateItem(item)
        }
    }

    private fun toggleSelection(item: BaseFileBean) {
        val host = pickerCallback
        if (host?.isMultipleAllowed() == true) {
            val selection = (getViewModel() as? GlobalSearchFragmentViewModel)
                ?.selectionLiveData?.value
            selection?.let { status ->
                val key = item.path?.lowercase(Locale.getDefault()).hashCode()
                if (key !in status.selectedItems) {
                    // A new item is added only when host.hasSelection() is true; otherwise the
                    // method returns before updateEditCount.
                    if (!host.hasSelection()) {
                        return
                    }
                    host.onItemSelected(key, item)
                } else {
                    host.onItemDeselected(key, item)
                }
            }
            host.updateEditCount()
        } else {
            // Without multiple choice the click picks this one file straight away.
            host?.onFileChosen(item)
        }
    }

    private fun operateItem(item: BaseFileBean) {
        getActivity()?.let { activity ->
            fileOperateController2?.onFileClick(activity, item, null, null)
        }
    }

    /**
     * 观察 PickerCallback 的当前选中项，同步到搜索结果的选中状态。
     */
    private fun observePickerSelected() {
        // Observed with the fragment as owner, so updates stop once it is destroyed.
        pickerCallback?.getSelectionLiveData()?.observe(this) {
            (getViewModel() as? GlobalSearchFragmentViewModel)?.let { model ->
                model.pickerSelectedKeys = pickerCallback?.getSelectedKeys()
                // Only keys present in the current results' keyMap are kept; when the host has no
                // keys the selection is cleared.
                val selectKeys = model.pickerSelectedKeys?.filter { key ->
                    model.selectionLiveData.value?.keyMap?.get(key) != null
                }
                model.selectionLiveData.value?.selectedItems?.apply {
                    clear()
                    addAll(selectKeys.orEmpty())
                }
                FileLogger.debugWithTag(TAG, "startObservePickerSelected selectKeys.size = ${selectKeys?.size}")
                // Setting the same value again notifies selection observers after the in-place
                // change.
                model.selectionLiveData.value?.let { model.selectionLiveData.value = it }
            }
        }
    }

}
