/*
 * Stand-in for the vendor UI library's per-page start-up helper (package appinit; no registry
 * serves it). On the phone it prepares the library's theme for a page; the stand-in widgets need
 * no preparing, so init only notes the context, and the theme helper reads night mode from the
 * context's configuration.
 */
package appinit

import android.app.Activity
import android.content.Context
import android.content.res.Configuration

object AppInitHelper {
    class ThemeHelper {
        fun isNightMode(context: Context): Boolean =
            (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
    }

    private val themeHelper = ThemeHelper()

    @JvmStatic
    fun getInstance(): AppInitHelper = this

    @JvmStatic
    fun themeHelper(): ThemeHelper = themeHelper

    fun init(context: Context) {
    }

    /** Prepares the library's theme for one page; the stand-in widgets need none. */
    fun setup(activity: Activity) {
    }
}
