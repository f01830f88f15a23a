/*
 * Runs one drag-and-drop session inside an Activity's window. handleDragEvent routes each
 * DragEvent by action to startDrag, updateDropAction, onDropFinished and onDragEndedInternal. When
 * UIConfigMonitor.isOSEqualAndAbove120() holds, startDrag only refreshes the system drag shadow
 * and badge. Otherwise it attaches a SelectDragItemViewParent overlay to the decor view that lays
 * out and moves the dragged item views. A DropHandleHelper tracks the current item or page drop
 * target, and its enter and exit callbacks style the hovered view. State such as dropEnabled,
 * pendingDrop, cornerMarkState and the overlay persists between events, alongside static state in
 * DragUtils and DefaultDropListener.
 */
package ui.drag

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.view.DragEvent
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.animation.CategoryHelper
import app.dragdrop.DropHandleHelper
import app.loader.ActionListener
import com.oplus.filemanager.R.color as ColorRes2
import com.garberex.appcompat.cardlist.COUICardListSelectedItemLayout
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.dragselection.DefaultDropListener
import com.velvatra.common.dragselection.DragUtils
import com.velvatra.common.dragselection.DropTag
import com.velvatra.common.dragselection.MacDragUtil
import com.velvatra.common.dragselection.action.DropDispatchAction
import com.velvatra.common.dragselection.action.DropFolderAction
import com.velvatra.common.helper.uiconfig.UIConfigMonitor
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.ToastUtils
import com.velvatra.common.utils.ViewUtils2
import com.velvatra.common.view.SelectDragItemViewParent
import com.velvatra.common.view.SelectItemLayout
import com.velvatra.common.view.SmoothRoundedCornersConstraintLayout
import com.oplus.filemanager.parentchild.view.SideNavigationItemContainer
import com.oplus.filemanager.parentchild.view.SideNavigationStorageContainer
import darkmode.DarkModeChecker
import drawable.ToolbarMenuDrawable

/**
 * handleItemDrop, handleFragmentDrop and the location branch cast context to Activity, so
 * dispatching drops requires an Activity context.
 */
internal class ItemDragDropHelper(
    val context: Context
) {

    companion object {
        private const val TAG = "ItemDragDropHelper"
    }

    /**
     * Resolves which tagged view lies under the pointer; its itemDropTag takes precedence over
     * fragmentDropTag in updateDropAction.
     */
    private val dropTagManager = DropHandleHelper()
    /**
     * Set on each ACTION_DRAG_STARTED, while dragCount grows by one per started drag and is not
     * reset here.
     */
    var dragEvent: DragEvent? = null
    var dragCount: Int = 0
    /**
     * Non-null only between the overlay branch of startDrag and removeDragParent; onDropFinished
     * uses its nullness to choose between animating the overlay and replaying the drag.
     */
    private var dragParentView: SelectDragItemViewParent? = null
    /**
     * Badge value computed during location updates, starting at -1; it is sent through DragUtils
     * only when it differs from DragUtils.badgeStatus.
     */
    private var cornerMarkState = -1
    /**
     * Set when onDropFinished replays the drag with an overlay; while true, onDragEndedInternal
     * skips onDragStateChanged, then clears it.
     */
    var pendingDrop = false
    /**
     * Returned by handleDragEvent; reset to true on each drag start and after a replay, and set
     * false by rejected drops or by a failed handleDrop result.
     */
    var dropEnabled = true

    /**
     * Compared with the hovered tag's categoryType to decide folder highlighting; the default -1
     * matches only a -1 position.
     */
    var countProvider: () -> Int = { -1 }
    /**
     * When false, items always stay fully opaque and exits restore the folder highlight; when
     * true, unhovered unrestricted items dim.
     */
    var modeSupplier: () -> Boolean = { false }
    var onDragStarted: (DragEvent) -> Unit = { }
    var onDragEnded: (DragEvent) -> Unit = { }

    init {
        // Item targets get hover styling, folder targets get the pressed or hover colour, and
        // toolbar targets get a drawable; only the toolbar branch needs a non-null view.
        dropTagManager.onEnterCallback = { view, dropTag ->
            if (dropTag?.type == DropTag.Type.ITEM_VIEW) {
                onItemDragEnter(view, dropTag.categoryType)
            }
            if (dropTag?.type == DropTag.Type.ITEM_VIEW_FOLDER) {
                highlightItem(view, context)
            }

            if (view != null) {
                if (dropTag?.type == DropTag.Type.TOOLBAR_MENU ||
                    dropTag?.type == DropTag.Type.TOOLBAR_MENU_BACK
                ) {
                    applyToolbarBackground(view, dropTag.type)
                }
            }
        }
        // Mirrors the enter callback; toolbar targets get the card background colour rather than
        // whatever background they had before.
        dropTagManager.onExitCallback = { view, dropTag ->
            if (dropTag?.type == DropTag.Type.ITEM_VIEW) {
                onItemDragExit(view, dropTag.categoryType)
            }
            if (dropTag?.type == DropTag.Type.ITEM_VIEW_FOLDER) {
                unhighlightItem(view, context)
            }

            if (dropTag?.type == DropTag.Type.TOOLBAR_MENU ||
                dropTag?.type == DropTag.Type.TOOLBAR_MENU_BACK
            ) {
                resetBackground(view)
            }
        }
    }

    /**
     * Runs through the OnDragEndListener of an overlay created with fromDrop 0, and does nothing
     * once the overlay is gone. It hides and detaches the overlay, then restores and animates the
     * system shadow.
     */
    private fun endDrag(activity: Activity) {
        dragParentView?.let {
            val dragInfo = DragUtils.dragInfo
            it.visibility = View.GONE
            removeDragParent(activity)
            dragInfo?.setShowShadow(true)
            val rootView = activity.window.decorView
            rootView.updateDragShadow(dragInfo)
            dragInfo?.startShadowAnimator()
            // The alpha animation runs only when more than one item view is being dragged.
            DefaultDropListener.dataLiveData?.value?.let { itemList ->
                if (itemList.size > 1) {
                    dragInfo?.startAlphaAnimator()
                }
            }

            // The recycler is told true while drag info still exists and false otherwise.
            if (dragInfo == null) {
                DefaultDropListener.notifyRecyclerDataChange(false, activity)
            } else {
                DefaultDropListener.notifyRecyclerDataChange(true, activity)
            }
        }
    }

    /**
     * fromDrop is 0 when called from ACTION_DRAG_STARTED and 1 when onDropFinished replays a drop,
     * and it selects the overlay's origin and end behaviour.
     */
    fun startDrag(
        event: DragEvent,
        fromDrop: Int,
        activity: Activity
    ) {
        // This branch returns before any overlay is built, so dragParentView stays null.
        // moveDragItems and notifyDragEnd then do nothing, and onDropFinished takes its null
        // branch.
        if (UIConfigMonitor.isOSEqualAndAbove120()) {
            val dragInfo = DragUtils.dragInfo
            dragInfo?.setShowShadow(true)
            val rootView = activity.window.decorView
            rootView.updateDragShadow(dragInfo)
            // The badge is reset to 0 both in DragUtils state and on the decor view at drag start.
            DragUtils.badgeStatus = 0
            val decorView = activity.window.decorView
            DragUtils.updateDragBadge(0, decorView)
            DefaultDropListener.notifyRecyclerDataChange(true, activity)
            return
        }
        // The overlay path needs local state on the event; without it no overlay is built.
        if (event.localState == null) return
        val visibleRect = Rect()
        activity.window.decorView.getWindowVisibleDisplayFrame(visibleRect)
        // Detaching an earlier overlay first keeps at most one attached to the decor view.
        if (dragParentView != null) {
            removeDragParent(activity)
        }
        dragParentView = if (fromDrop == 0) {
            // The stored DragUtils.dragPosition wins over the event coordinates, which serve only
            // as a fallback.
            val offsetX = DragUtils.dragPosition?.x ?: event.x
            val offsetY = DragUtils.dragPosition?.y ?: event.y
            SelectDragItemViewParent(
                context,
                offsetX,
                offsetY,
                object : SelectDragItemViewParent.OnDragEndListener {
                    override fun onDragEnd() {
                        endDrag(activity)
                    }
                },
                DefaultDropListener.layoutType
            )
        } else {
            SelectDragItemViewParent(
                context,
                event.x,
                event.y,
                object : SelectDragItemViewParent.OnDragEndListener {
                    // A replay overlay cleans up itself: each dragged view regains full alpha and
                    // loses its foreground, then the recycler is notified and the overlay is
                    // detached.
                    override fun onDragEnd() {
                        val recyclerView =
                            DefaultDropListener.dataLiveData?.value
                        recyclerView?.let {
                            for (view in it) {
                                view.alpha = 1f
                                cornerMarkState = -1
                                view.foreground = null
                            }
                        }
                        DefaultDropListener.notifyRecyclerDataChange(false, activity)
                        removeDragParent(activity)
                    }
                },
                DefaultDropListener.layoutType
            )
        }

        dragParentView?.apply {
            // The overlay is added directly to the decor view so it draws above the whole window.
            visibility = View.VISIBLE
            val lp =
                FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
            lp.gravity = Gravity.CENTER
            val rootView = activity.window?.decorView
            (rootView as? ViewGroup)?.addView(dragParentView as View?)
        }
        // An empty item list detaches the overlay at once, while a null list leaves it attached
        // with no items laid out.
        DefaultDropListener.dataLiveData?.value?.let {
            if (it.isNotEmpty()) {
                dragParentView?.layoutItems(it, fromDrop)
            } else {
                removeDragParent(activity)
            }
        }
    }

    /**
     * Null is not restricted. Restricted positions are the fourth and other categories per
     * CategoryHelper, and they stay opaque in setItemHighlight.
     */
    fun isRestrictedPosition(position: Int?): Boolean {
        if (position == null) return false
        return CategoryHelper.isFourthCategory(position) || CategoryHelper.isOtherCategory(
            position
        )
    }

    /**
     * The pending drop is cancelled first so no delayed drop fires after the session ends. The
     * recycler is notified only if the drop was not rejected, and DragUtils state is cleared last.
     */
    fun onDragEndedInternal(event: DragEvent, activity: Activity) {
        dropTagManager.cancelPendingDrop()
        onDragEnded(event)
        if (dropEnabled) {
            DefaultDropListener.notifyRecyclerDataChange(false, activity)
        }
        if (activity is ActionListener && !pendingDrop) {
            activity.onDragStateChanged()
            pendingDrop = false
        }
        pendingDrop = false
        DragUtils.onDragEnded(event, activity)
        DragUtils.resetDragState()
    }

    /**
     * With no overlay, keeps the activity's visible drag views and resets alpha on hidden ones. If
     * 1 to 5 remain and the drop was rejected, the drag is replayed through an overlay. Example: 3
     * visible views and dropEnabled false replay, while 7 views only get their alpha and
     * foreground restored.
     */
    fun onDropFinished(
        activity: Activity,
        event: DragEvent
    ) {
        // Activities that are not an ActionListener get no cleanup here.
        if (activity !is ActionListener) return
        activity.onDragStateChanged()
        if (dragParentView == null) {
            val existingMap = activity.dragItemViews?.filter { v ->
                val visible = ViewUtils2.isViewVisible(v)
                if (!visible) {
                    v.alpha = 1f
                }
                visible
            }?.toCollection(ArrayList())
            if (existingMap != null && existingMap.size > 0 && existingMap.size <= 5 && !dropEnabled) {
                pendingDrop = true
                DefaultDropListener.dataLiveData?.value = existingMap
                startDrag(event, 1, activity)
                DragUtils.setEmptyDragShadow(activity)
                dropEnabled = true
            } else {
                if (!existingMap.isNullOrEmpty()) {
                    for (view in existingMap) {
                        view.alpha = 1f
                        view.foreground = null
                    }
                } else {
                    // When no visible drag views remain, the views held by DefaultDropListener are
                    // restored instead.
                    DefaultDropListener.dataLiveData?.value?.let {
                        for (view in it) {
                            view.alpha = 1f
                            view.foreground = null
                        }
                    }
                }
                DefaultDropListener.notifyRecyclerDataChange(false, activity)
            }
            return
        } else {
            // With an overlay attached, the state is re-enabled and the overlay plays its drop
            // animation over an emptied system shadow.
            pendingDrop = false
            dropEnabled = true
            dragParentView?.playDropAnimation()
            DragUtils.setEmptyDragShadow(activity)
        }
    }

    /**
     * Returns dropEnabled after handling the event, except a drop on a MAC_FRAGMENT_VIEW target,
     * which returns false. A null event changes nothing and returns the current value.
     */
    fun handleDragEvent(
        view: View?,
        targetView: View?,
        event: DragEvent?,
        activity: Activity,
        over: Boolean
    ): Boolean {
        if (event == null) {
            return dropEnabled
        }
        when (event.action) {
            DragEvent.ACTION_DRAG_STARTED -> {
                FileLogger.debugWithTag(TAG, "handleDragEvent ACTION_DRAG_STARTED")
                if (activity is ActionListener) {
                    DragUtils.isDragInProgress = true
                    DragUtils.dragMimeType = activity.dragMimeType
                    // The external-drag flag comes from the clip description extras and is false
                    // when the key or the extras are absent.
                    DragUtils.isDragFromExternal = event.clipDescription?.extras?.getBoolean("key_has_android_data_file") ?: false
                    activity.onDragStateChanged()
                }
                // The overlay is set up before dropEnabled is reset and the count is increased;
                // onDragStarted runs last.
                startDrag(event, 0, activity)

                dropEnabled = true
                dragCount += 1
                dragEvent = event

                onDragStarted(event)
            }

            DragEvent.ACTION_DRAG_LOCATION -> {
                // The overlay follows the pointer on every move. Target resolution and badge
                // updates run only when the context is an Activity.
                dragParentView?.moveDragItems(event.x, event.y)
                if (context is Activity) {
                    dropTagManager.handleDrag(view, targetView, event, context, over, true)
                    updateDropAction(event, targetView, false)
                }
            }

            DragEvent.ACTION_DRAG_ENTERED -> {
                FileLogger.debugWithTag(TAG, "handleDragEvent ACTION_DRAG_ENTERED")
                // Re-entering the window clears the outside flag and drops any pending delayed
                // drop.
                DragUtils.clearDragOutside()
                dropTagManager.cancelPendingDrop()
            }

            DragEvent.ACTION_DRAG_EXITED -> {
                FileLogger.debugWithTag(TAG, "handleDragEvent ACTION_DRAG_EXITED")
                dropTagManager.cancelPendingDrop()
                // Leaving the window undoes hover styling, zeroes the badge, marks the drag as
                // outside and resets the tag manager so a stale target cannot receive a later
                // drop.
                removeItemDragHover()
                DragUtils.badgeStatus = 0
                val decorView = activity.window.decorView
                DragUtils.updateDragBadge(0, decorView)
                DragUtils.setDragOutside()
                dragParentView?.notifyDragEnd()
                dropTagManager.reset()
            }

            DragEvent.ACTION_DROP -> {
                val itemDropTag = dropTagManager.itemDropTag
                val fragmentPageDropTag = dropTagManager.fragmentDropTag
                FileLogger.debugWithTag(TAG, "handleDragEvent ACTION_DROP itemDropTag $itemDropTag fragmentDropTag $fragmentPageDropTag")
                // The in-progress flag is cleared before the drop is dispatched.
                DragUtils.isDragInProgress = false
                val dropTag = targetView?.tag as? DropTag
                if (dropTag?.type == DropTag.Type.MAC_FRAGMENT_VIEW) {
                    FileLogger.debugWithTag(TAG, "$dropTag -> cannot drop in mac")
                    // onDropFinished runs before dropEnabled is cleared here, so it decides using
                    // the value left by earlier events.
                    onDropFinished(activity, event)
                    dropEnabled = false
                    return false
                }
                // Dispatches to the resolved target, which also resets the tag manager, before the
                // visual cleanup in onDropFinished.
                updateDropAction(event, targetView, true)
                onDropFinished(activity, event)
            }

            DragEvent.ACTION_DRAG_ENDED -> {
                FileLogger.debugWithTag(TAG, "handleDragEvent ACTION_DRAG_ENDED")
                onDragEndedInternal(event, activity)
            }
        }

        return dropEnabled
    }

    /**
     * Called with isDrop false on each location update to compute the badge, and with isDrop true
     * once on drop to perform it. Both DragUtils flags must allow dragging, or it returns before
     * touching targets or the badge.
     */
    private fun updateDropAction(
        event: DragEvent,
        view: View?,
        isDrop: Boolean
    ) {
        if (!DragUtils.isDropEnabled || !DragUtils.isDragEnabled) {
            FileLogger.debugWithTag(
                "FragmentPageDropHelper",
                "updateDragShadowBadge, doing shadow animation and return"
            )
            return
        }
        if (dropTagManager.itemDropTag != null) {
            handleItemDrop(event, isDrop)
        } else if (dropTagManager.fragmentDropTag != null) {
            handleFragmentDrop(event, isDrop)
        } else {
            // A drop with no target is rejected, and the page reloads 1000 ms later. It is
            // posted on the view, so it runs only when the view is non-null.
            if (isDrop) {
                ToastUtils.showShortToast(FileManagerStringIds.drag_not_support_position)
                dropEnabled = false
                view?.postDelayed({
                    (context as? ActionListener)?.refreshData()
                }, 1000)
                FileLogger.debugWithTag(
                    TAG,
                    "dropActionOperateFile dropActionOperateFile else"
                )
            } else {
                // Moving over no target sets badge state 2.
                cornerMarkState = 2
            }
        }

        if (!isDrop) {
            FileLogger.debugWithTag(
                TAG,
                "updateCornerMarkState current:$cornerMarkState last:${DragUtils.badgeStatus}"
            )
            // The badge is sent only on change, so crossing several items with equal state sends
            // it once.
            if (DragUtils.badgeStatus != cornerMarkState) {
                DragUtils.badgeStatus = cornerMarkState
                DragUtils.sendBadgeStatus(cornerMarkState, context)
            }
        } else {
            // After a drop the resolved targets are cleared so the next drag starts fresh.
            dropTagManager.reset()
        }
    }

    /**
     * Position is the page tag's categoryType, or -1 when absent. On drop the handleDrop result
     * becomes dropEnabled; while moving, dispatchDrop's return becomes the badge state.
     */
    fun handleFragmentDrop(dragEvent: DragEvent, isDrop: Boolean) {
        val dropPosition = dropTagManager.fragmentDropTag?.categoryType ?: -1
        if (isDrop) {
            dropEnabled = DropDispatchAction.handleDrop(context as Activity, dropPosition, dragEvent, false)
        } else {
            cornerMarkState = DropDispatchAction.dispatchDrop(context as Activity, dropPosition, dragEvent)
        }
    }

    /**
     * Chooses per target type between a badge value while moving and the real action on drop.
     * ITEM_VIEW and folder drops run only when the tag's isVisible is exactly false; otherwise
     * even a drop only recomputes cornerMarkState.
     */
    fun handleItemDrop(dragEvent: DragEvent, isDrop: Boolean) {
        val tag = dropTagManager.itemDropTag
        val position = tag?.categoryType ?: -1

        when (tag?.type) {
            DropTag.Type.MAIN_TAB,
            DropTag.Type.TOOLBAR_MENU,
            DropTag.Type.TOOLBAR_MENU_BACK -> {
                // Tabs and toolbar menus set badge 0 while moving and do nothing on drop.
                if (!isDrop) {
                    cornerMarkState = 0
                }
            }
            DropTag.Type.RECENT_TAB,
            DropTag.Type.ITEM_VIEW_NOTRESPONSE -> {
                // Recent tabs and non-responding items set badge 2 while moving and do nothing on
                // drop.
                if (!isDrop) cornerMarkState = 2
            }
            DropTag.Type.ITEM_VIEW -> {
                if (isDrop && dropTagManager.itemDropTag?.isVisible == false) {
                    dropEnabled = DropDispatchAction.handleDrop(context as Activity, position, dragEvent, true)
                    // After the drop the hovered item's enter styling is undone.
                    onItemDragExit(dropTagManager.hoveredView, position)
                } else {
                    cornerMarkState = DropDispatchAction.dispatchDrop(context as Activity, position, dragEvent)
                }
            }
            DropTag.Type.ITEM_VIEW_FOLDER -> {
                if (isDrop && dropTagManager.itemDropTag?.isVisible == false) {
                    // MacDragUtil's drag code is set before the folder action runs, and the tag's
                    // label is passed to that action.
                    MacDragUtil.MacDragState.dragCode = 2058
                    dropEnabled = DropFolderAction.handleDropFolderAction(context as Activity, dragEvent, tag.label)
                    unhighlightItem(dropTagManager.hoveredView, context)
                } else {
                    cornerMarkState = DropDispatchAction.dispatchDrop(context as Activity, position, dragEvent)
                }
            }
            DropTag.Type.ITEM_VIEW_PROHIBIT -> {
                if (isDrop) {
                    // Prohibited items reject the drop with a toast and badge 2 while hovered.
                    ToastUtils.showShortToast(FileManagerStringIds.drag_not_support_position)
                    dropEnabled = false
                } else {
                    cornerMarkState = 2
                }
            }
            else -> {
                // Unknown types compute a badge only while moving and perform nothing on drop.
                if (!isDrop) {
                    cornerMarkState = DropDispatchAction.dispatchDrop(context as Activity, position, dragEvent)
                }
            }
        }
    }

    /**
     * The overlay reference is cleared only when the decor view is a ViewGroup.
     */
    fun removeDragParent(activity: Activity) {
        FileLogger.debugWithTag(TAG, "removeAnimationParentLayout")
        (activity.window?.decorView as? ViewGroup)?.apply {
            removeView(dragParentView)
            dragParentView = null
        }
    }

    /**
     * SelectItemLayout views show hover through their pressed state, other views through the hover
     * colour; a null view is ignored.
     */
    fun highlightItem(view: View?, context: Context) {
        if (view is SelectItemLayout) {
            view.isPressed = true
        } else {
            view?.setBackgroundColor(context.resources.getColor(ColorRes2.coui_color_hover))
        }
    }

    /**
     * Reverses highlightItem, using the card background colour for views that are not
     * SelectItemLayout.
     */
    fun unhighlightItem(view: View?, context: Context) {
        if (view is SelectItemLayout) {
            view.isPressed = false
        } else {
            view?.setBackgroundColor(context.resources.getColor(ColorRes2.coui_color_background_with_card))
        }
    }

    /**
     * When the hovered position equals countProvider(), that item's folder highlight is switched
     * off. Example: countProvider returns 5 and the tag's categoryType is 5.
     */
    private fun onItemDragEnter(view: View?, position: Int?) {
        setItemHighlight(view, true, position)
        val lastCategoryPosition = countProvider()
        if (position == lastCategoryPosition) {
            setFolderHighlight(view, false)
        }
    }

    /**
     * The folder highlight for that position returns only when modeSupplier() is false.
     */
    private fun onItemDragExit(view: View?, position: Int?) {
        setItemHighlight(view, false, position)
        val lastCategoryPosition = countProvider()
        if (position == lastCategoryPosition && !modeSupplier()) {
            setFolderHighlight(view, true)
        }
    }

    /**
     * Alpha is 1 when hovered, when modeSupplier() is false, or at a restricted position. Example:
     * unhovered, modeSupplier() true and position not restricted give 0.26.
     */
    private fun setItemHighlight(view: View?, hovered: Boolean, position: Int?) {
        val alpha = if (hovered ||
            !modeSupplier() ||
            isRestrictedPosition(position)
        ) {
            1f
        } else 0.26f

        // Each recognised container type then receives its own hover state.
        view?.alpha = alpha

        (view as? SideNavigationItemContainer)?.setPressedState(hovered, true)
        (view as? SideNavigationStorageContainer)?.setHighlighted(hovered, true)

        (view as? COUICardListSelectedItemLayout)?.n(hovered, true)

        (view as? SmoothRoundedCornersConstraintLayout)?.apply {
            if (hovered) {
                setHoverBackground()
            } else {
                updateBackground()
            }
        }
    }

    /**
     * Applies only to the two side navigation container types and leaves other views unchanged.
     */
    private fun setFolderHighlight(view: View?, activated: Boolean) {
        (view as? SideNavigationItemContainer)?.setHoverState(activated, true)
        (view as? SideNavigationStorageContainer)?.setActivated(activated, true)
    }


    /**
     * Builds a new drawable on each call; menu and back types get their state applied, other types
     * a plain drawable. Force dark is turned off for the view.
     */
    fun applyToolbarBackground(view: View, type: DropTag.Type?) {
        val dragDrawable = ToolbarMenuDrawable(view.context)

        when (type) {
            DropTag.Type.TOOLBAR_MENU -> {
                dragDrawable.applyMenuState()
            }

            DropTag.Type.TOOLBAR_MENU_BACK -> {
                dragDrawable.applyBackState(ToolbarMenuDrawable.createBackState(view.context, 0))
            }

            else -> {}
        }

        view.background = dragDrawable
        DarkModeChecker.setForceDarkAllowed(view, false)
    }

    /**
     * Sets the card background colour unconditionally, whatever background the view had before.
     */
    fun resetBackground(view: View?) {
        view?.setBackgroundColor(context.resources.getColor(ColorRes2.coui_color_background_with_card))
    }

    /**
     * Undoes enter styling for the target currently tracked by the tag manager, according to its
     * type.
     */
    fun removeItemDragHover() {
        if (dropTagManager.itemDropTag?.type == DropTag.Type.ITEM_VIEW) {
            onItemDragExit(dropTagManager.hoveredView, dropTagManager.itemDropTag?.categoryType)
        }
        if (dropTagManager.itemDropTag?.type == DropTag.Type.ITEM_VIEW_FOLDER) {
            unhighlightItem(dropTagManager.hoveredView, context)
        }
    }
}
