/*
 * Installs the touch listeners that turn a click into 1 or 0 depending on where it landed, for
 * list and grid items and for standalone file views. Each public entry posts its work so sizes and
 * screen positions are read after layout. It then builds a listener from them and sets it as both
 * the touch and the click listener of one view. touchX and touchY are shared last-touch
 * coordinates: every listener writes them in onTouch and reads them in onClick, so they hold
 * whichever view was touched most recently.
 */
package touch

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseFileBean
import app.loader.ExposureInfo
import app.loader.OnFileActionListener
import com.velvatra.common.viewholder.FileBrowserGridViewHolder
import com.velvatra.common.viewholder.FileBrowserListViewHolder
import com.velvatra.common.viewholder.FileBrowserLargeListVH
import com.velvatra.common.viewholder.FileGridViewHolder
import com.velvatra.common.viewholder.GridItemViewHolder
import com.velvatra.common.viewholder.NormalListViewHolder

/**
 * 触摸位置辅助类：为列表项或视图附加触摸监听器，记录最近一次触摸坐标，
 * 点击时根据触摸位置是否落在目标区域内回调 1 或 0。
 */
object TouchHelper {
    /**
     * Relative to the touched view, as MotionEvent.x is; a missing event stores 0.
     */
    var touchX = 0f
    var touchY = 0f

    // ======== 公开函数 ========

    /** 根据 ViewHolder 类型附加对应的触摸监听器 */
    fun attachTouchListener(holder: RecyclerView.ViewHolder, listener: ExposureInfo) {
        // Posting waits until the item is laid out, so its width and location are no longer 0.
        holder.itemView.post {
            attachTouchForHolder(holder, listener)
        }
    }

    /** 为 ViewHolder 附加左右区域阈值监听器 */
    fun attachRangeTouchListener(
        holder: RecyclerView.ViewHolder,
        titleArray: IntArray,
        itemViewArray: IntArray,
        childWidth: Int?,
        listener: ExposureInfo
    ) {
        // The arrays are used as given; only the listener creation is deferred.
        holder.itemView.post {
            attachRangeTouch(titleArray, itemViewArray, childWidth, holder, listener)
        }
    }

    /** 非 ViewHolder 场景，上下区域阈值监听器 */
    fun attachViewTouch(
        targetView: View?,
        file: BaseFileBean,
        listener: OnFileActionListener?,
        parentView: View?
    ) {
        // Posts on parentView when present, else on targetView; with both null nothing is
        // attached.
        val anchor = parentView ?: targetView ?: return
        anchor.post {
            attachBoundsTouch(parentView, targetView, listener, file)
        }
    }

    /** 非 ViewHolder 场景，左右区域阈值监听器 */
    fun attachViewBoundsListener(
        outerView: View?,
        file: BaseFileBean,
        listener: OnFileActionListener?,
        targetView: View?
    ) {
        // The anchor order is reversed here: targetView first, then outerView.
        val anchor = targetView ?: outerView ?: return
        anchor.post {
            attachViewBoundsTouch(outerView, targetView, listener, file)
        }
    }

    // ======== 内部分发 ========

    private fun attachTouchForHolder(holder: RecyclerView.ViewHolder, exposureInfo: ExposureInfo) {
        // Holder types not listed here get no listener.
        when (holder) {
            is NormalListViewHolder -> {
                // A second post waits for the title view itself before it is measured.
                holder.titleView.post {
                    attachTouchForTextHolder(holder, exposureInfo)
                }
            }
            is FileBrowserLargeListVH -> {
                // Same deferred measurement, for the large list title.
                holder.titleTv.post {
                    attachTouchForLargeListHolder(holder, exposureInfo)
                }
            }
            is GridItemViewHolder -> {
                // Half the item size, e.g. 300x400 gives 150 and 200, so RegionTouchListener
                // splits the item at its middle.
                val height = holder.itemView.height / 2
                val width = holder.itemView.width / 2
                val listener = RegionTouchListener(width, height) { clickAction ->
                    exposureInfo.onItemClick(holder.itemView, holder.layoutPosition, clickAction)
                }
                holder.itemView.setOnTouchListener(listener)
                holder.itemView.setOnClickListener(listener)
            }
            is FileGridViewHolder -> {
                val height = holder.itemView.height / 2
                val width = holder.itemView.width / 2
                val listener = RegionTouchListener(width, height) { clickAction ->
                    exposureInfo.onItemClick(holder.itemView, holder.layoutPosition, clickAction)
                }
                holder.itemView.setOnTouchListener(listener)
                holder.itemView.setOnClickListener(listener)
            }
            is FileBrowserGridViewHolder -> {
                holder.titleView.post {
                    attachTouchForIconHolder(holder, exposureInfo)
                }
            }
            is FileBrowserListViewHolder -> {
                // This list holder gets the horizontal range test built by
                // attachTouchForGridHolder.
                holder.getTitleView().post {
                    attachTouchForGridHolder(holder, exposureInfo)
                }
            }
        }
    }

    private fun attachTouchForTextHolder(
        viewHolder: RecyclerView.ViewHolder,
        exposureInfo: ExposureInfo
    ) {
        val titleLocation = IntArray(2)
        (viewHolder as NormalListViewHolder).titleView.getLocationOnScreen(titleLocation)
        val nameLocation = IntArray(2)
        viewHolder.itemView.getLocationOnScreen(nameLocation)
        // Passing the screen positions of title and item lets the listener use their difference as
        // the title's offset within the item.
        val listener = ItemRangeTouchListener(titleLocation, nameLocation,
            viewHolder.titleView.width) { clickAction ->
            exposureInfo.onItemClick(viewHolder.itemView, viewHolder.layoutPosition, clickAction)
        }
        // Setting both listeners replaces any the item had; the touch listener must record the
        // position before the click listener reads it.
        viewHolder.itemView.setOnTouchListener(listener)
        viewHolder.itemView.setOnClickListener(listener)
    }

    private fun attachTouchForLargeListHolder(
        viewHolder: RecyclerView.ViewHolder,
        exposureInfo: ExposureInfo
    ) {
        val titleLocation = IntArray(2)
        (viewHolder as FileBrowserLargeListVH).titleTv.getLocationOnScreen(titleLocation)
        val nameLocation = IntArray(2)
        viewHolder.itemView.getLocationOnScreen(nameLocation)
        val listener = ItemRangeTouchListener(titleLocation, nameLocation,
            viewHolder.titleTv.width) { clickAction ->
            exposureInfo.onItemClick(viewHolder.itemView, viewHolder.layoutPosition, clickAction)
        }
        viewHolder.itemView.setOnTouchListener(listener)
        viewHolder.itemView.setOnClickListener(listener)
    }

    private fun attachTouchForIconHolder(
        viewHolder: RecyclerView.ViewHolder,
        exposureInfo: ExposureInfo
    ) {
        val titleLocation = IntArray(2)
        (viewHolder as FileBrowserGridViewHolder).titleView.getLocationOnScreen(titleLocation)
        val nameLocation = IntArray(2)
        viewHolder.itemView.getLocationOnScreen(nameLocation)
        // Title top minus item top, e.g. 640 - 600 = 40, so touches in the top 40 px of the item
        // report 1.
        val height = titleLocation[1] - nameLocation[1]
        val listener = YThresholdTouchListener(height) { clickAction ->
            exposureInfo.onItemClick(viewHolder.itemView, viewHolder.layoutPosition, clickAction)
        }
        viewHolder.itemView.setOnTouchListener(listener)
        viewHolder.itemView.setOnClickListener(listener)
    }

    private fun attachTouchForGridHolder(
        viewHolder: RecyclerView.ViewHolder,
        exposureInfo: ExposureInfo
    ) {
        val titleLocation = IntArray(2)
        (viewHolder as FileBrowserListViewHolder).getTitleView().getLocationOnScreen(titleLocation)
        val nameLocation = IntArray(2)
        viewHolder.itemView.getLocationOnScreen(nameLocation)
        val listener = ItemRangeTouchListener(titleLocation, nameLocation,
            viewHolder.getTitleView().width) { clickAction ->
            exposureInfo.onItemClick(viewHolder.itemView, viewHolder.layoutPosition, clickAction)
        }
        viewHolder.itemView.setOnTouchListener(listener)
        viewHolder.itemView.setOnClickListener(listener)
    }

    private fun attachRangeTouch(
        childLocation: IntArray,
        parentLocation: IntArray,
        childWidth: Int?,
        viewHolder: RecyclerView.ViewHolder,
        exposureInfo: ExposureInfo
    ) {
        // childLocation is the title position and parentLocation the item position that the
        // listener subtracts.
        val listener = ItemRangeTouchListener(childLocation, parentLocation, childWidth) { clickAction ->
            exposureInfo.onItemClick(viewHolder.itemView, viewHolder.layoutPosition, clickAction)
        }
        viewHolder.itemView.setOnTouchListener(listener)
        viewHolder.itemView.setOnClickListener(listener)
    }

    private fun attachBoundsTouch(
        parentSpaceView: View?,
        childSpaceView: View?,
        listener: OnFileActionListener?,
        targetFile: BaseFileBean
    ) {
        val titleLocation = IntArray(2)
        // Without parentSpaceView both locations come from childSpaceView, so height becomes 0.
        if (parentSpaceView != null) {
            parentSpaceView.getLocationOnScreen(titleLocation)
        } else if (childSpaceView != null) {
            childSpaceView.getLocationOnScreen(titleLocation)
        }
        val nameLocation = IntArray(2)
        childSpaceView?.getLocationOnScreen(nameLocation)
        // A parent top of 500 and a child top of 420 give 80, so clicks in the child's top 80 px
        // report 1.
        val height = titleLocation[1] - nameLocation[1]
        val thresholdListener = ThresholdTouchListener(height) { clickAction, event ->
            listener?.onFileAction(childSpaceView, targetFile, event, clickAction)
        }
        // The listeners go on childSpaceView, and the callback also passes it as the clicked view.
        childSpaceView?.setOnTouchListener(thresholdListener)
        childSpaceView?.setOnClickListener(thresholdListener)
    }

    private fun attachViewBoundsTouch(
        outerView: View?,
        targetView: View?,
        listener: OnFileActionListener?,
        targetFile: BaseFileBean
    ) {
        // outerView is the bounds view and targetView supplies the edge; the listener reads both
        // positions again on each click.
        val boundsListener = BoundsTouchListener(outerView, targetView) { clickAction, event ->
            listener?.onFileAction(outerView, targetFile, event, clickAction)
        }
        // Nothing is attached when outerView is null, even though the post may have run on
        // targetView.
        outerView?.setOnTouchListener(boundsListener)
        outerView?.setOnClickListener(boundsListener)
    }
}
