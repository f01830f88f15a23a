// Stand-in for the widget library's base activity: an AppCompatActivity with the hooks the code's
// activity delegate asks of it, under their shortened names.
package com.garberex.appcompat.baseview.base

import android.content.pm.ActivityInfo
import androidx.appcompat.app.AppCompatActivity

open class COUIBaseActivity : AppCompatActivity() {

    /** The status bar mode: 0 a plain bar, 1 content drawn under a transparent bar. */
    open fun Y0(): Int = 0

    /** Whether the action bar shows the up arrow. */
    open fun a1(): Boolean = true

    /** Whether the activity follows the device's orientation setting. */
    open fun V0(): Boolean = false

    /** The requested orientation for the orientation setting [orientation]. */
    open fun W0(orientation: Int): Int = when (orientation) {
        1 -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        2 -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        else -> ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    }

    /** Told once the orientation setting changed to [orientation] and the new orientation was requested. */
    open fun b1(orientation: Int) = Unit

    /** Told which requested permissions were granted. */
    open fun c1(permissions: List<String>) = Unit

    /** Told which requested permissions were denied. */
    open fun d1(permissions: List<String>) = Unit

    /** Told the permissions asked for, on every refresh. */
    open fun e1(permissions: List<String>) = Unit
}
