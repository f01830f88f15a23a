/*
 * Holds process-wide drag-and-drop state for file items and provides helpers that build the pieces
 * of a drag: clip data, a copy of the dragged files, shadow size, a shadow bitmap and MIME types.
 * Callers record state through the setters (setDragFileList, createDragShadowInfo, setDragViewRef,
 * setDragOutside). Later calls read that state: updateDragBadge needs dragInfo, and onDragEnded
 * consumes the outside flag. resetDragState clears the per-drag fields between drags. Since the
 * object is a singleton, every screen shares these fields, so one drag's reset also wipes any
 * state another caller stored.
 */
package com.velvatra.common.dragselection

import android.app.Activity
import android.content.ClipData
import android.content.ClipDescription
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PixelFormat
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.net.Uri
import android.os.Bundle
import android.view.DragEvent
import android.view.View
import android.view.ViewGroup
import app.base.BaseFileBean
import com.garberex.appcompat.checkbox.COUICheckBox
import com.velvatra.common.DimenResources
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.IdResources
import com.velvatra.common.helper.FileTypeHelper
import com.velvatra.common.utils.AndroidVersion
import com.velvatra.common.utils.DisplayUtils
import com.velvatra.common.utils.Logger2
import com.velvatra.common.utils.ToastUtils
import com.velvatra.common.utils.WindowUtils
import com.velvatra.common.view.GridThumbView
import com.oplus.dropdrag.SelectionTracker
import com.oplus.view.OplusView
import java.lang.ref.WeakReference

/**
 * Singleton whose fields outlive any single view or activity, so they must be cleared through
 * resetDragState or the clear methods once a drag ends.
 */
object DragUtils {
    @JvmStatic
    var dragFileList: ArrayList<BaseFileBean>? = null
        private set
    @JvmStatic
    var dragInfo: FileDragShadowBuilder? = null
        private set
    @JvmStatic
    var dragViewRef: WeakReference<View>? = null
        private set

    /**
     * One Intent is reused for every broadcast, and each sendBadgeStatus call overwrites its
     * badge_status extra.
     */
    private val badgeIntent: Intent = Intent("com.oplus.view.DRAGBADGE")

    /**
     * Set by setDragOutside and read and cleared by onDragEnded, so the failure toast is shown at
     * most once per outside drag.
     */
    private var dragOutside = false

    var dragFirstPath: String? = null

    var dragMimeType: String? = null

    var isDragInProgress = false

    /**
     * -1 is the value resetBadgeStatus restores.
     */
    var badgeStatus: Int = -1

    var isDragFromExternal: Boolean = false

    var isDragEnabled: Boolean = true
    var isDropEnabled: Boolean = true

    var dragPosition: PointF? = null

    @JvmStatic
    fun setEmptyDragShadow(activity: Activity) {
        val emptyDragShadowBuilder: View.DragShadowBuilder =
            object : View.DragShadowBuilder() {
                override fun onDrawShadow(canvas: Canvas) {
                    // Override method to prevent drawing
                }
            }
        // Replaces the shadow of the drag already in progress on the window with one that draws
        // nothing, hiding it without cancelling the drag.
        activity.window.decorView.updateDragShadow(emptyDragShadowBuilder)
    }

    @JvmStatic
    fun resetDragState() {
        // dragMimeType, isDragEnabled and isDropEnabled are not touched here and keep their values
        // across resets.
        clearDragInfo()
        clearDragFiles()
        dragFirstPath = null
        isDragInProgress = false
        isDragFromExternal = false
        dragPosition = null
        resetBadgeStatus()
    }

    @JvmStatic
    fun resetBadgeStatus() {
        badgeStatus = -1
    }

    @JvmStatic
    fun sendBadgeStatus(status: Int, context: Context) {
        // The shared intent keeps only the latest status, because putExtra replaces the earlier
        // value under the same key.
        badgeIntent.putExtra("badge_status", status)
        badgeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.sendBroadcast(badgeIntent)
    }

    @JvmStatic
    fun updateDragBadge(status: Int, view: View) {
        if (!AndroidVersion.isAtLeastOs16()) return
        val mDragInfo = dragInfo ?: return
        val positions = mDragInfo.getPositions() ?: return

        // Both entries are read below as the two position arguments, so fewer than two would throw
        // on index access.
        if (positions.size < 2) return // 确保至少有两个元素

        val count = mDragInfo.getDropCount()
        var countString = count.toString()
        var statusTmp = status
        // With a single item the badge shows no number, and status 0 is mapped to -1; for example
        // count 1 and status 0 sends "" and -1, while count 3 and status 0 sends "3" and 0.
        if (count == 1) {
            statusTmp =
                if (statusTmp == 0) -1 else statusTmp
            countString = ""
        }
        val badgeBundle: Bundle =
            Bundle().apply {
                putBoolean(
                    "badge_skip_anima",
                    false
                )
            }
        OplusView(view).updateDragShadowBadge(
            mDragInfo,
            positions[0],
            positions[1],
            countString,
            statusTmp,
            badgeBundle
        )
    }

    @JvmStatic
    fun onDragEnded(e: DragEvent, activity: Activity): Boolean {
        Logger2.d("DragUtils", "actionDragEnded dragOutSide:$dragOutside")
        // The toast appears only when the drag was flagged as leaving the app and the system
        // reports the drop as not handled; the method returns true in every case.
        if (dragOutside) {
            dragOutside = false
            val r = e.result
            Logger2.d("DragUtils", "actionDragEnded r:$r, ")
            if (!r) {
                ToastUtils.showShortToast(FileManagerStringIds.drag_unable_share_to_app)
            }
        }
        return true
    }


    @JvmStatic
    fun clearDragOutside(): Boolean {
        dragOutside = false
        return true
    }

    @JvmStatic
    fun setDragOutside(): Boolean {
        dragOutside = true
        return true
    }


    // 封装计算缩放值的函数
    @JvmStatic
    fun scaleWidthToHeight(originalWidth: Int, originalHeight: Int, targetHeight: Int): Pair<Int, Int> {
        // The first argument is the side being fitted to targetHeight: calculateShadowSize passes
        // (height, width, max). With height 600, width 300 and max 400, scale is 400/600 and the
        // result is (200, 400), which keeps the aspect ratio.
        val scale = targetHeight.toDouble() / originalWidth
        val scaledWidth = (originalHeight * scale).toInt()
        return Pair(scaledWidth, targetHeight)
    }

    // 封装计算缩放值的函数
    @JvmStatic
    fun scaleHeightToWidth(originalWidth: Int, originalHeight: Int, targetWidth: Int): Pair<Int, Int> {
        // calculateShadowSize passes (height, width, max), so scale is max divided by width; for
        // example height 400, width 800 and max 400 gives scale 0.5 and the result (400, 200).
        val scale = targetWidth.toDouble() / originalHeight
        val scaledHeight = (originalWidth * scale).toInt()
        return Pair(targetWidth, scaledHeight)
    }

    @JvmStatic
    fun buildClipData(description: ClipDescription, clipItems: ArrayList<ClipData.Item>): ClipData {
        if (clipItems.isEmpty()) {
            // ClipData's constructor needs a first item, so an empty list still yields a ClipData
            // holding one item built from an empty URI.
            return ClipData(description, ClipData.Item(Uri.parse("")))
        } else {
            val clipData = ClipData(description, clipItems[0])
            // The first item went into the constructor, so the loop adds the rest in their
            // original order.
            for (clipItem in clipItems.subList(1, clipItems.size)) {
                clipData.addItem(clipItem)
            }
            return clipData
        }
    }

    @JvmStatic
    fun setDragFileList(fileBeans: ArrayList<BaseFileBean>) {
        val dragList = ArrayList<BaseFileBean>()
        dragList.addAll(fileBeans)
        dragFileList = dragList
    }


    @JvmStatic
    fun createDragShadowInfo(
        context: Context,
        layoutType: Int,
        view: View,
        viewList: java.util.ArrayList<*>
    ): FileDragShadowBuilder? {
        // 强制测量视图
        view.measure(
            View.MeasureSpec.makeMeasureSpec(view.width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(view.height, View.MeasureSpec.EXACTLY)
        )
        dragInfo = FileDragShadowBuilder(
            context,
            layoutType,
            view.width,
            view.height
        )
        System.out.println("Measured width: ${view.measuredWidth}, Measured height: ${view.measuredHeight}")
        return dragInfo
    }

    @JvmStatic
    fun setDragViewRef(view: View) {
        dragViewRef = WeakReference(view)
    }

    /**
     * 清理拖拽状态
     */
    @JvmStatic
    fun clearDragFiles() {
        isDragInProgress = false
        dragFileList = null
    }

    @JvmStatic
    fun clearDragInfo() {
        dragInfo = null
        dragViewRef = null
    }

    @JvmStatic
    fun drawableToBitmap(drawable: Drawable): Bitmap? {
        // 创建一个 Bitmap 并绘制 Drawable
        val width = drawable.intrinsicWidth
        val height = drawable.intrinsicHeight
        // Drawables with no intrinsic size, such as a plain ColorDrawable which reports -1, cannot
        // size a bitmap, so no bitmap is made.
        if (width <= 0 || height <= 0) {
            // 返回空
            return null
        }
        // Opaque drawables need no alpha, so RGB_565 uses 2 bytes per pixel instead of the 4 that
        // ARGB_8888 uses.
        val bitmapConfig =
            if (drawable.opacity != PixelFormat.OPAQUE) Bitmap.Config.ARGB_8888 else Bitmap.Config.RGB_565
        val bitmap = Bitmap.createBitmap(width, height, bitmapConfig)
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight())
        drawable.draw(canvas)
        return bitmap
    }

    /**
     * 计算拖拽影子尺寸
     * @param layoutType 展示类型
     * @param listSize  选中文件数量
     * @param maxWidth 最大宽度
     * @param maxHeight 最大高度
     * @param context  上下文
     * @return 拖拽影子尺寸
     */
    @JvmStatic
    fun calculateShadowSize(
        layoutType: Int,
        listSize: Int,
        maxWidth: Int,
        maxHeight: Int,
        context: Context
    ): Pair<Int, Int> {
        // 默认值
        val height = (maxHeight * 1.05f).toInt()
        var width = (maxWidth * 1.05f).toInt()
        // 宽度与屏幕等宽时不放大
        if (layoutType != 7) {
            val screenWidth = DisplayUtils.getScreenSize(context as? Activity).x
            // Outside layoutType 7, a width equal to the screen width is not enlarged, so a
            // full-width item stays exactly screen-wide.
            width = if (maxWidth == screenWidth) {
                screenWidth
            } else {
                width
            }
        }
        // The cap comes from a dimension resource and is larger on tablet layouts, except for
        // layoutType 7, which always uses the small-screen value.
        val maxValueMax = if (WindowUtils.isTabletLayout(context) && layoutType != 7) {
            context.resources.getDimensionPixelOffset(DimenResources.drag_shadow_item_layout_middle_large_screen_height_max)
        } else {
            context.resources.getDimensionPixelOffset(DimenResources.drag_shadow_item_layout_small_screen_height_max)
        }
        // 处理单个项目的特殊情况
        if (listSize == 1 && layoutType != 7) {
            return if (height > maxValueMax) {
                // 高度大于最大值
                scaleWidthToHeight(height, width, maxValueMax)
            } else {
                Pair(width, height)
            }
        }

        // 处理需要缩放的情况
        if (height > maxValueMax && width > maxValueMax) {
            // When both sides exceed the cap, the longer side is fitted to it and the other side
            // is scaled by the same factor.
            return if (height > width) {
                scaleWidthToHeight(height, width, maxValueMax)
            } else {
                scaleHeightToWidth(height, width, maxValueMax)
            }
        } else if (width > maxValueMax) {
            return scaleHeightToWidth(height, width, maxValueMax)
        } else if (height > maxValueMax) {
            return scaleWidthToHeight(height, width, maxValueMax)
        }
        return Pair(width, height)
    }

    /**
     * 捕获视图截图
     * @param view 父视图
     * @param rootView 原始视图
     * @param layoutType 布局类型
     * @param restoreList 恢复列表
     * @return 捕获的Bitmap
     */
    @JvmStatic
    fun captureViewBitmap(
        view: ViewGroup,
        rootView: View,
        layoutType: SelectionTracker.LAYOUT_TYPE?,
        restoreList: java.util.ArrayList<View>? = null
    ): Bitmap? {
        // One list is shared by the whole recursion, so views hidden in nested groups are all
        // restored once by the top-level call.
        val restoreViews = restoreList ?: java.util.ArrayList()
        // 隐藏特定的子视图
        for (i in 0 until view.childCount) {
            val child = view.getChildAt(i)
            Logger2.d("DragUtils", "view is child $child")
            when (child) {
                is ViewGroup -> captureViewBitmap(child, rootView, layoutType, restoreViews)

                else -> {
                    if (child is GridThumbView) {
                        child.setDrawableVisible(0)
                        restoreViews.add(child)
                    }
                    if (child is COUICheckBox || child.id == IdResources.divider_line) {
                        // Only views that were visible are recorded, so views that were already
                        // hidden stay hidden after restoring.
                        if (child.visibility == View.VISIBLE) {
                            restoreViews.add(child)
                        }
                        child.visibility = View.GONE
                    }
                }
            }
        }

        // 处理背景
        if (view == rootView) {
            // In LIST mode this removes the background before drawing, so the captured bitmap has
            // a transparent background.
            val background = extractBackground(view, layoutType)

            // 生成截图
            val bitmap = Bitmap.createBitmap(
                view.width,
                view.height,
                Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bitmap)
            view.draw(canvas)

            // 恢复视图状态
            restoreViews.forEach {
                if (it is GridThumbView) {
                    it.setDrawableVisible(1)
                } else {
                    it.visibility = View.VISIBLE
                }
            }
            background?.let {
                if (it is StateListDrawable) {
                    // Clearing the state set drops any pressed or selected look before the
                    // background goes back on the view.
                    it.state = emptySet<Int>().toIntArray()
                }
                view.setBackgroundDrawable(it)
            }

            return bitmap
        }
        // Reached only by recursive calls, where view is a nested group rather than rootView.
        return null
    }

    @JvmStatic
    fun extractBackground(viewGroup: ViewGroup, layoutType: SelectionTracker.LAYOUT_TYPE?): Drawable? {
        // 处理背景
        val mBackGround: Drawable? = viewGroup.background ?: return null

        // 定义变量存储处理后的背景
        var modifiedBackground: Drawable? = null

        // 列表模式特殊处理
        if (layoutType == SelectionTracker.LAYOUT_TYPE.LIST) {
            modifiedBackground = viewGroup.background
            viewGroup.setBackgroundColor(Color.TRANSPARENT)
        }
        return modifiedBackground
    }

    /**
     * 获取仅供FileScanner中使用
     *
     * @param file   文件
     * @param mimeTypeList 收集文件的mimetype
     * @return mimetype
     */
    fun addFileMimeType(
        file: BaseFileBean,
        mimeTypeList: java.util.ArrayList<String>
    ): String? {
        var mimeType = FileTypeHelper.getMimeTypeByPath(file.path)

        if (mimeType == null || mimeType.isEmpty()) {
            mimeType = "application/*"
        }

        mimeTypeList.add(mimeType)
        return mimeType
    }


    fun getMimeTypeForType(type: Int): String {
        return FileTypeHelper.getMimeTypeByType(type) ?: "application/*"
    }

}
