/*
 * Decides and carries out what happens when dragged items are dropped onto the recycle-bin target.
 * getDropActionCode walks the same branches as handleDropAction: the drag tag, the external-drag
 * flag, then document URIs. It returns a numeric code and only logs. handleDropAction shows
 * toasts, may run a permission check, and passes accepted items to deleteFiles. deleteFiles
 * collects files off the main thread, builds a view model and hook on the main thread, and
 * attaches a selection listener that can refresh the activity or send a broadcast.
 */
package com.velvatra.common.dragselection.action

import android.app.Activity
import android.content.Intent
import android.view.DragEvent
import androidx.lifecycle.lifecycleScope
import app.activity.ActivityCallbacks
import com.velvatra.common.R
import com.velvatra.common.base.BaseVMActivity
import com.velvatra.common.dragselection.DragUtils
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.ToastUtils
import app.dragdrop.DropUtil
import app.loader.ActionListener
import app.fileoperate.DropHandler
import ui.hooks.ActivityHook
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object DropRecycleBinAction {
    /**
     * Returns 2 in three cases: a 1001-tagged drag, an external drag, or a null-tag document-URI
     * drop whose parsed model has selected items or has neither unselected nor checked items.
     * Every other case returns 0, and categoryType and dropSideItem are only logged. For example,
     * a null tag with one unselected document item gives 0.
     */
    fun getDropActionCode(
        dragEvent: DragEvent,
        dragTag: String?,
        categoryType: Int,
        activity: Activity,
        dropSideItem: Boolean
    ): Int {
        FileLogger.debugWithTag(
            "DropRecycleBinAction",
            "handleDropAction dragTag $dragTag dropSideItem $dropSideItem categoryType $categoryType"
        )
        // The tag is checked before the external-drag flag, so a 1001-tagged drag returns 2
        // whatever the flag holds.
        return if (dragTag == "drag_from_fragment_1001") {
            2
        } else if (DragUtils.isDragFromExternal) {
            FileLogger.warnWithTag("DropRecycleBinAction", "getCornerMarkStateCode hasAndroidDataFile")
            2
        } else {
            // The event is parsed for every tagged drag, but only the null-tag branch reads the
            // result.
            val dropItems = DropUtil.parseDragEvent(dragEvent)
            if (dragTag == "drag_from_fragment_2054") {
                0
            } else if (dragTag == "drag_from_fragment_1003") {
                0
            } else if (dragTag != null) {
                0
            } else {
                // Only the first item decides whether the whole selection is read as document
                // URIs, and an empty selection gives 0.
                val firstItem = dropItems.selectedItems.getOrNull(0)
                if (firstItem != null && DropUtil.isExternalStorageDocumentUri(firstItem)) {
                    val applicationContext = activity.applicationContext
                    val documentUrisModel = DropUtil.parseDocumentUIUris(
                        applicationContext,
                        dropItems.selectedItems
                    )
                    if (documentUrisModel.selectedItems.isNotEmpty()) {
                        2
                    } else if (documentUrisModel.unselectedItems.isEmpty()
                        && documentUrisModel.checkedItems.isEmpty()
                    ) {
                        2
                    } else {
                        0
                    }
                } else {
                    0
                }
            }
        }
    }

    /**
     * Returns false when it rejects the drop outright. Returns true when it starts a deletion,
     * when the permission check passes, or when it refuses document drops with selected items
     * after a toast.
     */
    fun handleDropAction(
        dragEvent: DragEvent,
        dragTag: String?,
        categoryType: Int,
        activity: Activity,
        dropSideItem: Boolean
    ): Boolean {
        FileLogger.debugWithTag(
            "DropRecycleBinAction",
            "handleDropAction dragTag $dragTag dropSideItem $dropSideItem categoryType $categoryType"
        )
        if (dragTag == "drag_from_fragment_1001") {
            ToastUtils.showShortToast(R.string.drag_not_support_position)
            return false
        } else if (DragUtils.isDragFromExternal) {
            ToastUtils.showShortToast(R.string.drag_cloud_not_support_position)
            FileLogger.warnWithTag("DropRecycleBinAction", "handleDropAction hasAndroidDataFile")
            return false
        }
        val dropItems = DropUtil.parseDragEvent(dragEvent)
        // Refresh is only requested for side drops whose tag DropUtil accepts, and null-tag paths
        // below always pass false.
        val refresh = dropSideItem && DropUtil.isValidDragTag(dragTag)
        if (dragTag == "drag_from_fragment_2054") {
            // sideDrag true makes deleteFiles use request code 2054.
            deleteFiles(activity, dropItems, true, refresh, skipBroadcast = true)
            return true
        } else {
            if (dragTag == "drag_from_fragment_1003") {
                // If no ActivityCallbacks is injected or checkPermission returns false, the tag is
                // still non-null, so execution falls through to the deletion below.
                val activityCallbacks = Injector.injectFactory<ActivityCallbacks>()
                if (activityCallbacks != null
                    && activityCallbacks.checkPermission(
                        activity,
                        12,
                        null
                    )
                ) {
                    return true
                }
            }
            if (dragTag != null) {
                deleteFiles(activity, dropItems, sideDrag = false, refresh, skipBroadcast = true)
                return true
            } else {
                val firstItem = dropItems.selectedItems.getOrNull(0)
                if (firstItem != null && DropUtil.isExternalStorageDocumentUri(firstItem)) {
                    val applicationContext = activity.applicationContext
                    val documentUrisModel = DropUtil.parseDocumentUIUris(
                        applicationContext,
                        dropItems.selectedItems
                    )
                    // Unselected items are checked before checked items, and both branches delete
                    // using the parsed document model rather than the raw drop items.
                    if (documentUrisModel.selectedItems.isNotEmpty()) {
                        ToastUtils.showShortToast(R.string.drag_cloud_not_support_position)
                        FileLogger.debugWithTag(
                            "DropRecycleBinAction",
                            "drag out media and private files, return!"
                        )
                        return true
                    } else if (documentUrisModel.unselectedItems.isNotEmpty()) {
                        deleteFiles(
                            activity,
                            documentUrisModel,
                            sideDrag = false,
                            refreshAfterDrop = false,
                            skipBroadcast = false
                        )
                        return true
                    } else if (documentUrisModel.checkedItems.isNotEmpty()) {
                        deleteFiles(
                            activity,
                            documentUrisModel,
                            sideDrag = false,
                            refreshAfterDrop = false,
                            skipBroadcast = false
                        )
                        return true
                    } else {
                        return false
                    }
                } else {
                    // The result is whatever checkIsMediaFiles returns: the first lambda deletes
                    // and yields true, the second shows a toast and yields false.
                    return DropUtil.checkIsMediaFiles(
                        dropItems,
                        activity,
                        {
                            deleteFiles(activity, dropItems, false, false, skipBroadcast = false)
                            true
                        },
                        {
                            ToastUtils.showShortToast(R.string.drag_not_support_position)
                            false
                        }
                    )
                }
            }
        }
    }

    /**
     * The activity must be a BaseVMActivity; the cast throws for any other type.
     */
    private fun deleteFiles(
        activity: Activity,
        dropItems: SelectionChanges,
        sideDrag: Boolean,
        refreshAfterDrop: Boolean,
        skipBroadcast: Boolean
    ) {
        val ac = activity as BaseVMActivity
        // Collection runs on the IO dispatcher in the activity's lifecycleScope, so it is
        // cancelled when that lifecycle is destroyed.
        ac.lifecycleScope.launch(Dispatchers.IO) {
            val dropHandler = Injector.injectFactory<DropHandler>()
            val collectDropFiles =
                dropHandler?.collectFiles(activity, dropItems, true) ?: arrayListOf()
            val filterFiles = dropHandler?.filterFiles(collectDropFiles) ?: collectDropFiles
            // The view model and hook are created on the main thread after collection finishes.
            withContext(Dispatchers.Main) {
                val model = DragFileListViewModel(filterFiles)
                model.reloadData()
                val lifecycleOwner = ac.lifecycle
                // sideDrag picks the same numbers that appear as drag tags in handleDropAction.
                val dragFragmentTag = if (sideDrag) 2054 else 1003
                val dropHandler = Injector.injectFactory<DropHandler>()
                val hook = dropHandler?.createActivityHook(
                    lifecycle = lifecycleOwner,
                    requestCode = dragFragmentTag,
                    viewModel = model
                )
                // The listener is attached before onRefresh is called; with a null hook, both
                // calls do nothing.
                attachDragListener(
                    ac,
                    hook,
                    refreshAfterDrop = refreshAfterDrop,
                    skipBroadcast = skipBroadcast
                )
                hook?.onRefresh(ac)
            }
        }
    }

    /**
     * Registers one listener whose callback handles both the delayed refresh and the broadcast.
     */
    private fun attachDragListener(
        activity: BaseVMActivity,
        hook: ActivityHook?,
        refreshAfterDrop: Boolean,
        skipBroadcast: Boolean
    ) {
        hook?.addSelectionListener(object : ActivityHook.SelectionListener {
            override fun onItemChecked(itemPos: Int, checked: Boolean, data: Any?) {
                // Keeps the interface's default handling before adding this code's own work.
                super.onItemChecked(itemPos, checked, data)
                // After 300 ms the activity is refreshed, but only if it implements
                // ActionListener.
                if (refreshAfterDrop) {
                    activity.lifecycleScope.launch(Dispatchers.Main) {
                        delay(300)
                        (activity as? ActionListener)?.refreshData()
                    }
                }
                // Every item-check callback sends one broadcast carrying this package's name,
                // delivered only to receivers that hold the named permission.
                if (!skipBroadcast) {
                    val intent = Intent("oplus.intent.action.ACTION_DRAG_FILE_CHANGED")
                    intent.putExtra("DRAG_APP_PACKAGE", activity.packageName)
                    activity.sendBroadcast(
                        intent,
                        "com.oplus.permission.safe.PROTECT"
                    )
                }
            }
        })
    }
}
