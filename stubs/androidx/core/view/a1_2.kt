/*
 * Joins androidx.core.view.a1_2 (ViewCompat) to the real library: the code calls it by a minifier's name that no library has
 * (gaps.md §1b/§1d/§1g); this hands on to the real one.
 */
package androidx.core.view

import android.view.View

object a1_2 {
    /** ViewCompat.getLayoutDirection. */
    @JvmStatic
    fun x(view: View): Int = ViewCompat.getLayoutDirection(view)

    /** ViewCompat.hasOverlappingRendering. */
    @JvmStatic
    fun O(view: View): Boolean = ViewCompat.hasOverlappingRendering(view)

    /** ViewCompat.getRootWindowInsets. */
    @JvmStatic
    fun F(view: View): WindowInsetsCompat? = ViewCompat.getRootWindowInsets(view)
}
