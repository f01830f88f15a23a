/*
 * Adapts a plain function into a LiveData Observer and forwards every change to it.
 */
package com.oplus.filebrowser

import androidx.lifecycle.Observer

public class FunctionObserver<T>(@JvmField val function: (T) -> Unit) : Observer<T> {

    override fun onChanged(value: T) {

        function.invoke(value)
    }

    // Observers wrapping the same function are treated as equal
    override fun equals(other: Any?): Boolean {
        return other is FunctionObserver<*> && function == other.function
    }

    /**
     * The hash follows the wrapped function, matching equals, so equal wrappers land in the same
     * bucket.
     */
    override fun hashCode(): Int {
        return function.hashCode()
    }
}
