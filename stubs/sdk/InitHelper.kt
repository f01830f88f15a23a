// Stands in for the vendor SDK's initialiser that the app calls first in its start thread.
// The SDK's system services are absent on this host: init only records the application context.
package sdk

import android.content.Context

object InitHelper {
    @Volatile
    private var context: Context? = null

    @JvmStatic
    fun init(context: Context) {
        this.context = context.applicationContext
    }
}
