/*
 * Activity extensions returning the runtime class name, and a target that is always null.
 */
package crypto

import android.app.Activity
import crashprops.ActivityParams

fun Activity.getActivityClassName(): String {
    return javaClass.name
}

fun Activity.getActivityTarget(): ActivityParams? {
    return null
}
