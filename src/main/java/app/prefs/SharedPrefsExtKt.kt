/*
 * Lets any Context save a preference through SharedPrefsHelper using apply.
 */
package app.prefs

import android.content.Context

fun Context.putPreference(key: String, value: Any) {
    SharedPrefsHelper.put(this, key, value)
}
