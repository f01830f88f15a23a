/*
 * Joins okhttp3.t_2 (HttpUrl) to the real library: the code calls it by a minifier's name that no library has
 * (gaps.md §1b/§1d/§1g); this hands on to the real one.
 */
package okhttp3

import okhttp3.HttpUrl.Companion.toHttpUrl

object t_2 {
    /** HttpUrl.Companion. */
    @JvmField
    val k = Companion

    object Companion {
        /** HttpUrl.get(url). */
        fun f(url: String): HttpUrl = url.toHttpUrl()
    }
}
