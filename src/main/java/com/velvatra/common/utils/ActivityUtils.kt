package com.velvatra.common.utils

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.oplus.anim.EffectiveAnimationView

/** The activity helpers of AndroidUtilsKt.kt and StatusBarUtils under the name their callers use. */
object ActivityUtils {
    @JvmStatic
    fun isActivityDestroyed(activity: Activity): Boolean = activity.isActivityDestroyed()

    @JvmStatic
    fun isContextDestroyed(context: Context): Boolean = context.isContextDestroyed()

    @JvmStatic
    fun registerReceiverCompat(context: Context, receiver: BroadcastReceiver?, filter: IntentFilter): Intent? =
        context.registerReceiverCompat(receiver, filter)

    @JvmStatic
    fun releaseAnimationView(view: EffectiveAnimationView) = view.releaseAnimationView()

    @JvmStatic
    fun setupStatusBar(activity: Activity) = StatusBarUtils.setStatusBarStyle(activity)
}
