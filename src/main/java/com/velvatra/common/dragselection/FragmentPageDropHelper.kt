/*
 * Routes a page's DragEvent stream through handleDragEvent to shadow, hover, badge and drop
 * handling. A started event records DragUtils state and builds a SelectDragItemViewParent overlay
 * on the window decor view. Location events feed DropHandleHelper, which tracks the hovered view
 * and the item and fragment drop tags and fires the enter and exit callbacks for hover styling. A
 * drop dispatches to a folder or category action and then runs finishDrop, and an ended event
 * resets state. dropAllowed and canLoadData carry drop results into finishDrop and onDragEnd,
 * while the overlay field is shared by the methods that create, move, animate and remove it.
 */
package com.velvatra.common.dragselection

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.view.DragEvent
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.velvatra.common.dragselection.action.DropDispatchAction
import com.velvatra.common.dragselection.action.DropFolderAction
import com.velvatra.common.helper.uiconfig.UIConfigMonitor
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.ViewUtils2
import com.velvatra.common.view.SelectDragItemViewParent
import com.velvatra.common.view.SelectItemLayout
import darkmode.DarkModeChecker
import app.dragdrop.DropHandleHelper
import drawable.ToolbarMenuDrawable
import app.loader.ActionListener
import com.oplus.filemanager.R.color as ColorRes2

/**
 * Handles drag and drop events for a fragment page.
 */
class FragmentPageDropHelper(val context: Context) {
    /**
     * Result of the last drop dispatch and the value handleDragEvent returns. finishDrop reads it
     * to choose the return animation, and onDragEnd reads it to decide on notifying the recycler;
     * a drag start and finishDrop's animation paths set it back to true.
     */
    private var dropAllowed = true
    /**
     * Incremented once per ACTION_DRAG_STARTED.
     */
    private var dragCount = 0

    //Current badge state
    private var badgeState = -1

    /**
     * When true, onDragEnd skips its own refreshData. Only finishDrop's no-overlay path sets it,
     * and onDragEnd clears it afterwards.
     */
    private var canLoadData = false

    /**
     * Non-null from updateDragShadow adding the overlay until removeAnimationParentLayout takes it
     * off the decor view; finishDrop branches on it.
     */
    private var selectDragItemViewParent: SelectDragItemViewParent? = null

    /**
     * Holds the hovered view and the item and fragment drop tags that dispatchDrop and
     * updateCornerMarkState read; reset() clears them after a drop and on exit.
     */
    private val dropTargetTracker = DropHandleHelper()

    init {
        // Toolbar menu targets get a ToolbarMenuDrawable background, and any other entered view
        // gets the hover highlight.
        dropTargetTracker.onEnterCallback = { view: View?, tag: DropTag? ->
            if (tag?.type == DropTag.Type.TOOLBAR_MENU || tag?.type == DropTag.Type.TOOLBAR_MENU_BACK
            ) {
                view?.run {
                    setToolbarMenuBackground(this, tag!!.type)
                }
            } else
                setHoverState(view, context)
        }
        // Exit always goes through clearHoverState, so a toolbar view that is not a
        // SelectItemLayout gets the card background color in place of its menu drawable.
        dropTargetTracker.onExitCallback = { view: View?, tag: DropTag? -> clearHoverState(view, context) }
    }

    /**
     * force 0 is the drag-start overlay, placed at DragUtils.dragPosition or else the event point,
     * whose end calls finishShadowAnimation. force 1 is finishDrop's return animation, placed at
     * the event point and ended by ShadowAnimEndListener.
     */
    fun updateDragShadow(event: DragEvent, force: Int, activity: Activity) {
        // When this check passes, no overlay is built: the system shadow is shown, the badge is
        // set to 0 and the recycler is notified.
        if (UIConfigMonitor.isOSEqualAndAbove120()) {
            val dragInfo = DragUtils.dragInfo
            dragInfo?.setShowShadow(true)
            activity.window.decorView.updateDragShadow(dragInfo)
            DragUtils.badgeStatus = 0
            DragUtils.updateDragBadge(0, activity.window.decorView)
            DefaultDropListener.notifyRecyclerDataChange(true, activity)
            return
        }

        // localState is null for drags started outside this activity, and no overlay is made for
        // them.
        if (event.localState == null) {
            return
        }
        val visibleFrame = Rect()
        activity.window.decorView.getWindowVisibleDisplayFrame(visibleFrame)

        // Drops any previous overlay first so two are never attached at once.
        if (selectDragItemViewParent != null) {
            removeAnimationParentLayout(activity)
        }

        selectDragItemViewParent = if (force == 0) {
            SelectDragItemViewParent(
                context,
                DragUtils.dragPosition?.x ?: event.x,
                DragUtils.dragPosition?.y ?: event.y,
                object : SelectDragItemViewParent.OnDragEndListener {
                    override fun onDragEnd() {
                        finishShadowAnimation(activity)
                    }
                },
                DefaultDropListener.layoutType
            )
        } else {
            SelectDragItemViewParent(
                context,
                event.x,
                event.y,
                ShadowAnimEndListener(activity, this@FragmentPageDropHelper),
                DefaultDropListener.layoutType
            )
        }

        selectDragItemViewParent?.visibility = View.VISIBLE
        val textParams =
            FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        textParams.gravity = Gravity.CENTER
        (activity.window?.decorView as? ViewGroup)?.addView(selectDragItemViewParent)
        // The overlay is laid out only for a non-empty list, and an empty list removes it at once.
        // A null value leaves it attached but with no items.
        val data = DefaultDropListener.dataLiveData?.value
        data?.let {
            if (data.isNotEmpty()) {
                selectDragItemViewParent?.layoutItems(data, force)
            } else {
                removeAnimationParentLayout(activity)
            }
        }
    }

    /**
     * Hands over from the overlay to the system shadow in DragUtils.dragInfo, which starts its
     * shadow animator. With 3 dragged items the alpha animator also runs, and with 1 it does not.
     */
    fun finishShadowAnimation(activity: Activity) {
        // With no overlay there is nothing to hand over, so a repeated end callback does nothing.
        if (selectDragItemViewParent == null) return

        val currentDragInfo = DragUtils.dragInfo
        selectDragItemViewParent?.visibility = View.GONE
        removeAnimationParentLayout(activity)
        currentDragInfo?.setShowShadow(true)
        activity.window.decorView.updateDragShadow(currentDragInfo)
        currentDragInfo?.startShadowAnimator()
        val data = DefaultDropListener.dataLiveData?.value
        if (data != null && data.size > 1 && currentDragInfo != null) {
            currentDragInfo.startAlphaAnimator()
        }

        if (currentDragInfo == null) {
            DefaultDropListener.notifyRecyclerDataChange(false, activity)
        } else {
            DefaultDropListener.notifyRecyclerDataChange(true, activity)
        }
    }

    /**
     * Cancels a pending drop and refreshes data unless finishDrop has already flagged it. It
     * notifies the recycler only if the last drop was allowed, then lets DragUtils finish and
     * reset the drag.
     */
    fun onDragEnd(event: DragEvent, activity: Activity) {
        dropTargetTracker.cancelPendingDrop()
        if (activity is ActionListener && !canLoadData) {
            activity.refreshData()
        }
        if (dropAllowed) {
            DefaultDropListener.notifyRecyclerDataChange(false, activity)
        }
        canLoadData = false

        DragUtils.onDragEnded(event, activity)
        DragUtils.resetDragState()
    }

    /**
     * An item tag that is not visible wins over the fragment tag and goes to the folder action.
     * Otherwise the fragment category goes to handleDrop, or -1 if the tag has none. With neither
     * tag, dropAllowed is unchanged.
     */
    fun dispatchDrop(
        activity: Activity,
        event: DragEvent
    ) {
        val itemDropTag = dropTargetTracker.itemDropTag
        if (itemDropTag != null && !itemDropTag.isVisible) {
            MacDragUtil.MacDragState.dragCode = 2058
            dropAllowed = DropFolderAction.handleDropFolderAction(
                activity,
                event,
                itemDropTag.label
            )
            clearHoverState(dropTargetTracker.hoveredView, context)
            return
        }
        // Visible item tags fall through to this fragment branch.
        if (dropTargetTracker.fragmentDropTag != null) {
            val fragment =
                dropTargetTracker.fragmentDropTag
            val category = fragment?.categoryType ?: -1
            dropAllowed = DropDispatchAction.handleDrop(activity, category, event, false)
        }
    }

    /**
     * Only ActionListener activities are handled. Without an overlay, the visible drag item views
     * are kept and invisible ones only get their alpha restored. With an overlay, its drop
     * animation plays instead.
     */
    fun finishDrop(activity: Activity, event: DragEvent) {
        if (activity !is ActionListener) return
        activity.refreshData()
        if (selectDragItemViewParent == null) {
            val views = activity.dragItemViews?.mapNotNull {
                val isVisibleView = ViewUtils2.isViewVisible(it as View)
                if (!isVisibleView) {
                    it.alpha = 1f
                }
                if (isVisibleView) it else null
            }?.toCollection(ArrayList<View>())
            canLoadData = true
            // A refused drop with 1 to 5 visible views plays the return animation, for example 3
            // views. With 7 views, or an allowed drop, the views are only restored.
            if (views != null && views.size > 0 && views.size <= 5 && !dropAllowed) {
                // The overlay takes its items from dataLiveData, so this must be set before
                // updateDragShadow.
                DefaultDropListener.dataLiveData?.value = views
                updateDragShadow(event, 1, activity)
                // handleDragEvent then returns true, and onDragEnd notifies the recycler once the
                // drag ends.
                dropAllowed = true
                //set empty drag shadow
                DragUtils.setEmptyDragShadow(activity)
            } else {
                // With no visible views, the items stored at drag start are restored instead.
                if (views.isNullOrEmpty()) {
                    DefaultDropListener.dataLiveData?.value?.forEach {
                        it.alpha = 1f
                        it.foreground = null
                    }
                } else {
                    views.forEach {
                        it.alpha = 1f
                        it.foreground = null
                    }
                }
                DefaultDropListener.notifyRecyclerDataChange(false, activity)
            }

        } else {
            // 这里 只有要播放放置动画的时候才会进入。
            canLoadData = false
            // canLoadData stays false on this path, so onDragEnd still refreshes data after the
            // overlay's drop animation.
            dropAllowed = true
            selectDragItemViewParent?.playDropAnimation()
            DragUtils.setEmptyDragShadow(activity)
        }
    }

    /**
     * Branches on the event action. A null event or an unlisted action changes nothing and returns
     * the current dropAllowed.
     */
    fun handleDragEvent(
        activity: Activity,
        droppingView: View?,
        event: DragEvent?,
        isDropDataEnable: Boolean
    ): Boolean {
        // Drag state is recorded only for ActionListener activities. The external flag is false
        // when the clip description lacks the extra.
        if (event?.action == DragEvent.ACTION_DRAG_STARTED) {
            if (activity is ActionListener) {
                DragUtils.isDragInProgress = true
                DragUtils.dragMimeType = activity.dragMimeType
                DragUtils.isDragFromExternal =
                    event.clipDescription?.extras?.getBoolean(
                        "key_has_android_data_file"
                    ) ?: false
                activity.refreshData()
            }
            updateDragShadow(event, 0, activity)
            dropAllowed = true
            dragCount++
            FileLogger.debugWithTag(TAG, "handleDragEvent ACTION_DRAG_STARTED")
        } else if (event?.action == DragEvent.ACTION_DRAG_ENTERED) {
            FileLogger.debugWithTag(TAG, "handleDragEvent ACTION_DRAG_ENTERED")
            DragUtils.clearDragOutside()
            dropTargetTracker.cancelPendingDrop()
        } else if (event?.action == DragEvent.ACTION_DRAG_LOCATION) {
            // Activities other than ActionListener count as able to handle drops. When drops are
            // refused, only the badge is updated, with no hover tracking or overlay movement.
            val activityImpl = activity as? ActionListener
            if (activityImpl != null && !activityImpl.canHandleDrop()) {
                updateCornerMarkState(activity, event)
            } else {
                // Tracker tags are updated first, because the moved overlay and the badge below
                // read the new target.
                dropTargetTracker.handleDrag(
                    droppingView, droppingView, event, activity, isDropDataEnable, false
                )
                selectDragItemViewParent?.moveDragItems(event.x, event.y)
                updateCornerMarkState(activity, event)
            }
        } else if (event?.action == DragEvent.ACTION_DROP) {
            val itemDropTag = dropTargetTracker.itemDropTag
            val fragmentDropTag = dropTargetTracker.fragmentDropTag
            FileLogger.debugWithTag(
                TAG,
                "handleDragEvent -> ACTION_DROP itemDropTag $itemDropTag fragmentDropTag $fragmentDropTag"
            )
            // A drop on this tag type is refused. finishDrop still runs, so a return animation can
            // play, but the tracker is not reset here and the method returns false.
            val dropType = dropTargetTracker.itemDropTag?.type
            DragUtils.isDragInProgress = false
            if (dropType == DropTag.Type.MAC_FRAGMENT_VIEW) {
                FileLogger.debugWithTag(TAG, "$dropType -> cannot drop in mac")
                dropAllowed = false
                return finishDrop(activity, event).let { false }
            }
            val activityImpl = activity as? ActionListener
            // A refused ActionListener skips dispatch, so dropAllowed keeps its earlier value.
            if (activityImpl == null || activityImpl.canHandleDrop()) {
                dispatchDrop(activity, event)
            }
            // Reset comes after dispatchDrop has read the tags and before finishDrop runs.
            dropTargetTracker.reset()
            finishDrop(activity, event)
        } else if (event?.action == DragEvent.ACTION_DRAG_ENDED) {
            FileLogger.debugWithTag(TAG, "handleDragEvent ACTION_DRAG_ENDED")
            onDragEnd(event, activity)
        } else if (event?.action == DragEvent.ACTION_DRAG_EXITED) {
            // Leaving the view clears hover, sets the badge to 0, marks the drag as outside, tells
            // the overlay the drag ended and clears the tracked targets.
            FileLogger.debugWithTag(TAG, "handleDragEvent ACTION_DRAG_EXITED")
            clearHoverState(dropTargetTracker.hoveredView, context)
            dropTargetTracker.cancelPendingDrop()
            DragUtils.badgeStatus = 0
            DragUtils.updateDragBadge(0, activity.window.decorView)
            DragUtils.setDragOutside()
            selectDragItemViewParent?.notifyDragEnd()
            dropTargetTracker.reset()
        }

        return dropAllowed
    }

    /**
     * If the decor view is not a ViewGroup, this returns early and leaves the field set.
     */
    fun removeAnimationParentLayout(activity: Activity) {
        FileLogger.debugWithTag(TAG, "removeAnimationParentLayout")
        val parent: ViewGroup = activity.window?.decorView as? ViewGroup ?: return
        parent.removeView(selectDragItemViewParent)
        selectDragItemViewParent = null
    }

    /**
     * ShadowAnimEndListener sets -1 here, and the next updateCornerMarkState overwrites it.
     */
    fun updateBadgeState(state: Int) {
        badgeState = state
    }

    /**
     * A SelectItemLayout shows hover through its pressed state, and other views through a
     * background color.
     */
    fun setHoverState(view: View?, context: Context) {
        if (view is SelectItemLayout) {
            view.isPressed = true
        } else {
            view?.setBackgroundColor(context.resources.getColor(ColorRes2.coui_color_hover))
        }
    }

    fun clearHoverState(view: View?, context: Context) {
        if (view is SelectItemLayout) {
            view.isPressed = false
        } else {
            view?.setBackgroundColor(context.resources.getColor(ColorRes2.coui_color_background_with_card))
        }
    }

    /**
     * The back-state variant is built with createBackState(context, 0), and force dark is turned
     * off so the drawable's colors stay as set.
     */
    fun setToolbarMenuBackground(view: View, type: DropTag.Type) {
        val menuDrawable = ToolbarMenuDrawable(view.context)
        if (type == DropTag.Type.TOOLBAR_MENU) {
            menuDrawable.applyMenuState()
        } else if (type == DropTag.Type.TOOLBAR_MENU_BACK) {
            menuDrawable.applyBackState(ToolbarMenuDrawable.createBackState(view.context, 0))
        }
        view.background = menuDrawable
        DarkModeChecker.setForceDarkAllowed(view, false)
    }

    /**
     * Computes the badge state for the current drop target and sends it when it changes.
     */
    fun updateCornerMarkState(activity: Activity, event: DragEvent) {
        // Badge updates are skipped while either DragUtils flag is off.
        if (!DragUtils.isDropEnabled || !DragUtils.isDragEnabled) {
            FileLogger.debugWithTag(
                TAG,
                "updateDragShadowBadge, doing shadow animation and return"
            )
            return
        }
        // Toolbar and main tab targets give 0. A hovered tag of the non-responding item or recent
        // tab type gives 2, as does having no target. Any other target takes its value from
        // DropDispatchAction.dispatchDrop, with a missing category read as 0 for items and -1 for
        // fragments.
        badgeState = if (dropTargetTracker.itemDropTag != null) {
            val current = dropTargetTracker.hoveredView?.tag as? DropTag
            if (dropTargetTracker.itemDropTag?.type == DropTag.Type.TOOLBAR_MENU || dropTargetTracker.itemDropTag?.type == DropTag.Type.TOOLBAR_MENU_BACK) {
                0
            } else if (dropTargetTracker.itemDropTag?.type == DropTag.Type.MAIN_TAB) {
                0
            } else if (current?.type == DropTag.Type.ITEM_VIEW_NOTRESPONSE || current?.type == DropTag.Type.RECENT_TAB) {
                2
            } else {
                DropDispatchAction.dispatchDrop(activity, current?.categoryType ?: 0, event)
            }
        } else {
            if (dropTargetTracker.fragmentDropTag != null) {
                val category = dropTargetTracker.fragmentDropTag?.categoryType ?: -1
                FileLogger.debugWithTag(TAG, "fragmentDropTag is $category")
                DropDispatchAction.dispatchDrop(activity, category, event)
            } else {
                2
            }
        }
        FileLogger.debugWithTag(
            TAG,
            "updateCornerMarkState current：$badgeState last:${DragUtils.badgeStatus}"
        )
        // The badge is sent only on change, so staying over one target keeps sending nothing after
        // the first send.
        if (badgeState != DragUtils.badgeStatus) {
            DragUtils.badgeStatus = badgeState
            DragUtils.sendBadgeStatus(badgeState, context)
        }
    }

    companion object {
        private const val TAG = "FragmentPageDropHelper"
    }
}
