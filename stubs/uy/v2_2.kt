/*
 * Joins uy.v2_2 (kotlinx.coroutines timeouts) to the real library: the code calls it by a minifier's name that no library has
 * (gaps.md §1b/§1d/§1g); this hands on to the real one.
 */
package uy

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull

object v2_2 {
    /** withTimeout. */
    suspend fun <T> d(timeMillis: Long, block: suspend CoroutineScope.() -> T): T = withTimeout(timeMillis, block)

    /** withTimeoutOrNull. */
    suspend fun <T> c(timeoutMillis: Long, block: suspend CoroutineScope.() -> T): T? =
        withTimeoutOrNull(timeoutMillis, block)
}
