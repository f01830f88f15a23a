package com.velvatra.common.controller

import android.app.Activity

/**
 * Told which action of the more-menu was chosen, after the page's file operator has been asked to
 * run it.
 */
interface MoreItemClickListener {
    /** Copy was chosen. */
    fun onActivityStarted(activity: Activity)

    /** Compress was chosen. */
    fun onActivityPostCreated(activity: Activity)

    /** Decompress was chosen. */
    fun onActivityPaused(activity: Activity)

    /** Rename was chosen. */
    fun onActivityResumed(activity: Activity)

    /** Encryption was chosen. */
    fun createDelegate(activity: Activity)

    /** Details were chosen. */
    fun onActivitySaveInstanceState(activity: Activity)

    /** Open with was chosen. */
    fun onActivityStopped(activity: Activity)

    /** Upload to the cloud drive was chosen. */
    fun onActivityCreated(activity: Activity)

    /** Create shortcut was chosen. */
    fun onActivityDestroyed(activity: Activity)
}
