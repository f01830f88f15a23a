/*
 * Shows a snack bar with one action button over an activity's content view or over a given panel.
 * Each show method first returns silently when the activity is finishing, destroyed or has no
 * window. It then turns off child clipping on the host view before building the bar with
 * COUISnackBar.make. showSnackBarByResId resolves its string and delegates to
 * showSnackBarWithText, which always uses the result_view action label.
 */
package com.velvatra.common.utils

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import com.garberex.appcompat.snackbar.COUISnackBar
import com.velvatra.common.FileManagerStringIds

object SnackBarUtils {

    /**
     * Lets a screen report whether a snack bar may appear and which view group should hold it.
     */
    interface SnackBarHost {
        fun isSnackBarAllowed(): Boolean
        fun getSnackBarParent(): ViewGroup?
    }

    @JvmStatic
    fun showSnackBar(
        context: Activity,
        @StringRes textResId: Int,
        @StringRes actionResId: Int,
        clickListener: View.OnClickListener
    ) {
        if (context.isFinishing || context.isDestroyed || context.window == null) {
            return
        }
        // Without a content view nothing is shown.
        val cl = context.findViewById<ViewGroup>(android.R.id.content) ?: return
        cl.clipChildren = false
        val make = COUISnackBar.make(cl, context.getString(textResId), 2000)
        make.y(actionResId, clickListener)
        make.A()
    }

    fun showSnackBarByResId(context: Activity, @StringRes resId: Int, clickListener: View.OnClickListener) {
        val text = context.getString(resId)
        showSnackBarWithText(context, text, clickListener)
    }

    fun showSnackBarWithText(context: Activity, textDescription: String, clickListener: View.OnClickListener) {
        if (context.isFinishing || context.isDestroyed || context.window == null) {
            return
        }
        val cl = context.findViewById<ViewGroup>(android.R.id.content) ?: return
        cl.clipChildren = false
        val make = COUISnackBar.make(cl, textDescription, 2000)
        make.y(FileManagerStringIds.result_view, clickListener)
        make.A()
    }

    @JvmStatic
    fun showSnackBarInPanel(
        context: Activity,
        panel: ViewGroup,
        @StringRes textResId: Int,
        @StringRes actionId: Int,
        clickListener: View.OnClickListener
    ) {
        if (context.isFinishing || context.isDestroyed || context.window == null) {
            return
        }
        // Here the given panel hosts the bar instead of the content view.
        panel.clipChildren = false
        val make = COUISnackBar.make(panel, context.getString(textResId), 2000)
        make.y(actionId, clickListener)
        make.A()
    }
}
