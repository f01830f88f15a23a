package com.heytap.nearx.track.internal.common

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.util.concurrent.CopyOnWriteArrayList

/** Told when the app goes to the background or comes back. */
interface AppLifeListener {
    fun onAppBackground() {}

    fun onChanged() {}
}

/**
 * Follows the app's started activities: the last one stopping sends the app to the background, the
 * first one starting brings it back; each change is told to the listeners.
 */
class AppLifeManager private constructor() : Application.ActivityLifecycleCallbacks {

    private val listeners = CopyOnWriteArrayList<AppLifeListener>()
    private var started = 0
    private var application: Application? = null

    @Synchronized
    fun init(application: Application) {
        if (this.application != null) return
        this.application = application
        application.registerActivityLifecycleCallbacks(this)
    }

    fun addListener(listener: AppLifeListener) {
        listeners.addIfAbsent(listener)
    }

    override fun onActivityStarted(activity: Activity) {
        if (started++ == 0) listeners.forEach { it.onChanged() }
    }

    override fun onActivityStopped(activity: Activity) {
        if (started > 0 && --started == 0) {
            listeners.forEach {
                it.onAppBackground()
                it.onChanged()
            }
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}

    companion object {
        val instance: AppLifeManager by lazy { AppLifeManager() }
    }
}
