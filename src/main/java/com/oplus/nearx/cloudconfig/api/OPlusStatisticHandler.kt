/*
 * Forwards each custom statistic event to StatisticHelper's shared instance and writes a debug
 * line for it. Warnings raised during recording are passed back through a callback to the supplied
 * ConfigLogger.
 */
package com.oplus.nearx.cloudconfig.api

import android.content.Context
import cloudlog.ConfigLogger
import statistic.StatisticHelper

class OPlusStatisticHandler(context: Context, private val logger: ConfigLogger) :
    StatisticHandler {

    override fun recordCustomEvent(
        context: Context,
        type: Int,
        categoryId: String,
        eventId: String,
        map: Map<String, String>
    ) {
        logger.debug(TAG, "使用统计数据上报模块")
        StatisticHelper.instance.recordCustomEvent(context, type, categoryId, eventId, map) { tag, message, throwable ->
            logger.warn(tag, message, throwable)
        }

    }

    companion object {
        private const val TAG = "OPlusStatisticHandler"
    }
}
