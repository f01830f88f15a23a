/*
 * Picks a dialog's window animation style and gravity from two inputs: whether the screen counts
 * as a tablet and whether a popup list view is given. Both choosers call isTablet, which reads the
 * smallest screen width from the current configuration.
 */
package app.animation

import android.content.Context
import android.view.Gravity
import android.view.View
import com.oplus.filemanager.R.style as ThemeRes
import com.oplus.filemanager.R.style as PopupRes

/**
 * Window animation and gravity of the dialogs: bottom sheets on phones, centred on tablets.
 */
object DialogAnimationUtils {
    @JvmStatic
    @JvmOverloads
    fun getDialogAnimStyle(
        context: Context,
        hasEditTextView: Boolean = false,
        popupListView: View? = null
    ): Int {
        // Order matters: an edit text without a popup list gets the keyboard style even on a
        // tablet, and a phone gets the plain style even with a popup list.
        return when {
            hasEditTextView && popupListView == null -> ThemeRes.Animation_COUI_Dialog_AutoShowKeyboard
            !isTablet(context) -> ThemeRes.Animation_COUI_Dialog
            popupListView != null -> PopupRes.Animation_COUI_PopupListWindow
            else -> ThemeRes.Animation_COUI_Dialog_Alpha
        }
    }

    @JvmStatic
    @JvmOverloads
    fun getDialogGravity(
        context: Context,
        popupListView: View? = null
    ): Int {
        return when {
            // On a phone the popup list view is ignored and the dialog sits at the bottom.
            isTablet(context) && popupListView != null -> Gravity.TOP or Gravity.LEFT
            isTablet(context) -> Gravity.CENTER
            else -> Gravity.BOTTOM
        }
    }

    @JvmStatic
    fun isTablet(context: Context): Boolean {
        return context.resources.configuration.smallestScreenWidthDp >= 480
    }
}
