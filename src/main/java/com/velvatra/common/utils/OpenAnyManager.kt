/*
 * Answers two questions about a separate app with a fixed package name: can it take a
 * file-creation intent, and is it present, either installed or listed by getEvsaTixInfo.
 * hasCreateFileFunction needs the app installed and at least one of its activities answering the
 * create action. hasIndependentApk ORs installation with isIndependentAppRemovable, which
 * EvsaTixChecker computes once through a lazy.
 */
package com.velvatra.common.utils

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.OplusPackageManager
import android.content.pm.PackageManager
import com.velvatra.common.MyApplication

object OpenAnyManager {

    private const val TAG = "OpenAnyManager"
    private const val INDEPENDENT_APP_PKG_NAME = "andes.oplus.documentsreader"
    private const val INTENT_ACTION_FILE_CREATE = "oplus.intent.action.FILE_CREATE_BY_YOZO_SOFT"

    /**
     * There is no backing field, so every read repeats both the installation check and the
     * activity query.
     */
    val hasCreateFileFunction: Boolean
        get() {
            // 检测应用是否安装
            val installed = PackageUtils.isPackageInstalled(MyApplication.getAppContext(), INDEPENDENT_APP_PKG_NAME)
            FileLogger.debugTag(TAG, "hasCreateFileFunctionInOpenAnyApp -> installed $installed")
            if (!installed) {
                return false
            }
            // 检测应用是否具有新建的功能
            Intent().apply {
                `package` = INDEPENDENT_APP_PKG_NAME
                action = INTENT_ACTION_FILE_CREATE
            }.let {
                try {
                    val resultList = MyApplication.getAppContext().packageManager.queryIntentActivities(it, PackageManager.MATCH_DEFAULT_ONLY)
                    if (resultList.isEmpty()) {
                        FileLogger.debugTag(TAG, "hasCreateFileFunctionInOpenAnyApp -> resultList isEmpty")
                        return false
                    }
                } catch (e: ActivityNotFoundException) {
                    FileLogger.errorTag(TAG, e.message)
                    return false
                }
            }
            return true
        }

    /**
     * 检测是否存在独立apk
     * 1. 检测独立应用是否安装
     * 2. 检测独立应用是否为可卸载应用
     */
    fun hasIndependentApk(): Boolean {
        // Both checks run even after the first succeeds, and either one alone gives true, so a
        // removable-listed app that isn't installed still counts.
        var hasApp = false
        if (PackageUtils.isPackageInstalled(MyApplication.getAppContext(), INDEPENDENT_APP_PKG_NAME)) {
            FileLogger.infoTag(TAG, "Independent app has installed")
            hasApp = true
        }
        if (isIndependentAppRemovable()) {
            FileLogger.infoTag(TAG, "Independent app is removable and return.")
            hasApp = true
        }
        FileLogger.debugTag(TAG, "hasIndependentApk result:$hasApp")
        return hasApp
    }

    /**
     * 检测独立应用是否存在可卸载应用信息
     */
    fun isIndependentAppRemovable(): Boolean {
        // Later calls reuse the first result, so changes after that point are not seen.
        return removableLazy.value
    }

    private val removableLazy = lazy(EvsaTixChecker)

    private object EvsaTixChecker : Function0<Boolean> {
        override fun invoke(): Boolean {
            // Below API 31 the lookup is skipped and the result is false.
            if (!AndroidVersion.isAtLeastApi31()) {
                FileLogger.warnTag(TAG, "removable app is under Android S")
                return false
            }
            val evsaTixInfo = OplusPackageManager.getOplusPackageManager(MyApplication.getAppContext()).getEvsaTixInfo(INDEPENDENT_APP_PKG_NAME)
            evsaTixInfo?.apply {
                FileLogger.infoTag(TAG, "removable app: ${this.packageName} ${this.versionName}")
            }
            return evsaTixInfo != null
        }
    }
}
