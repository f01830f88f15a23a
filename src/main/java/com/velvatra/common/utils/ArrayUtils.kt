package com.velvatra.common.utils

object ArrayUtils {
    fun addIfAbsent(target: Array<Any?>, element: Any?, forceAdd: Boolean = false): Array<Any?> {
        // forceAdd skips the equals-based duplicate check. When nothing is added, the same array
        // instance is returned.
        return if (forceAdd || !target.contains(element)) appendElement(target, element) else target
    }

    fun appendElement(array: Array<Any?>, element: Any?): Array<Any?> {
        // copyOf pads the new last slot with null, and the next line fills it.
        val newArray = array.copyOf(array.size + 1)
        newArray[array.size] = element
        return newArray
    }
}
