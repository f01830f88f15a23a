// Stands in for the vendor's system-adapter SDK that the app sets up at start on API 33 and up.
// This host has no such system service, so there is nothing to connect to: init only records the
// application context.
package adapter

import android.content.Context

object AdapterHelper {
    @Volatile
    private var context: Context? = null

    @JvmStatic
    fun init(context: Context?) {
        this.context = context?.applicationContext ?: context
    }
}
