// Stand-in for the widget library's theme helper under the name the code calls: h() gives the
// shared helper, a(activity) applies the library's theme overlay, which the stand-in's widgets do
// not need.
package com.garberex.appcompat.theme

import android.app.Activity

class a_2 private constructor() {

    fun a(activity: Activity?) = Unit

    companion object {
        private val INSTANCE = a_2()

        @JvmStatic
        fun h(): a_2 = INSTANCE
    }
}
