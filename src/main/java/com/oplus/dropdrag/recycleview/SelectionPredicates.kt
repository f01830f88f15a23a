package com.oplus.dropdrag.recycleview

import androidx.annotation.Keep

/**
 * Rules deciding which items may change selection state.
 */
@Keep
object SelectionPredicates {

    @Keep
    interface SelectionPredicate<K> {
        fun canSetStateForKey(key: K, nextState: Boolean): Boolean

        fun canSetStateAtPosition(position: Int, nextState: Boolean): Boolean

        fun canSelectMultiple(): Boolean
    }

    /**
     * Any item may be selected or deselected, and several at once.
     */
    @JvmStatic
    fun <K> createMultiplesSelect(): SelectionPredicate<K> = object : SelectionPredicate<K> {
        override fun canSetStateForKey(key: K, nextState: Boolean): Boolean = true

        override fun canSetStateAtPosition(position: Int, nextState: Boolean): Boolean = true

        override fun canSelectMultiple(): Boolean = true
    }
}
