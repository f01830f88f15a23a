/*
 * Reads the running app's own version code, version name and label from PackageManager. Each
 * lookup catches any exception, logs it and falls back to 0 or an empty string, so callers never
 * see a failure.
 */
package com.oplus.questionnaire.utils

import android.content.Context
import com.velvatra.common.utils.Logger2

object AppInfoUtil{
    private val logTag = AppInfoUtil::class.java.simpleName

    fun getAppVersionCode(context: Context): Int {
        try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            // longVersionCode is a Long and toInt keeps only its low 32 bits, so a value above
            // Int.MAX_VALUE does not survive intact.
            return packageInfo.longVersionCode.toInt()
        }
        catch (e: Exception)
        {
            Logger2.error(logTag, e.message)
        }
        return 0
    }

    fun getAppVersionName(context: Context): String {
        try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            return packageInfo?.versionName ?: ""
        }
        catch (e: Exception)
        {
            Logger2.error(logTag, e.message)
        }
        return ""
    }

    fun getAppName(context: Context): String {

        try
        {
            val packageManager = context.packageManager
            // A null at any step of the safe-call chain (package info, application info or label)
            // ends in the empty string below.
            val applicationName = packageManager.getPackageInfo(context.packageName, 0)
                ?.applicationInfo?.loadLabel(packageManager)?.toString()
            // If the name comes back as null, default it to an empty string
            return applicationName ?: ""
        }
        catch (e: Exception) {
            Logger2.error(logTag, e.message)
        }
        return ""
    }
}
