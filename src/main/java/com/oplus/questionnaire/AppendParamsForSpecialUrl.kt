/*
 * Builds the questionnaire page URL by appending os, trimmed ouid and client query parameters; the
 * ouid is read on the IO dispatcher and awaited first.
 */
package com.oplus.questionnaire

import com.oplus.questionnaire.utils.StdIdUtil
import feedbackdevice.DeviceInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

suspend fun CdpH5Activity.appendParamsForSpecialUrl(
    url: String,
    versionName: String
): String = coroutineScope {
    val ouid = async(Dispatchers.IO) { StdIdUtil.getTrimmedOuid(applicationContext) }.await()
    val sb = StringBuilder(url)
    // A "?" is always added, so url u with version 2.1 becomes u?os=…&ouid=…&client=<package>@2.1.
    sb.append("?os=${DeviceInfo.osVersion.value}")
        .append("&ouid=${ouid}")
        .append("&client=${packageName}@${versionName}")
    sb.toString()
}
