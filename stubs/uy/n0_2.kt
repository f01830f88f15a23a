/*
 * Joins uy.n0_2 (kotlinx.coroutines MainScope) to the real library: the code calls it by a minifier's name that no library has
 * (gaps.md §1b/§1d/§1g); this hands on to the real one.
 */
package uy

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope

object n0_2 {
    /** MainScope(). */
    @JvmStatic
    fun b(): CoroutineScope = MainScope()
}
