/*
 * Turns gestures on list items into pressed-state feedback, selection changes, click callbacks and
 * drag requests. An item view is marked pressed on down and unpressed by tap, double tap, scroll,
 * fling, long press and drag cancel. In selection mode, a tap on the item's click area toggles it;
 * otherwise the tap reaches the click listener. A long press enters selection mode or, when drag
 * and drop is allowed, adds the item. onDragEnd selects the item under the finger and asks the
 * drag start listener to begin.
 */
package com.oplus.dropdrag.recycleview

import android.view.MotionEvent
import android.view.SoundEffectConstants
import com.oplus.dropdrag.OnDragStartListener
import com.oplus.dropdrag.OnItemClickListener
import com.oplus.dropdrag.SdkLogger2
import com.oplus.dropdrag.recycleview.SelectionPredicates.SelectionPredicate

/**
 * 鼠标事件处理
 */
 class MouseInputHandler<K>(selectionTracker: RecycleSelectionTracker<K>,
                         private val itemDetailsLookup: ItemDetailsLookup<K>?,
                         private val selectionPredicate: SelectionPredicate<K>,
                         private val dragStartListener: OnDragStartListener?,
                         private val itemClickListener: OnItemClickListener<K>?,
)
    : MotionInputHandler<K>(selectionTracker) {
    private val TAG = "MouseInputHandler"
    override fun onDown(e: MotionEvent): Boolean {
        // Marks the view pressed as visual feedback. The other callbacks clear this flag.
        itemDetailsLookup?.getItemView(e)?.apply {
            isPressed = true
        }
        return super.onDown(e)
    }

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        SdkLogger2.logDebug(TAG, "onSingleTapUp")
        // Returns false when there is no lookup, no item details or no item view at this point.
        return itemDetailsLookup?.getItemDetails(e)?.let { details ->
            itemDetailsLookup.getItemView(e)?.run {
                isPressed = false
                SdkLogger2.logDebug(TAG, "onSingleTapUp position: ${details.position}, key: ${details.selectionKey}")
                if (selectionTracker.isInSelectionMode() && details.isClickArea(e)) {
                    // While a range selection is active, taps on the selection hotspot are
                    // ignored, so slide selection is not disturbed.
                    if (selectionTracker.isRangeActive() && details.inSelectionHotspot(e)) {
                        SdkLogger2.logDebug(TAG, "onSingleTapUp current in slide selection ")
                        return false
                    }
                    // An item without a key skips toggling and falls through to the normal click.
                    details.selectionKey?.let { key ->
                        playSoundEffect(SoundEffectConstants.CLICK)
                        if (selectionTracker.isItemSelected(key)) {
                            SdkLogger2.logDebug(TAG, "onSingleTapUp deselectItem ")
                            selectionTracker.deselectItem(key)
                        }else {
                            SdkLogger2.logDebug(TAG, "onSingleTapUp selectItem ")
                            selectItem(details)
                        }
                        SdkLogger2.logDebug(TAG, "onSingleTapUp Tap ")
                        // Returns true, so the tap is consumed and the click listener is not
                        // called.
                        return true//不处理点击
                    }
                }

                playSoundEffect(SoundEffectConstants.CLICK)
                // The listener's result becomes the return value. A missing listener yields false.
                itemClickListener?.onItemClick(details, e)
            }
        } ?: /* There is no item at this position. */ false
    }

    override fun onDoubleTapEvent(e: MotionEvent): Boolean {
        SdkLogger2.logDebug(TAG, "onDoubleTapEvent ")
        itemDetailsLookup?.getItemView(e)?.apply {
            isPressed = false
        }
        return super.onDoubleTapEvent(e)
    }

    override fun onScroll(
        e1: MotionEvent?,
        e2: MotionEvent,
        distanceX: Float,
        distanceY: Float
    ): Boolean {
        SdkLogger2.logDebug(TAG, "onScroll")
        // Without a start event only the base handling runs, since there is no first view to
        // unpress.
        if (e1 == null) {
            return super.onScroll(e1, e2, distanceX, distanceY)
        }
        itemDetailsLookup?.getItemView(e1)?.apply {
            isPressed = false
        }
        itemDetailsLookup?.getItemView(e2)?.apply {
            isPressed = false
        }
        return super.onScroll(e1, e2, distanceX, distanceY)
    }

    override fun onLongPress(e: MotionEvent) {
        SdkLogger2.logDebug(TAG, "onLongPress")
        itemDetailsLookup?.getItemDetails(e)?.let { details ->
            itemDetailsLookup.getItemView(e)?.apply {
                isPressed = false
                // Items that refuse long press end up unpressed and nothing else happens.
                if (!details.canLongPressOrClick()) {
                    SdkLogger2.logDebug(TAG, "onLongPress canLongPressSelect false")
                    return
                }
                SdkLogger2.logDebug(TAG, "onLongPress position: ${details.position}, key: ${details.selectionKey}")
                details.selectionKey?.let { key ->
                    if (!selectionTracker.isInSelectionMode()) {
                        if (key.let { selectionPredicate.canSetStateForKey(it, true) }) {
                            selectionTracker.setLongPressIndex(details.position)
                            // There is no active selection and the selection key is selectable.
                            // Make an attempt to select this item.
                            enterSelectionMode(details)
                        }
                    } else if (selectionTracker.canDragDrop() && selectionPredicate.canSetStateForKey(key, true)) {
                        // A long press only adds to the selection. It never deselects an item that
                        // is already selected.
                        if (!selectionTracker.isItemSelected(key)) {
                            selectItem(details)
                        }
                    }
                }
            }
        }
    }

    override fun onShowPress(e: MotionEvent) {
        SdkLogger2.logDebug(TAG, "onShowPress ")
        super.onShowPress(e)
    }

    override fun onFling(
        e1: MotionEvent?,
        e2: MotionEvent,
        velocityX: Float,
        velocityY: Float
    ): Boolean {
        SdkLogger2.logDebug(TAG, "onFling ")
        if (e1 == null) {
            return super.onFling(e1, e2, velocityX, velocityY)
        }
        itemDetailsLookup?.getItemView(e1)?.apply {
            isPressed = false
        }
        itemDetailsLookup?.getItemView(e2)?.apply {
            isPressed = false
        }
        return super.onFling(e1, e2, velocityX, velocityY)
    }

    override fun onDragEnd(e: MotionEvent): Boolean {
        if (!selectionTracker.isInSelectionMode()) {
            SdkLogger2.logDebug(TAG, "onDragStart NOT IN SELETION MODE")
            return false
        }
        // With no lookup, there is no item or region check, and the listener decides alone.
        if (itemDetailsLookup == null) {
            SdkLogger2.logDebug(TAG, "onDragStart enter")
            return dragStartListener?.onDragStart(e) ?: false
        } else {
            // No item under the event means there is no drag.
            val details = itemDetailsLookup.getItemDetails(e)?: return false

            // Only touches inside the item's drag region can start a drag.
            if (details.inDragRegion(e)) {
                SdkLogger2.logDebug(TAG, "onDragStart: canDragDrop ${selectionTracker.canDragDrop()}")
                val selectedItem: K = details.selectionKey?: return false
                // Selecting depends on canDragDrop and the predicate. The drag start request below
                // is made either way.
                if (selectionTracker.canDragDrop()
                    && selectionPredicate.canSetStateForKey(selectedItem, true)) {
                    if (!selectionTracker.isItemSelected(selectedItem)) {
                        selectItem(details)
                    }
                }
                return dragStartListener?.onDragStart(e) ?: false
            }
            return false
        }
    }

    override fun onDragCancel(e: MotionEvent): Boolean {
        SdkLogger2.logDebug(TAG, "onUp")
        itemDetailsLookup?.getItemView(e)?.apply {
            isPressed = false
        }
        // Only clears the pressed state and never consumes the event.
        return false
    }
}
