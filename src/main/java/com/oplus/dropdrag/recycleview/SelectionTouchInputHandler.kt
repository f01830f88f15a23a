/*
 * Turns gesture callbacks from MotionInputHandler into selection changes and clicks for list items
 * found through detailsLookup. A down marks the touched item view as pressed, and the later drag,
 * fling, scroll, double-tap and long-press callbacks clear that pressed state. A long press either
 * records the long-press position and enters selection mode, or adds an unselected item when
 * already in that mode. In selection mode a tap toggles the tapped key; any other tap goes to the
 * item-click listener. onDragEnd may select the item under the touch before passing the event to
 * the drag-start listener.
 */
package com.oplus.dropdrag.recycleview

import android.view.MotionEvent
import android.view.SoundEffectConstants
import com.oplus.dropdrag.OnDragStartListener
import com.oplus.dropdrag.OnItemClickListener
import com.oplus.dropdrag.SdkLogger2

/**
 * detailsLookup may be null; onDown and the callbacks that clear the pressed state then touch no
 * view, and onLongPress and onSingleTapUp do nothing. hapticPerformer runs on every onDragEnd call
 * and after a long press that enters selection mode.
 */
class SelectionTouchInputHandler<K>(
    selectionTracker: RecycleSelectionTracker<K>,
    private val detailsLookup: ItemDetailsLookup<K>?,
    private val selectionPredicate: SelectionPredicates.SelectionPredicate<K>,
    private val dragStartListener: OnDragStartListener?,
    private val itemClickListener: OnItemClickListener<K>?,
    private val hapticPerformer: Runnable
) : MotionInputHandler<K>(selectionTracker) {
    /**
     * Only clears the pressed state of the view under the touch and returns false, so the event is
     * left unconsumed.
     */
    override fun onDragStart(e: MotionEvent): Boolean {
        SdkLogger2.logDebug("TouchInputHandler", "onCancel")
        val itemView = detailsLookup?.getItemView(e)
        itemView?.isPressed = false
        return false
    }

    /**
     * The haptic runs before any check, so it fires even when the method goes on to return false.
     */
    override fun onDragEnd(e: MotionEvent): Boolean {
        hapticPerformer.run()
        if (!selectionTracker.isInSelectionMode()) {
            SdkLogger2.logDebug("TouchInputHandler", "onDragStart NOT IN SELETION MODE")
            return false
        }
        // With no lookup there is no item to check, so the drag-start listener alone decides the
        // result.
        if (detailsLookup == null) {
            SdkLogger2.logDebug("TouchInputHandler", "onDragStart enter")
            return dragStartListener?.onDragStart(e) ?: false
        }
        // Returns false when no item lies under the touch or the touch is outside the item's drag
        // region.
        val itemDetails = detailsLookup.getItemDetails(e) ?: return false
        if (!itemDetails.inDragRegion(e)) {
            return false
        }
        SdkLogger2.logDebug(
            "TouchInputHandler",
            "onDragStart: canDragDrop ${selectionTracker.canDragDrop()}"
        )
        val itemDetailsKey = itemDetails.selectionKey ?: return false
        // Selects only when the tracker allows drag-and-drop, the predicate accepts selecting the
        // key, and the key is not already selected. The listener is called whether or not a
        // selection happened.
        if (selectionTracker.canDragDrop() && selectionPredicate.canSetStateForKey(
                itemDetailsKey,
                true
            ) && !selectionTracker.isItemSelected(itemDetailsKey)
        ) {
            selectItem(itemDetails)
        }
        return dragStartListener?.onDragStart(e) ?: false
    }

    /**
     * Same effect as onDragStart: it clears the pressed state and never consumes the event.
     */
    override fun onDragCancel(e: MotionEvent): Boolean {
        SdkLogger2.logDebug("TouchInputHandler", "onUp")
        val itemView = detailsLookup?.getItemView(e)
        itemView?.isPressed = false
        return false
    }

    override fun onDoubleTapEvent(e: MotionEvent): Boolean {
        SdkLogger2.logDebug("TouchInputHandler", "onDoubleTapEvent ")
        val itemView = detailsLookup?.getItemView(e)
        itemView?.isPressed = false
        return super.onDoubleTapEvent(e)
    }

    /**
     * This is the only place that sets the pressed state; the other handlers clear it.
     */
    override fun onDown(e: MotionEvent): Boolean {
        val itemView = detailsLookup?.getItemView(e)
        itemView?.isPressed = true
        return super.onDown(e)
    }

    override fun onFling(
        event: MotionEvent?,
        e2: MotionEvent,
        velocityX: Float,
        velocityY: Float
    ): Boolean {
        SdkLogger2.logDebug("TouchInputHandler", "onFling ")
        // With no starting event only the superclass handles the fling, and the view under e2
        // keeps its pressed state.
        if (event == null) {
            return super.onFling(event, e2, velocityX, velocityY)
        }
        // Both views are cleared because the finger may have moved from one item onto another.
        val itemView = detailsLookup?.getItemView(event)
        itemView?.isPressed = false
        val secondView = detailsLookup?.getItemView(e2)
        secondView?.isPressed = false
        return super.onFling(event, e2, velocityX, velocityY)
    }

    override fun onLongPress(e: MotionEvent) {
        SdkLogger2.logDebug("TouchInputHandler", "onLongPress")
        // Exits with no effect when there is no lookup, no details or no view. The pressed state
        // is cleared before the long-press gate is checked.
        val itemDetails = detailsLookup?.getItemDetails(e) ?: return
        val itemView = detailsLookup.getItemView(e) ?: return
        itemView.isPressed = false
        if (!itemDetails.canLongPressOrClick()) {
            SdkLogger2.logDebug("TouchInputHandler", "onLongPress canLongPressSelect false")
            return
        }
        SdkLogger2.logDebug(
            "TouchInputHandler",
            "onLongPress position: ${itemDetails.position}, key: ${itemDetails.selectionKey}"
        )
        val itemDetailsKey = itemDetails.selectionKey ?: return
        // Outside selection mode the long-press index is recorded before enterSelectionMode. The
        // haptic runs only when that call returns true.
        if (!selectionTracker.isInSelectionMode()) {
            if (selectionPredicate.canSetStateForKey(itemDetailsKey, true)) {
                selectionTracker.setLongPressIndex(itemDetails.position)
                if (enterSelectionMode(itemDetails)) {
                    hapticPerformer.run()
                }
            }
        } else if (selectionPredicate.canSetStateForKey(itemDetailsKey, true) && !selectionTracker.isItemSelected(
                itemDetailsKey
            )
        ) {
            selectItem(itemDetails)
        }
    }

    override fun onScroll(
        event: MotionEvent?,
        e2: MotionEvent,
        velocityX: Float,
        velocityY: Float
    ): Boolean {
        SdkLogger2.logDebug("TouchInputHandler", "onScroll")
        if (event == null) {
            return super.onScroll(event, e2, velocityX, velocityY)
        }
        val itemView = detailsLookup?.getItemView(event)
        itemView?.isPressed = false
        val secondView = detailsLookup?.getItemView(e2)
        secondView?.isPressed = false
        return super.onScroll(event, e2, velocityX, velocityY)
    }

    override fun onShowPress(e: MotionEvent) {
        SdkLogger2.logDebug("TouchInputHandler", "onShowPress ")
        super.onShowPress(e)
    }

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        SdkLogger2.logDebug("TouchInputHandler", "onSingleTapUp")
        // Returns false, so the tap is unconsumed, when there is no lookup, no item details or no
        // item view.
        val click = detailsLookup?.getItemDetails(e) ?: return false
        val itemView = detailsLookup.getItemView(e) ?: return false
        itemView.isPressed = false
        SdkLogger2.logDebug(
            "TouchInputHandler",
            "onSingleTapUp position: ${click.position}, key: ${click.selectionKey}"
        )
        // Toggling happens only in selection mode and only when the tap lies in the item's click
        // area.
        if (selectionTracker.isInSelectionMode() && click.isClickArea(e)) {
            // While a range selection is active, a tap in the selection hotspot is swallowed and
            // the selection is left unchanged.
            if (selectionTracker.isRangeActive() && click.inSelectionHotspot(e)) {
                SdkLogger2.logDebug("TouchInputHandler", "onSingleTapUp current in slide selection ")
                return false
            }
            val itemDetailsKey = click.selectionKey
            // A null key skips the toggle and falls through to the item-click path below.
            if (itemDetailsKey != null) {
                itemView.playSoundEffect(SoundEffectConstants.CLICK)
                if (selectionTracker.isItemSelected(itemDetailsKey)) {
                    SdkLogger2.logDebug("TouchInputHandler", "onSingleTapUp deselectItem ")
                    selectionTracker.deselectItem(itemDetailsKey)
                } else {
                    SdkLogger2.logDebug("TouchInputHandler", "onSingleTapUp selectItem ")
                    selectItem(click)
                }
                SdkLogger2.logDebug("TouchInputHandler", "onSingleTapUp Tap ")
                return true
            }
        }
        // Without a selection key the tap is handled as a normal item click
        itemView.playSoundEffect(SoundEffectConstants.CLICK)
        // Also reached outside selection mode or outside the click area. It returns false when no
        // click listener is set.
        return itemClickListener?.onItemClick(click, e) ?: false
    }
}
