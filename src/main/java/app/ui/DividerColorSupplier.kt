/*
 * Resolves the couiColorDivider theme color from the view's context anew on each call.
 */
package app.ui

import com.velvatra.common.view.FileThumbView
import iv.c_2
import p4.a_2

internal class DividerColorSupplier(private val view: FileThumbView) : () -> Int {
    override fun invoke(): Int = a_2.a(view.context, c_2.couiColorDivider)
}
