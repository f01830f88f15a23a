/*
 * ItemTouchHelper callback for dragging side-list entries that sit inside an outer RecyclerView,
 * which keeps scrolling during a drag. onSelectedChanged records the dragged holder, plays its
 * collapse or expand animation and saves the outer list's scroll offset. canDropOver and
 * chooseDropTarget decide where the item may land. onMove passes each swap to onItemMoved and
 * notifies the adapter, and clearView reports the end through onDragFinished. onChildDraw runs on
 * every frame: it adds the outer list's scroll change to the drawn dY and auto-scrolls the outer
 * list near the toolbar or navigation bar.
 */
package com.oplus.filemanager.parentchild.adapter

import android.app.Activity
import android.graphics.Canvas
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.utils.StatusBarUtils
import com.oplus.filemanager.main.adapter.MainCategoryAdapter
import com.oplus.filemanager.main.adapter.MainListItemAdapter
import com.oplus.filemanager.parentchild.viewholder.ClassPanelItemHolder
import com.oplus.filemanager.parentchild.viewholder.SwitchOptionHolder
import com.oplus.filemanager.R.dimen as ToolbarDimens

/**
 * 侧边选项列表的拖动回调，拖动时外层列表依然需要滚动
 */
class EditItemTouchCallback(activity: Activity?, private val mViewHolder: RecyclerView.ViewHolder?) : ItemTouchHelper.Callback() {

    companion object {
        const val TAG = "EditItemTouchCallback"
    }

    /**
     * Called on each move before notifyItemMoved, with the dragged and target holders, so the
     * owner can reorder its data to match.
     */
    var onItemMoved: (source: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder) -> Unit = { _, _ -> }
    /**
     * Run from clearView after the super call has reset the dragged view.
     */
    var onDragFinished: () -> Unit = {}

    /**
     * Falls back to 0 without a holder context, which makes the down-scroll check in onChildDraw
     * pass for nearly any item position.
     */
    private val screenHeight: Int = mViewHolder?.itemView?.context?.resources?.displayMetrics?.heightPixels ?: 0
    private val toolbarHeight = activity?.resources?.getDimensionPixelOffset(ToolbarDimens.toolbar_min_height) ?: 0
    private val statusBarHeight = StatusBarUtils.getStatusBarHeight()

    /**
     * 导航栏高度，向下滚动的判断需要减去该高度
     * */
    private val navigationBarHeight = FileManagerUtils.getNavigationBarHeight(activity)
    /**
     * An item whose window top is above this line triggers upward auto-scroll; for example, a 60
     * px status bar and a 56 px toolbar give 116.
     */
    private val scrollTopBoundary = statusBarHeight + toolbarHeight
    /**
     * Number of item heights moved by each auto-scroll step.
     */
    private val scrollStep = 1
    /**
     * Holder under drag, kept so release can replay its expand animation and so moves and release
     * can vibrate on it.
     */
    private var mActViewHolder: RecyclerView.ViewHolder? = null

    /**
     * Auto-scroll fires at most once per 50 ms, measured from this timestamp.
     */
    private var lastScrollTime: Long = 0
    /**
     * Outer list's vertical scroll offset at the previous frame; it is reset when a drag starts.
     */
    private var lastScrollOffset = 0

    /**
     * 拖动过程中 actionState 由非 ItemTouchHelper.ACTION_STATE_IDLE 变为 ItemTouchHelper.ACTION_STATE_IDLE
     * 1、非 ACTION_STATE_IDLE：记录被拖动的节点，MainListItemAdapter.ViewHolder 需要播放收起动画
     * 2、ACTION_STATE_IDLE：手指松开，之前记录的 MainListItemAdapter.ViewHolder 需要播放展开动画
     * 3、ACTION_STATE_DRAG：记录外层列表当前的滚动偏移
     **/
    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        when (actionState) {
            ItemTouchHelper.ACTION_STATE_IDLE -> (mActViewHolder as? MainListItemAdapter.ViewHolder)?.playExpandAnimator() // #playExpandAnimator拖动并手指抬起松开dragItem节点时，从节点中消失的iconGroup需要显示回来
            else -> {
                // Cleared first so that a holder of another type does not inherit the previous
                // drag's holder.
                mActViewHolder = null
                if (viewHolder is MainListItemAdapter.ViewHolder) {
                    mActViewHolder = viewHolder
                    viewHolder.playCollapseAnimator() // #playCollapseAnimator需要将#llToolbar从节点中移除
                }
                if (viewHolder is SwitchOptionHolder) {
                    mActViewHolder = viewHolder // 用于后续震动反馈
                }
            }
        }

         // Taken at drag start so the first frame only compensates scrolling done during this
         // drag. This is skipped if mViewHolder's view is not a direct child of a RecyclerView.
         if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            val parentRv = mViewHolder?.itemView?.parent as? RecyclerView ?: return
            lastScrollOffset = parentRv.computeVerticalScrollOffset()
        }
    }

    private fun getItemHeight(holder: RecyclerView.ViewHolder?): Int {
        // Returns -1 for a null holder.
        return holder?.itemView?.height ?: -1
    }

    /**
     * Returns the view's top in window coordinates, which makes inner and outer list items
     * comparable; returns -1 for a null holder.
     */
    private fun getItemTopInWindow(holder: RecyclerView.ViewHolder?): Int {
        if (holder == null) {
            return -1
        }
        val location = IntArray(2)
        holder.itemView.getLocationInWindow(location) // 获取条目相对于窗口的左上角位置
        return location[1]
    }

    /**
     * 判断是否为固定item
     */
    private fun isPinnedItem(viewHolder: RecyclerView.ViewHolder?): Boolean {
        // Any holder type other than these two gives false.
        return (viewHolder as? MainListItemAdapter.ViewHolder)?.isDraggable() == true
                || (viewHolder as? MainCategoryAdapter.ViewHolder)?.isTouchDisabled() == true
    }

    /**
     * SwitchOptionHolder 和 ClassPanelItemHolder 总是可以作为放置目标
     */
    override fun canDropOver(
        recyclerView: RecyclerView,
        current: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        if (target is SwitchOptionHolder) {
            return true
        } else if (target is ClassPanelItemHolder) {
            return true
        }
        // Other holders can be drop targets only when isPinnedItem holds for them.
        return isPinnedItem(target)
    }

    /**
     * Checks each candidate against the drag direction relative to the selected view's laid-out
     * position. The shared displacement keeps the candidate with the largest absolute offset.
     * Horizontal and vertical tests may both apply in one pass. Returns null when nothing
     * qualifies, so the item stays where it is.
     */
    override fun chooseDropTarget(
        selected: RecyclerView.ViewHolder,
        dropTargets: MutableList<RecyclerView.ViewHolder>,
        curX: Int,
        curY: Int,
    ): RecyclerView.ViewHolder? {
        var target: RecyclerView.ViewHolder? = null

        //dragItem节点的 right bottom
        val right = curX + selected.itemView.width
        val bottom = curY + selected.itemView.height
        //dragItem节点相对原位置的偏移
        val dx = curX - selected.itemView.left
        val dy = curY - selected.itemView.top

        // Starts at -1 so the first qualifying candidate is taken even at zero offset.
        var displacement = -1
        for (i in dropTargets.indices) {
            val elm = dropTargets[i]
            // Moving right: the candidate's right edge lies past the original right edge but
            // before the dragged right edge, so the item has already moved past it.
            if (dx > 0) {
                val offsetX = elm.itemView.right - right // 目标item的right距离drag右侧的offsetX
                if (offsetX < 0 && elm.itemView.right > selected.itemView.right) {
                    val curDisplacement = Math.abs(offsetX)
                    if (curDisplacement > displacement) {
                        displacement = curDisplacement
                        target = elm
                    }
                }
            }
            // Moving left: the candidate's left edge lies before the original left edge but after
            // the dragged left edge.
            if (dx < 0) {
                val offsetX = elm.itemView.left - curX // 目标item的left距离drag左侧的offsetX
                if (offsetX > 0 && elm.itemView.left < selected.itemView.left) {
                    val curDisplacement = Math.abs(offsetX)
                    if (curDisplacement > displacement) {
                        displacement = curDisplacement
                        target = elm
                    }
                }
            }
            // Moving up: both checks reduce to the dragged top being above the candidate's
            // vertical midpoint.
            if (dy < 0) {
                val offsetY = curY - elm.itemView.top // 目标item的top距离drag顶部的offsetY
                if (offsetY < elm.itemView.height / 2 && elm.itemView.bottom - curY > elm.itemView.height / 2) {
                    val curDisplacement = Math.abs(offsetY)
                    if (curDisplacement > displacement) {
                        displacement = curDisplacement
                        target = elm
                    }
                }
            }
            // Moving down: the dragged bottom must pass the candidate's midpoint. For a candidate
            // with top 300 and height 100, a dragged bottom of 370 gives offsetY 30 < 50 and 70 >
            // 50, so it qualifies; a bottom of 350 does not.
            if (dy > 0) {
                val offsetY = elm.itemView.bottom - bottom // 目标item的bottom距离drag底部的offsetY
                if (offsetY < elm.itemView.height / 2 && bottom - elm.itemView.top > elm.itemView.height / 2) {
                    val curDisplacement = Math.abs(offsetY)
                    if (curDisplacement > displacement) {
                        displacement = curDisplacement
                        target = elm
                    }
                }
            }
        }
        return target
    }

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        // Positions are read before onItemMoved, which may reorder the data. Returning true tells
        // ItemTouchHelper that the move happened.
        val fromPos = viewHolder.adapterPosition
        val toPos = target.adapterPosition
        onItemMoved(viewHolder, target) // 回调占位移动
        recyclerView.adapter?.notifyItemMoved(fromPos, toPos)
        // Vibrates only when a holder was recorded in onSelectedChanged.
        mActViewHolder?.itemView?.performHapticFeedback(302, 0) // Vibrate部分
        return true
    }

    /**
     * Swipe flags are 0 in getMovementFlags, so this is never needed.
     */
    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {

    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        onDragFinished()
        mActViewHolder?.itemView?.performHapticFeedback(302, 0) // Vibrate部分
    }

    /**
     * Drags start only when code calls startDrag on the ItemTouchHelper.
     */
    override fun isLongPressDragEnabled(): Boolean = false

    override fun getMovementFlags(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder
    ): Int {
        // MainCategoryAdapter holders move in all four directions; every other holder moves only
        // vertically.
        val dragFlags = when (viewHolder) {
            is MainCategoryAdapter.ViewHolder -> ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
            is SwitchOptionHolder, is ClassPanelItemHolder -> ItemTouchHelper.UP or ItemTouchHelper.DOWN
            else -> ItemTouchHelper.UP or ItemTouchHelper.DOWN
        }
        // Swipe flags are 0, so swiping is off.
        return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, 0)
    }


    override fun onChildDraw(
        c: Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean
    ) {
        // Without an outer RecyclerView there is nothing to compensate, so the item is drawn
        // normally.
        val parentRv = recyclerView.parent as? RecyclerView // 需要拿到当前列表外层的那个RecyclerView
        if (parentRv == null) {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
            return
        }

        // 计算外层列表上一次和当前的滚动偏移之差，补偿到拖动item的offsetY上
        val curOffsetY = parentRv.computeVerticalScrollOffset()
        // Example: the offset was 400 on the last frame and is now 440. Adding 40 to dY keeps the
        // drawn item in place while the inner list moves 40 px with the outer scroll.
        val diffOffsetY = curOffsetY - lastScrollOffset
        lastScrollOffset = curOffsetY
        val excessOffsetY = diffOffsetY
        val offsetY = dY + excessOffsetY

        if (isCurrentlyActive) {
            // check drag item is within the scrollable area
            // 判断拖动的item是否在可滚动的区域内
            val curTop = getItemTopInWindow(viewHolder)
            val curItemHeight = getItemHeight(viewHolder)
            val targetTop = getItemTopInWindow(mViewHolder)
            val targetItemHeight = getItemHeight(mViewHolder)
            // No scroll when the item's top leaves the inner list's window span, whose lower limit
            // leaves room for the item's own height. Otherwise, scroll up one item height when the
            // top is above scrollTopBoundary, unless the item sits exactly at a visible list top.
            // Scroll down when the item's bottom passes the navigation bar.
            if (curTop < targetTop || curTop > targetTop + targetItemHeight - curItemHeight) {
                FileLogger.debugWithTag(TAG, "Drag out of the list")
            } else if (!(targetTop > 0 && targetTop >= curTop)
                && (curTop < scrollTopBoundary)
                && System.currentTimeMillis() - lastScrollTime > 50) {
                // up scroll
                parentRv.smoothScrollBy(0, -curItemHeight * scrollStep)
                lastScrollTime = System.currentTimeMillis()
            } else if ((curTop + curItemHeight) > (screenHeight - navigationBarHeight)
                && System.currentTimeMillis() - lastScrollTime > 50) {
                // down scroll
                parentRv.smoothScrollBy(0, curItemHeight * scrollStep)
                lastScrollTime = System.currentTimeMillis()
            } else {
                FileLogger.debugWithTag(TAG, "There is no need to roll the parent recyclerview")
            }
        }
        // Draws with the compensated offset, including during the release animation when
        // isCurrentlyActive is false.
        super.onChildDraw(c, recyclerView, viewHolder, dX, offsetY, actionState, isCurrentlyActive)
    }
}
