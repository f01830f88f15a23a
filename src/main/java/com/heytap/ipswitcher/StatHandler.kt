/*
 * Carries the context, app code, logger and executor used for statistics. onEvent only writes the
 * event name and its key-value pairs to the logger, so nothing is recorded when logger is null.
 */
package com.heytap.ipswitcher

import android.content.Context
import netcore.Logger2 as Logger
import statistics.ServiceInfo2
import statistics.StatisticCaller
import java.util.concurrent.Executor
import java.util.concurrent.Executors

class StatHandler(
    val context: Context,
    val appCode: Int = ServiceInfo2.APP_CODE,
    statisticCallback: StatisticCaller? = null,
    val logger: Logger? = null,
    val executor: Executor = Executors.newSingleThreadExecutor(),
) {

    private var statisticCallback: StatisticCaller? = null

    fun getStatisticCallback(): StatisticCaller? {
        return null
    }

    private val packageName: String by lazy {
        context.packageName
    }

    private val versionCode: Int by lazy {
        // Resolved on first read; if the package lookup throws, the version code falls back to 0.
        runCatching { context.packageManager.getPackageInfo(context.packageName, 0).versionCode }.getOrElse { 0 }
    }

    fun onEvent(event: String, vararg keyValue: Pair<String, String>) {
        logger?.log("IPv6 StatHandler", "event $event,value ${keyValue.toList()}")
    }
}
