/*
 * Caches the current process name in a public mutable field, so the platform is asked only while
 * that field is empty.
 */
package app.device

import android.app.Application
import android.content.Context

object ProcessNameCache {
    @JvmField
    var cachedProcessName: String = ""

    @JvmStatic
    fun getProcessName(context: Context): String {
        if (cachedProcessName.isEmpty()) {
            val name = Application.getProcessName()

            cachedProcessName = name

        }
        return cachedProcessName
    }
}
