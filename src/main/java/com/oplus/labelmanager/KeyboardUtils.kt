/*
 * Hides the soft keyboard for a text view, passing any weakly held ResultReceiver on to get the
 * result.
 */
package com.oplus.labelmanager

import android.os.ResultReceiver
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import com.velvatra.common.MyApplication
import java.lang.ref.WeakReference

object KeyboardUtils {
    val inputMethodManager: InputMethodManager by lazy {
        // Fetched from the application context on first use; the !! throws if the service is
        // missing.
        MyApplication.appContext.getSystemService(InputMethodManager::class.java)!!
    }

    @JvmStatic
    fun hideSoftInput(view: TextView, labelManagerResultReceiver: WeakReference<ResultReceiver>? = null) {
        inputMethodManager.hideSoftInputFromWindow(
            view.windowToken,
            0,
            labelManagerResultReceiver?.get()
        )
    }
}
