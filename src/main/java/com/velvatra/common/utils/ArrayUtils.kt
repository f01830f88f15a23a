/*
 * Grows arrays by copying into one extra slot; addIfAbsent returns the input array itself when the
 * element is present and forceAdd is false.
 */
package com.velvatra.common.utils

object ArrayUtils {
    fun <T> addIfAbsent(target: Array<T>, element: T, forceAdd: Boolean = false): Array<T> {
        return if (forceAdd || !target.contains(element)) appendElement(target, element) else target
    }

    fun <T> appendElement(array: Array<T>, element: T): Array<T> {
        val newArray = array.copyOf(array.size + 1)
        newArray[array.size] = element
        @Suppress("UNCHECKED_CAST")
        return newArray as Array<T>
    }
}
