/*
 * Reads the device OUID through IdentifierManager2, starting and clearing its SDK around each
 * single read, and also offers a trimmed form that is never null.
 */
package com.oplus.questionnaire.utils

import android.content.Context
import com.velvatra.common.utils.Logger2

object StdIdUtil {

    /**
     * 返回去除首尾空白的OUid，获取不到时返回空串
     */
    fun getTrimmedOuid(context: Context): String {
        val oUid: String? = getOuidFromStdId(context)
        // Null or empty gives ""; a whitespace-only value also trims to "".
        return if (oUid.isNullOrEmpty()) {
            ""
        } else oUid.trim()
    }

    fun getOuidFromStdId(appContext: Context): String? {
        IdentifierManager2.initSdk(appContext)
        val oUid = IdentifierManager2.getDeviceId(appContext)
        IdentifierManager2.clearSdk(appContext)
        Logger2.debug("OpenIdUtil", "getOUIDFromStdId:$oUid")
        return oUid
    }
}
