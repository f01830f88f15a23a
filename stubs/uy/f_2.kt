/*
 * Joins uy.f_2 (kotlinx.coroutines awaitAll) to the real library: the code calls it by a minifier's name that no library has
 * (gaps.md §1b/§1d/§1g); this hands on to the real one.
 */
package uy

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.awaitAll

object f_2 {
    /** awaitAll. */
    suspend fun <T> a(deferreds: Collection<Deferred<T>>): List<T> = deferreds.awaitAll()
}
