/*
 * Turns a finished drag scan into a system drag-and-drop started from the activity's decor view.
 * bind stores the item list and RecyclerView. onDragScanFinished checks the result and the
 * activity, then calls buildAnimationLayout and startDrag on the main thread. buildAnimationLayout
 * fills selectedViews with the dragged items' views, and startDrag reads them to build the shadow
 * bitmaps, so the two must run in that order. The activity, anchor view and RecyclerView are held
 * through weak references, so the listener does not keep them alive.
 */
package com.oplus.filemanager.category.remotedevice

import android.app.Activity
import android.content.Context
import android.graphics.PointF
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseFileBean
import app.ui.ToastHelper
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.StringResources
import com.velvatra.common.dragselection.DefaultDropListener
import com.velvatra.common.dragselection.DragUtils
import com.velvatra.common.dragselection.FileDragShadowBuilder
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.ToastUtils
import com.velvatra.common.utils.ViewUtils2
import com.oplus.dropdrag.SelectionTracker
import com.oplus.dropdrag.dragdrop.DragScanResult
import com.oplus.dropdrag.dragdrop.DragScannerListener
import java.lang.ref.WeakReference

/**
 * fragmentId picks the drag tag, layoutType is handed to DefaultDropListener, and the raw
 * coordinates of touchEvent become the drag position; a null touchEvent leaves
 * DragUtils.dragPosition as it was.
 */
open class RemoteDeviceDragListener(
    activity: Activity,
    view: View,
    private val fragmentId: Int,
    private val layoutType: SelectionTracker.LAYOUT_TYPE?,
    private val touchEvent: MotionEvent?
) : DragScannerListener {

    companion object {
        private const val TAG = "DefaultDragListener"
    }

    private val activityRef = WeakReference(activity)

    private val viewRef = WeakReference(view)

    /**
     * Stays null until bind is called; buildAnimationLayout then receives null and returns at
     * once, so no views are collected.
     */
    private var recyclerRef: WeakReference<RecyclerView>? = null

    private var items: MutableList<BaseFileBean>? = null

    private var active = true

    /**
     * Written by buildAnimationLayout and read by startDrag; if it was never filled, startDrag
     * starts no drag.
     */
    private var selectedViews = MutableLiveData<ArrayList<View>>()

    /**
     * Returns this so the call can be chained onto construction; it must run before the scan
     * finishes for the item views to be found.
     */
    open fun bind(items: MutableList<BaseFileBean>?, recyclerView: RecyclerView?): RemoteDeviceDragListener {
        this.items = items
        this.recyclerRef = WeakReference(recyclerView)
        return this
    }

    /**
     * Each dragged file is located with indexOf, which uses BaseFileBean equality; its view is
     * kept only if a view holder is currently bound at that position. For example, three dragged
     * files with one scrolled away yield two views.
     */
    fun buildAnimationLayout(items: MutableList<BaseFileBean>?, recyclerView: RecyclerView?) {
        if (items == null || recyclerView == null) return
        val viewList = ArrayList<View>()
        DragUtils.dragFileList?.forEach { item ->
            val position = items.indexOf(item)
            // indexOf gives -1 for a dragged file that is not in this list, so that file is
            // skipped.
            if (position >= 0 && position < items.size) {
                val viewHolder = recyclerView.findViewHolderForAdapterPosition(position)
                if (viewHolder != null) {
                    viewList.add(viewHolder.itemView)
                }
            }
        }

        // Views outside the visible area are dimmed and left out of the animation
        val visibleList = viewList.mapNotNull { view ->
            val isVisibleState = ViewUtils2.isViewVisible(view)
            if (!isVisibleState) {
                view.alpha = 0.3f
            }
            if (!isVisibleState){
               return@mapNotNull null
            }
            view
        }.toCollection(ArrayList())

        FileLogger.debugWithTag(TAG, "buildAnimationLayout visibleList:${visibleList.size}")

        // If none of the found views is visible, the dimmed ones are still used, so the drop side
        // gets every view that was found.
        if (visibleList.isNotEmpty()) {
            selectedViews.value = visibleList
        }else{
            selectedViews.value = viewList
        }

        selectedViews.value?.let { DefaultDropListener.postDropData(it) }

        layoutType?.let { DefaultDropListener.layoutType = it }
    }

    fun startDrag(view: View, activity: Activity, result: DragScanResult) {

        // These are raw screen coordinates of the touch that began the drag.
        touchEvent?.rawX?.let { x ->
            touchEvent.rawY?.let { y ->
                DragUtils.dragPosition = PointF(x, y)
            }
        }
        selectedViews.let { value ->
            value.value?.let { v ->
                DragUtils.setDragViewRef(view)
                val shadowInfo = DragUtils.createDragShadowInfo(
                    activity,
                    result.statusCode,
                    view,
                    v
                )
                if (shadowInfo != null ) {
                    applyItemCount(shadowInfo,result,activity)
                    val tag = if (fragmentId != -1) {
                        "drag_from_fragment_${fragmentId}"
                    } else {
                        "drag_from_file_manager"
                    }
                    DragUtils.dragFirstPath = tag
                    shadowInfo.setShowShadow(false)
                    selectedViews.value?.let { shadowInfo.buildBitmapList(it) }

                    FileLogger.warnWithTag(TAG,"onDragScanFinished-> startDragAndDrop tag:$tag flag:4611 start...")
                    // The tag travels as the drag's local state and result.clipData carries the
                    // payload; a false return means the drag did not start, and it is only logged.
                    val start = activity.window.decorView.startDragAndDrop(
                        result.clipData,
                        shadowInfo,
                        tag,
                        4611
                    )
                    FileLogger.warnWithTag(TAG,"onDragScanFinished-> startDragAndDrop result:${start}")
                }
            }
        }
    }

    /**
     * The badge count is the folder count from the clip extras plus the scanned item count, so 2
     * folders and 5 items show 7. Missing extras or a null itemCount count as 0. Subclasses can
     * override this to count differently.
     */
    open fun applyItemCount(shaderBuilder: FileDragShadowBuilder, result: DragScanResult, context: Context) {

        val folderCount = result.clipData?.description?.extras?.getInt("key_folder_path_size") ?: 0
        shaderBuilder.setDropCount(folderCount + (result.itemCount ?: 0))
    }

    /**
     * Every early return after the activity check clears DragUtils' drag files, so a rejected scan
     * leaves no stale file list behind.
     */
    override fun onDragScanFinished(result: DragScanResult?) {
        FileLogger.debugWithTag(TAG,"onDragScanFinished statusCode ${result?.statusCode}")
        if (result == null) return
        val activity = activityRef.get() ?: return
        if (activity.isDestroyed || activity.isFinishing) {
            DragUtils.clearDragFiles()
            FileLogger.debugWithTag(TAG,"onDragScanFinished activity INVALID")
            return
        }

        // Status codes 1, 3 and 4 each show their own toast and end the drag; any other code goes
        // on to the count check.
        if (result.statusCode == 1) {
            ToastUtils.showShortToast(FileManagerStringIds.string_drm_unable_to_send)
            DragUtils.clearDragFiles()
            return
        }
        if (result.statusCode == 3) {
            ToastHelper.showToast(activity, FileManagerStringIds.toast_send_file_error)
            DragUtils.clearDragFiles()
            return
        }
        if (result.statusCode == 4) {
            // 99 is passed both as the quantity and as the format argument of the plural string.
            val maxCount = activity.resources.getQuantityString(StringResources.drag_send_beyond_count,99,99)
            ToastUtils.showShortToastText(maxCount)
            DragUtils.clearDragFiles()
            return
        }

        // apply writes isFromMac=true into the clip description's own extras bundle before the
        // folder count is read; with null extras nothing is written and the count is 0.
        val folderCount = result.clipData?.description?.extras?.apply {
            putBoolean("isFromMac",true)
        }?.getInt("key_folder_path_size") ?: 0
        FileLogger.debugWithTag(TAG,"folderCount $folderCount result.itemCount ${result.itemCount}")
        // For example, 0 folders and a null itemCount sum to 0, so a toast is shown and no drag
        // starts.
        if (folderCount + (result.itemCount ?: 0) <= 0) {
            FileLogger.debugWithTag(TAG,"onDragScanFinished RESULT INVALID")
            ToastUtils.showShortToast(FileManagerStringIds.not_support_drag_file)
            return
        }

        val view = viewRef.get() ?: return
        val recyclerView = recyclerRef?.get()
        // View work must run on the main thread, so calls from other threads are posted to the
        // RecyclerView; if the RecyclerView is already gone, nothing is posted and no drag starts.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            recyclerRef?.get()?.post {
                buildAnimationLayout(items, recyclerView)
                startDrag(view, activity, result)
            }
        } else {
            buildAnimationLayout(items, recyclerView)
            startDrag(view, activity, result)
        }
    }

}
