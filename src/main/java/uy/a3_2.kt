package uy

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

// Coroutine context element carrying a single mutable flag
class a3_2: AbstractCoroutineContextElement(Key) {
    /**
     * Key is the companion, so a context lookup with a3_2 finds this element.
     */
    companion object Key: CoroutineContext.Key<a3_2>
    @JvmField var b: Boolean = false
}
