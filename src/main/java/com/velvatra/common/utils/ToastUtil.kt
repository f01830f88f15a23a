package com.velvatra.common.utils

import androidx.annotation.StringRes

/** The toasts under the forms these callers use, handing on to ToastUtils. */
object ToastUtil {
    @JvmStatic
    fun show(@StringRes resId: Int) = ToastUtils.showShortToast(resId)

    @JvmStatic
    fun showShort(@StringRes resId: Int) = ToastUtils.showShortToast(resId)

    @JvmStatic
    fun showToast(@StringRes resId: Int) = ToastUtils.showShortToast(resId)

    @JvmStatic
    fun showLong(@StringRes resId: Int) = ToastUtils.showLongToast(resId)
}
