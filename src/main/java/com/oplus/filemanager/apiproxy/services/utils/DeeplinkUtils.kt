/*
 * Reads one query parameter from the data URI of a VIEW intent and logs the key and value. Any
 * other action, or a missing URI or parameter, yields null.
 */
package com.oplus.filemanager.apiproxy.services.utils

import android.content.Intent
import com.velvatra.common.utils.FileLogger

object DeeplinkUtils {

    @JvmStatic
    fun getValueFromDeepLink(intent: Intent, key: String): String? {
        val value  =  if (intent.action == Intent.ACTION_VIEW) {
            intent.data?.getQueryParameter(key)
        } else {
            null
        }
        FileLogger.debugWithTag("DeeplinkUtils", "getValueFromDeepLink $key -> $value")
        return value

    }
}
