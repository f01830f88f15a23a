/*
 * Starts a cross-window system drag once the scan of the dragged items reports back.
 * onDragScanFinished rejects error status codes with a toast and clears the DragUtils drag files.
 * It then adds the folder count to the item count and, on the main thread, runs
 * buildAnimationLayout and then startDragAndDrop2. withItems must supply the data list and
 * RecyclerView first; otherwise no animation views are collected and startDragAndDrop2 stops
 * early. Views, layout type, touch position and drag tag are handed on through shared state in
 * DragUtils and DefaultDropListener.
 */
package com.velvatra.common.dragselection

import android.app.Activity
import android.content.Context
import android.graphics.PointF
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import app.ui.ToastHelper
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.StringResources
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.StatisticsUtils
import com.velvatra.common.utils.ToastUtils
import com.velvatra.common.utils.ViewUtils2
import com.oplus.dropdrag.SelectionTracker
import com.oplus.dropdrag.dragdrop.DragScanResult
import com.oplus.dropdrag.dragdrop.DragScannerListener
import java.lang.ref.WeakReference

/**
 * 默认拖拽扫描监听，负责启动拖拽并构建放置投影
 * 主要功能：
 * 1. 处理拖拽开始事件
 * 2. 构建放置投影
 * 3. 启动系统拖拽功能
 * 4. 管理拖拽相关数据
 */
open class DefaultDragListener(
    activity: Activity,
    view: View,
    private val fragmentId: Int,
    private val touchEvent: MotionEvent?,
    private val layoutType: SelectionTracker.LAYOUT_TYPE?
) : DragScannerListener {

    companion object {
        private const val TAG: String = "DefaultDragListener"
    }

    /**
     * Activity and view are held weakly so a pending scan does not keep them alive;
     * onDragScanFinished returns quietly once either has been collected.
     */
    private val activityRef = WeakReference(activity)
    private val viewRef: WeakReference<View> = WeakReference(view)

    // 启用状态标志，默认为启用
    var enabled = true

    // 选中项视图的LiveData，用于构建拖拽动画
    var selectedViews = MutableLiveData<ArrayList<View>>()

    // 当前数据列表
    private var items: List<Any?>? = null

    // RecyclerView引用
    private var recyclerViewRef: WeakReference<RecyclerView?>? = null

    /**
     * 设置数据和RecyclerView的便捷方法，用于构建拖拽动画
     */
    open fun withItems(items: List<Any?>?, recyclerView: RecyclerView?): DefaultDragListener {
        this.items = items
        // A null RecyclerView is still wrapped, so recyclerViewRef is non-null after any call but
        // may yield null; returning this lets the call be chained onto construction.
        this.recyclerViewRef = WeakReference(recyclerView)
        return this
    }

    /**
     * 根据拖拽文件列表构建动画视图列表
     *
     * @param itemList 当前数据列表
     * @param recyclerView RecyclerView实例
     */
    private fun buildAnimationLayout(itemList: List<Any?>?, recyclerView: RecyclerView?) {
        // Returning here leaves selectedViews unchanged, which is null unless set before, so
        // startDragAndDrop2 will then return without dragging.
        if (itemList == null || recyclerView == null) {
            return
        }
        val dragViews = ArrayList<View>()

        // 获取拖拽文件列表
        val dragFiles = DragUtils.dragFileList

        // 遍历拖拽文件列表，找到对应的视图
        dragFiles?.forEach { bean ->
            val position = itemList.indexOf(bean)
            // indexOf gives -1 for a dragged bean missing from the current list, so that bean is
            // skipped.
            if (position < 0 || position >= itemList.size) {
                return@forEach
            }

            // Only holders currently laid out are found; items scrolled off screen return null and
            // add no view.
            val holder = recyclerView.findViewHolderForAdapterPosition(position)
            if (holder != null) {
                dragViews.add(holder.itemView)
            }
        }

        val needVisibleList =
            dragViews.filter {
                // Views that are not visible are dimmed to 0.3 alpha and dropped from the
                // animation list.
                val isVisible = ViewUtils2.isViewVisible(it)
                if (!isVisible) {
                    it.alpha = 0.3f
                }
                isVisible // 保留可见的视图
            }.toCollection(ArrayList())

        FileLogger.debugWithTag(TAG, "buildAnimationLayout visibleList:${needVisibleList.size}")

        // Falls back to every found view when none is visible, e.g. 3 holders found and 0 visible
        // gives all 3 dimmed views.
        if (needVisibleList.isNotEmpty()) {
            selectedViews.value = needVisibleList
        } else {
            selectedViews.value = dragViews
        }
        // 设置拖拽数据到DefaultDropListener以便动画可以正常工作
        selectedViews.value?.let { animationViews ->
            DefaultDropListener.postDropData(animationViews)
        }
        // 设置布局类型
        layoutType?.let { animationType ->
            DefaultDropListener.layoutType = animationType
        }
    }

    /**
     * 启动新的拖拽和放置操作
     *
     * @param activity 当前Activity
     * @param scanResult 扫描结果
     * @param activityView 当前Activity视图
     * @param itemCount 拖拽项目数量
     */
    private fun startDragAndDrop2(activity: Activity, scanResult: DragScanResult, activityView: View, itemCount: Int) {
        // 获取用于构建拖拽阴影的视图列表
        val animationViews = selectedViews.value ?: return

        // 保存原始view引用
        DragUtils.setDragViewRef(activityView)
        // If no shadow builder can be made, the drag is abandoned and no statistic is reported.
        val shadowBuilder = DragUtils.createDragShadowInfo(activity, scanResult.statusCode, activityView, animationViews) ?: return

        // 存储触摸位置信息
        val touchX = touchEvent?.rawX
        val touchY = touchEvent?.rawY
        // The position is stored only when a touch event was passed in; otherwise any earlier
        // DragUtils.dragPosition stays.
        if (touchX != null && touchY != null) {
            DragUtils.dragPosition = PointF(touchX, touchY)
        }

        // 应用项目数量（含文件夹数量）
        applyItemCount(shadowBuilder, scanResult, activity)

        // 设置拖拽标识符
        val dragTag = if (fragmentId != -1) "drag_from_fragment_$fragmentId" else "drag_from_file_manager"
        // The tag is also the local state of the drag, e.g. fragmentId 5 gives
        // "drag_from_fragment_5" and -1 gives "drag_from_file_manager".
        DragUtils.dragFirstPath = dragTag
        // 不显示阴影
        shadowBuilder.setShowShadow(false)
        // 构建动画视图列表
        selectedViews.value?.let { views ->
            shadowBuilder.buildBitmapList(views)
        }
        FileLogger.warnWithTag(TAG, "onDragScanFinished-> startDragAndDrop $dragTag flag:${View.DRAG_FLAG_GLOBAL or View.DRAG_FLAG_GLOBAL_URI_READ or View.DRAG_FLAG_GLOBAL_URI_WRITE or View.DRAG_FLAG_OPAQUE} start...")
        // 启动拖放
        val startDrag =
            activity.window.decorView.startDragAndDrop(
                scanResult.clipData,
                shadowBuilder,
                dragTag,
                View.DRAG_FLAG_GLOBAL or View.DRAG_FLAG_GLOBAL_URI_READ or View.DRAG_FLAG_GLOBAL_URI_WRITE or View.DRAG_FLAG_OPAQUE // 跨窗口
            )

        // The statistic below is reported whether startDragAndDrop returned true or false.
        FileLogger.warnWithTag(TAG, "onDragScanFinished-> startDragAndDrop result:$startDrag")
        // 上报拖拽到其他应用事件
        StatisticsUtils.reportMapEvent(
            activity,
            "drag_to_other_app",
            mapOf("drag_to_other_app_count" to itemCount.toString())
        )
    }

    /**
     * 应用项目数量（含文件夹数量）
     *
     * @param shaderBuilder 拖拽阴影构建器
     * @param result 扫描结果
     * @param context 上下文
     */
    open fun applyItemCount(shaderBuilder: FileDragShadowBuilder, result: DragScanResult, context: Context) {
        // Folders are counted from the clip description extras, and missing extras count as 0;
        // e.g. itemCount 3 and folder size 2 set a drop count of 5, and a null itemCount counts as
        // 0.
        val folderSize = result.clipData?.description?.extras?.getInt("key_folder_path_size") ?: 0
        shaderBuilder.setDropCount((result.itemCount ?: 0) + folderSize)
    }

    override fun onDragScanFinished(scanResult: DragScanResult?) {
        FileLogger.debugWithTag(TAG, "onDragScanFinished statusCode ${ scanResult?.statusCode}")
        if (scanResult == null) return

        val activity = activityRef.get() ?: return
        // A gone activity cannot host the drag, so the prepared drag files are cleared instead.
        if (activity.isDestroyed || activity.isFinishing) {
            // Activity已销毁或正在结束，清除拖拽文件
            DragUtils.clearDragFiles()
            FileLogger.debugWithTag(TAG, "onDragScanFinished activity INVALID")
            return
        }

        FileLogger.debugWithTag(TAG, "onDragScanFinished  state is ${scanResult.statusCode}")
        // 根据扫描结果处理不同情况
        when (scanResult.statusCode) {
            // Each handled error code shows a toast, clears the drag files and returns; any other
            // code goes on to start the drag.
            1 -> {
                // 处理DRM保护文件错误
                ToastUtils.showShortToast(FileManagerStringIds.string_drm_unable_to_send)
                DragUtils.clearDragFiles()
                return
            }

            3 -> {
                // 处理发送文件错误
                ToastHelper.showToast(activity, FileManagerStringIds.toast_send_file_error)
                DragUtils.clearDragFiles()
                return
            }

            // Unlike the other error cases, this one also tells DefaultDropListener to refresh
            // with false.
            4 -> {
                // 处理超出数量限制文件
                ToastUtils.showShortToastText(
                    activity.resources.getQuantityString(
                        StringResources.drag_send_beyond_count,
                        99,
                        99
                    )
                )
                // 清除拖拽文件数据
                DragUtils.clearDragFiles()
                // 通知DefaultDropListener数据已更新
                DefaultDropListener.notifyRecyclerDataChange(false)
                return
            }
        }

        // 拖拽总数 = 文件数量 + 文件夹数量
        val folderCount = scanResult.clipData?.description?.extras?.getInt("key_folder_path_size") ?: 0
        FileLogger.debugWithTag(TAG, "folderCount $folderCount result.itemCount ${scanResult.itemCount}")
        val totalCount = (scanResult.itemCount ?: 0) + folderCount
        // An empty result shows the send error toast but, unlike the status-code errors, leaves
        // the drag files in place.
        if (totalCount <= 0) {
            FileLogger.debugWithTag(TAG, "onDragScanFinished RESULT INVALID")
            ToastHelper.showToast(activity, FileManagerStringIds.toast_send_file_error)
            return
        }

        val activityView = viewRef.get() ?: return

        // The same RecyclerView is used both to post the work and to look up holders.
        val recyclerView = recyclerViewRef?.get()

        // 确保在UI线程启动拖拽
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // 如果不在主线程，通过RecyclerView投递到主线程
            recyclerViewRef?.get()?.post {
                // buildAnimationLayout must run first because startDragAndDrop2 reads
                // selectedViews.value; off the main thread with no RecyclerView, nothing is posted
                // and no drag starts.
                buildAnimationLayout(items, recyclerView)
                startDragAndDrop2(activity, scanResult, activityView, totalCount)
            }
        } else {
            // 如果在主线程，直接执行
            buildAnimationLayout(items, recyclerView)
            startDragAndDrop2(activity, scanResult, activityView, totalCount)
        }
    }
}
