/*
 * Joins uy.y0_2 (kotlinx.coroutines Dispatchers) to the real library: the code calls it by a minifier's name that no library has
 * (gaps.md §1b/§1d/§1g); this hands on to the real one.
 */
package uy

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

object y0_2 {
    /** Dispatchers.IO. */
    @JvmStatic
    fun b(): CoroutineDispatcher = Dispatchers.IO

    /** Dispatchers.Default. */
    @JvmStatic
    fun c(): CoroutineDispatcher = Dispatchers.Default
}
