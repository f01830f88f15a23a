/*
 * Callback given the clicked item's details, keyed by type K, with its MotionEvent; returns a
 * boolean.
 */
package com.oplus.dropdrag;

import android.view.MotionEvent;

import androidx.annotation.Keep;

import com.oplus.dropdrag.recycleview.ItemDetailsLookup;

@Keep
public interface OnItemClickListener<K> {
    boolean onItemClick(ItemDetailsLookup.ItemDetails<K> item, MotionEvent event);
}
