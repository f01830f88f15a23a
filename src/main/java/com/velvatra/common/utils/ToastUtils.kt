/*
 * Shows toasts from string resources or text through the application context and keeps only the
 * latest one. Each showToast cancels the previous toast, then shows and stores the new one, which
 * getToast returns.
 */
package com.velvatra.common.utils

import android.widget.Toast
import androidx.annotation.StringRes
import com.velvatra.common.MyApplication

object ToastUtils {
    // 当前显示的Toast实例
    private var currentToast : Toast? = null

    @JvmStatic
    fun showLongToast(@StringRes resId: Int) {
        showToast(MyApplication.getAppContext().getString(resId),false)
    }

    @JvmStatic
    fun showLongToastText(text: CharSequence?) {
        showToast(text,false)
    }

    @JvmStatic
    fun showShortToast(@StringRes resId: Int) {
        showToast(MyApplication.getAppContext().getString(resId), true)
    }

    @JvmStatic
    fun showShortToastText(text: CharSequence?) {
        showToast(text, true)
    }

    fun showToast(text: CharSequence?, isShort : Boolean) {
        // Null or empty text shows nothing and leaves the current toast in place.
        if (text.isNullOrEmpty()) return
        val duration = if (isShort) Toast.LENGTH_SHORT else Toast.LENGTH_LONG
        // 如果已有Toast正在显示，则取消它
        currentToast?.let {
            // Cancelling first keeps toasts from queuing behind one another.
            it.cancel()
        }
        // 创建新的Toast并显示
        currentToast = Toast.makeText(MyApplication.getAppContext(), text, duration).apply {
            show()
        }
    }

    // 获取当前Toast实例
    fun getToast(): Toast? {
        // 返回当前显示的Toast实例
        return currentToast
    }
}
