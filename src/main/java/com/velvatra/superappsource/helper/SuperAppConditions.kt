/*
 * Decides whether the owork feature may be offered, requiring all four checks to pass. The package
 * com.oplus.owork must be installed, at least one of PathConfig's download directories must exist,
 * the stored preference must not turn the feature off, and the current user must be the system
 * user.
 */
package com.velvatra.superappsource.helper

import android.content.Context
import app.category.PathConfig
import com.velvatra.common.fileutils.JavaFileHelper
import com.velvatra.common.utils.Logger2
import com.velvatra.common.utils.PackageUtils
import com.velvatra.common.utils.PreferenceUtils
import com.velvatra.common.utils.UserManagerUtils

private const val TAG = "SupperAppConditions"

object SuperAppConditions {
    /**
     * oworks条件
     */
    @JvmStatic
    fun isOworkConditionMet(context: Context): Boolean {
        val oworkExist = PackageUtils.isPackageInstalled(context, "com.oplus.owork")
        val downloadPathExist = JavaFileHelper.anyPathExists(PathConfig.downloadDirs)
        // A preference that was never written counts as shown, because the default is true.
        val oworkFunctionShow = PreferenceUtils.getBoolean(
            key = "owork_function_show",
            default = true
        )
        val isSystemUser = UserManagerUtils.isSystemUser2(context)
        Logger2.debugWithTag(
            TAG,
            "check owork condition: installed = $oworkExist - dirExists = $downloadPathExist - funcShow = $oworkFunctionShow"
        )
        // All four values are computed before this line, so every check always runs; the log above
        // reports three of them but not the system-user flag.
        return oworkExist && downloadPathExist && oworkFunctionShow && isSystemUser
    }
}
