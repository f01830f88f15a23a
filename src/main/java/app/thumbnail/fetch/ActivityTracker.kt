package app.thumbnail.fetch

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.velvatra.thumbnail.doc.ReleaseAction
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Tracks how many activities are alive and runs [ReleaseAction] once all of them are destroyed.
 *
 * Every Activity creation increments [activityCount]; every destruction decrements it.
 * When it reaches zero, [ReleaseAction] is launched in a new coroutine scope.
 */
internal object ActivityTracker : Application.ActivityLifecycleCallbacks {

    /** Number of currently alive (created but not destroyed) activities. */
    private var activityCount = 0

    /** Guards [register] against being called more than once. */
    @Volatile
    private var registered = false

    /**
     * Registers the lifecycle callback on [application].
     * Safe to call multiple times — only the first succeeds.
     */
    fun register(application: Application) {
        if (registered) return
        registered = true
        // Activities created before registration are never counted, so their destruction can push
        // the count below zero.
        activityCount = 0
        application.registerActivityLifecycleCallbacks(this)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activityCount++
    }

    override fun onActivityDestroyed(activity: Activity) {
        // The `<= 0` check also fires when the count goes negative. A new scope is launched on
        // every such drop, so the release action can run again after later activities come and go.
        activityCount--
        if (activityCount <= 0 && !activity.isChangingConfigurations) {
            // All activities gone — run the release action
            CoroutineScope(Dispatchers.Default).launch { ReleaseAction() }
        }
    }

    // Unused lifecycle callbacks
    override fun onActivityResumed(activity: Activity) {}
    /**
     * Only creation and destruction change the count; the other callbacks are required by the
     * interface.
     */
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
