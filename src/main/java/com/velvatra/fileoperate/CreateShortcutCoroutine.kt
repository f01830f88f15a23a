/*
 * Starts shortcut creation for the first selected file only. Despite its name, the function is not
 * suspending and launches nothing; the scope is only handed to the callback.
 */
package com.velvatra.fileoperate

import androidx.activity.ComponentActivity
import com.velvatra.common.utils.ShortcutUtils
import java.util.ArrayList
import kotlinx.coroutines.CoroutineScope
import app.base.BaseFileBean

fun createShortcutCoroutine(
    scope: CoroutineScope,
    activity: ComponentActivity,
    list: ArrayList<BaseFileBean>,
    controller: NormalFileOperateController
) {
    // list[0] throws on an empty list, so callers must pass at least one file.
    ShortcutUtils.createShortcut(
        activity,
        list[0],
        ShortcutCallback(scope, list, activity, controller)
    )
}
