package com.oplus.dropdrag.recycleview;

import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

/**
 * Finds the item under a touch: its details (position, selection key, regions) and its view.
 *
 * @param <K> Selection key type.
 */
@Keep
public abstract class ItemDetailsLookup<K> {
    /**
     * @return the details of the item under the event, or null when there is none.
     */
    @Nullable
    public abstract ItemDetails<K> getItemDetails(MotionEvent e);

    /**
     * @return the item view under the event, or null when there is none.
     */
    @Nullable
    public abstract View getItemView(MotionEvent e);

    /**
     * What the selection gestures need to know about one item.
     */
    @Keep
    public abstract static class ItemDetails<K> {
        public abstract int getPosition();

        /**
         * @return the item's selection key, or null when the item cannot be selected.
         */
        @Nullable
        public abstract K getSelectionKey();

        /** A touch here starts or extends a slide selection. */
        public abstract boolean inSelectionHotspot(MotionEvent e);

        /** A touch here may start dragging the selection. */
        public abstract boolean inDragRegion(MotionEvent e);

        /** A tap here toggles the item in selection mode. */
        public abstract boolean isClickArea(MotionEvent e);

        public abstract boolean canLongPressOrClick();
    }
}
