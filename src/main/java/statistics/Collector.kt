package statistics

import android.content.Context
import crashprops.ActivityParams
import crashreport.CrashListener
import crashreport.CrashReporter
import java.util.concurrent.ConcurrentHashMap

/**
 * The network SDK's crash collector: once started for a module, a crash that passes through the
 * network SDK's classes is kept in the crash store under the SDK's statistics id, the module as its
 * version.
 */
object Collector {
    private val started = ConcurrentHashMap.newKeySet<String>()

    fun start(context: Context, module: String) {
        if (!started.add(module)) return
        CrashReporter.create(context, ServiceInfo2.APP_CODE.toLong()).start(object : CrashListener {
            override fun filter(thread: Thread, throwable: Throwable): Boolean =
                generateSequence(throwable) { it.cause }.any { e ->
                    e.stackTrace.any { it.className.startsWith("okhttp3.") || it.className.startsWith("com.heytap.okhttp.") }
                }

            override fun getKvProperties(): ActivityParams? = null

            override fun getModuleVersion(): String = module
        })
    }
}
