/*
 * Keeps Activity instances in push order so the latest one added and not yet removed can be read
 * back. put pushes a class name with a weak reference, remove drops the records pointing at that
 * instance, and the getters read the top record; each call logs exceptions instead of throwing.
 */
package com.ixtavio.overseas.ad.api.helper

import android.app.Activity
import com.ixtavio.overseas.ad.api.utils.AdLogUtils
import java.lang.ref.WeakReference
import java.util.Stack

object ActivityStackHelper {

    private val activityStack = Stack<ActivityTaskRecord>()

    @JvmStatic
    fun getTopActivity(): Activity? {
        try {
            // On an empty stack peek throws, so the catch returns null; a cleared reference also
            // gives null.
            return activityStack.peek()?.ref?.get()
        } catch (e: Exception) {
            AdLogUtils.e("ActivityStackHelper", e)
        }
        return null;
    }

    @JvmStatic
    fun getTopActivityName(): String {
        try {
            // An empty stack also ends in the catch, giving "".
            return activityStack.peek()?.className ?: ""
        } catch (e: Exception) {
            AdLogUtils.e("ActivityStackHelper", e)
        }
        return ""
    }

    fun put(activity: Activity) {
        try {
            // The weak reference does not keep the activity from being garbage collected.
            activityStack.push(
                    ActivityTaskRecord(activity.componentName.className ?: "",
                            WeakReference(activity))
            )
        } catch (e: Exception) {
            AdLogUtils.e("ActivityStackHelper", e)
        }
    }

    fun remove(activity: Activity) {
        try {
            // Drops the record that refers to this very instance, leaving other stacked
            // records of the same class in place.
            activityStack.removeAll { it.ref?.get() === activity }
        } catch (e: Exception) {
            AdLogUtils.e("ActivityStackHelper", e)
        }
    }
}
