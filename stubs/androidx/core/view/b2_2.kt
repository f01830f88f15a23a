/*
 * Joins androidx.core.view.b2_2 (WindowInsetsCompat) to the real library: the code calls it by a minifier's name that no library has
 * (gaps.md §1b/§1d/§1g); this hands on to the real one.
 */
package androidx.core.view

object b2_2 {
    /** WindowInsetsCompat.Type. */
    object l_2 {
        /** Type.navigationBars. */
        @JvmStatic
        fun f(): Int = WindowInsetsCompat.Type.navigationBars()

        /** Type.systemBars. */
        @JvmStatic
        fun h(): Int = WindowInsetsCompat.Type.systemBars()

        /** Type.statusBars. */
        @JvmStatic
        fun e(): Int = WindowInsetsCompat.Type.statusBars()
    }
}
