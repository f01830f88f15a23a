package com.oplus.dropdrag.base;

import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Keep;
import androidx.recyclerview.widget.RecyclerView;

import com.oplus.dropdrag.recycleview.ItemDetailsLookup;

/**
 * View holder that carries the selection details of its item; subclasses set {@link #mDetails}.
 *
 * @param <K> Selection key type.
 */
@Keep
public abstract class SelectionViewHolder<K> extends RecyclerView.ViewHolder {
    protected ItemDetailsLookup.ItemDetails<K> mDetails;

    public SelectionViewHolder(View itemView) {
        super(itemView);
    }

    public ItemDetailsLookup.ItemDetails<K> getItemDetails() {
        return mDetails;
    }

    public abstract boolean isInDragRegion(MotionEvent event);

    public abstract boolean isInSelectRegion(MotionEvent event);

    /**
     * Sets the selection key of the bound item.
     */
    public abstract void updateKey(K key);
}
