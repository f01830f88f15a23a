package com.ixtavio.overseas.ad.entry.nv.interapi.autoplay

import android.app.Activity
import java.lang.ref.WeakReference

/** Knows the activity in front, where an auto-play (auto-display) ad may start. */
object AutoPlayAdHub {
    private var resumed: WeakReference<Activity>? = null

    @JvmStatic
    fun onActivityCreated(activity: Activity) {
    }

    @JvmStatic
    fun onActivityResumed(activity: Activity) {
        resumed = WeakReference(activity)
    }

    @JvmStatic
    fun onActivityDestroyed(activity: Activity) {
        if (resumed?.get() === activity) resumed = null
    }

    @JvmStatic
    fun getResumedActivity(): Activity? = resumed?.get()
}
