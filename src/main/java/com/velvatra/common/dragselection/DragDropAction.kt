/*
 * Reads an activity's window flags from injected ActivityCallbacks and returns them as its main
 * category type. A failed injection is logged and yields 0.
 */
package com.velvatra.common.dragselection

import app.activity.ActivityCallbacks
import android.app.Activity
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.Logger2
import org.koin.core.component.KoinComponent

object DragDropAction : KoinComponent {

    @JvmStatic
    fun getMainCategoryType(activity: Activity): Int {
        val activityCallbacks = try {
            Injector.injectFactory<ActivityCallbacks>()
        } catch (e: Throwable) {
            Logger2.errorWithTag("Injector", "inject has error:${e.message}")
            null
        }
        return activityCallbacks?.getWindowFlags(activity) ?: 0
    }

}
