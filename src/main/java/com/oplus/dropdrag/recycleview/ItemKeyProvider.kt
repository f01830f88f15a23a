package com.oplus.dropdrag.recycleview

import androidx.annotation.Keep

/**
 * Maps an adapter position to the selection key of its item.
 */
@Keep
abstract class ItemKeyProvider<K> {
    /**
     * @return the key of the item at [position], or null when it is unknown.
     */
    abstract fun getKey(position: Int): K?
}
