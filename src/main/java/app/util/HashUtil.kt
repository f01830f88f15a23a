package app.util

object HashUtil {
    /** The text's sampling hash, 0..100000, the same on every run. */
    @JvmStatic
    fun getHash(text: String): Int = (text.hashCode() and Int.MAX_VALUE) % 100001
}
