/*
 * Adapts a plain function into a LiveData Observer that calls it with each changed value.
 */
package com.oplus.filemanager.category.audiovideo.ui

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

@Suppress("Filename")
internal class FunctionObserver(
    private val function: (Any?) -> Unit
) : Observer<Any?>, FunctionAdapter {

    override fun onChanged(data: Any?) {
        function(data)
    }

    override fun getFunctionDelegate(): Function<*> = function

    /**
     * Equality and hash follow the wrapped function, so two wrappers around the same function
     * count as the same observer.
     */
    override fun equals(other: Any?): Boolean {
        return other is Observer<*> &&
            other is FunctionAdapter &&
            getFunctionDelegate() == other.getFunctionDelegate()
    }

    override fun hashCode(): Int {
        return getFunctionDelegate().hashCode()
    }
}
