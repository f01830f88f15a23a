/*
 * Joins uy.i_2 (kotlinx.coroutines builders) to the real library: the code calls it by a minifier's name that no library has
 * (gaps.md §1b/§1d/§1g); this hands on to the real one.
 */
package uy

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

object i_2 {
    /** launch. */
    @JvmStatic
    fun d(
        scope: CoroutineScope,
        context: CoroutineContext = EmptyCoroutineContext,
        start: CoroutineStart? = null,
        block: suspend CoroutineScope.() -> Unit
    ): Job = scope.launch(context, start ?: CoroutineStart.DEFAULT, block)

    /** async. */
    @JvmStatic
    fun <T> b(
        scope: CoroutineScope,
        context: CoroutineContext = EmptyCoroutineContext,
        start: CoroutineStart? = null,
        block: suspend CoroutineScope.() -> T
    ): Deferred<T> = scope.async(context, start ?: CoroutineStart.DEFAULT, block)

    /** runBlocking. */
    @JvmStatic
    fun <T> f(context: CoroutineContext = EmptyCoroutineContext, block: suspend CoroutineScope.() -> T): T =
        runBlocking(context, block)
}
