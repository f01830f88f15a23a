/*
 * Joins kotlinx.coroutines.x0_2 (Dispatchers) to the real library: the code calls it by a minifier's name that no library has
 * (gaps.md §1b/§1d/§1g); this hands on to the real one.
 */
package kotlinx.coroutines

object x0_2 {
    /** Dispatchers.Default. */
    @JvmStatic
    fun a(): CoroutineDispatcher = Dispatchers.Default

    /** Dispatchers.IO. */
    @JvmStatic
    fun b(): CoroutineDispatcher = Dispatchers.IO
}
