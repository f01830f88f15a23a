@file:JvmName("AndroidUtilsKt")

package com.velvatra.common.utils

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import com.oplus.anim.EffectiveAnimationView

/**
 * 安全关闭资源
 * 
 * @param closeable 需要关闭的 AutoCloseable 对象
 */
fun closeQuietly(closeable: AutoCloseable?) {
    try {
        // A null argument does nothing. An Exception thrown while closing is swallowed, but an
        // Error still propagates.
        closeable?.close()
    } catch (e: Exception) {
        // 忽略关闭时的异常
    }
}

/**
 * The same as [closeQuietly], written on the resource.
 */
@JvmName("closeQuietlyOn")
fun AutoCloseable?.closeQuietly() = closeQuietly(this)

/**
 * 安全释放动画资源
 */
fun EffectiveAnimationView.releaseAnimationView() {
    // Any Exception during release is ignored.
    try {
        l()
        setImageDrawable(null)    // 清除图像资源
    } catch (e: Exception) {
        // 忽略动画释放时的异常
    }
}

/**
 * 检查 Context 是否已被销毁
 * 
 * @return 如果 Context 已被销毁返回 true，否则返回 false
 */
fun Context.isContextDestroyed(): Boolean {
    // Only a direct Activity is checked. A ContextWrapper around an Activity always reports false.
    return if (this is Activity) {
        this.isFinishing || this.isDestroyed
    } else {
        false
    }
}

/**
 * 检查 Activity 是否已被销毁
 * 
 * @return 如果 Activity 已被销毁返回 true，否则返回 false
 */
fun Activity.isActivityDestroyed(): Boolean {
    return isFinishing || isDestroyed
}

/**
 * 注册广播接收器
 */
fun Context.registerReceiverCompat(
    receiver: BroadcastReceiver?,
    filter: IntentFilter,
    exported: Boolean = true
): Intent? {
    // From Android 13 the export flag is passed explicitly. Below that, the two-argument call is
    // used and exported is ignored. The result is the current sticky Intent, if any.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        registerReceiver(receiver, filter, if (exported) Context.RECEIVER_EXPORTED else Context.RECEIVER_NOT_EXPORTED)
    } else {
        registerReceiver(receiver, filter)
    }
}
