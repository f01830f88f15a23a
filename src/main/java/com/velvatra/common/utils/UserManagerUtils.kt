/*
 * Reports whether the calling process runs as the system user, read from UserManager and logged on
 * every call.
 */
package com.velvatra.common.utils

import android.content.Context
import android.os.UserManager
import android.util.Log

object UserManagerUtils {
    @JvmStatic
    fun isSystemUser2(context: Context?): Boolean {
        var isSystemUser = (context?.getSystemService(Context.USER_SERVICE) as UserManager).isSystemUser
        Log.i("UserManagerUtils","checkIsSystemUser result $isSystemUser")
        return isSystemUser
    }
}
