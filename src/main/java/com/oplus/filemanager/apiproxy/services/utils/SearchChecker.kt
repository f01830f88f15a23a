/*
 * Checks the preconditions for search and returns integer codes, where 200 means success.
 * checkSearchAvailability runs the privacy-policy check first and the storage-permission check
 * only if that passed, so the first failing code is returned. validateFileType accepts the types
 * that SearchFileType can map to suffixes, and isSuccess compares a code with 200.
 * isSupportDortaVan combines a flag from a resolved DmpSearchApi with
 * SearchFileType.isSearchableType.
 */
package com.oplus.filemanager.apiproxy.services.utils

import com.velvatra.common.controller.PrivacyPolicyController
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.LazyResolver
import com.velvatra.common.utils.PermissionUtils
import dmp.DmpSearchApi

/**
 * 全局搜索-搜索前置条件检测工具类.
 *
 */
object SearchChecker {

    private const val TAG = "SearchChecker"

    /**
     * 检测搜索可用性.
     *
     * @return 搜索可用返回200,其他类型失败
     */
    fun checkSearchAvailability(): Int {
        var checkResult = checkBaseSearchSupport()
        // When the policy was not agreed, the result stays 102 and the storage permission is never
        // checked.
        if (checkResult == 200) {
            checkResult = checkDmpSupport()
        }
        FileLogger.debugWithTag(TAG, "check result:$checkResult")
        return checkResult
    }

    /**
     * 检测fileType是否合法.
     *
     * @param fileType 文件类型.
     * @return 合法返回200,其他类型失败
     */
    fun validateFileType(fileType: Int): Int {
        // The range is inclusive: 0 and 13 give 200, while -1 and 14 give 105.
        return if (fileType in 0..13) {
            200
        } else {
            105
        }
    }

    /**
     * 检测基础搜索是否支持.
     *
     * @return 检测结果.
     */
    fun checkBaseSearchSupport(): Int {
        if (!PrivacyPolicyController.hasAgreed()) {
            return 102
        }
        return 200
    }

    /**
     * 检测Dmp是否支持.
     *
     * @return 检测结果.
     */
    fun checkDmpSupport(): Int {
        if (!PermissionUtils.hasStoragePermissionNow()) {
            return 103
        }
        return 200
    }

    /**
     * 结果成功.
     *
     * @param code 结果码
     * @return true 成功  false 失败.
     */
    fun isSuccess(code: Int): Boolean {
        return 200 == code
    }

    fun isSupportDortaVan(fileType: Int): Boolean {
        val dortaVanApi: DmpSearchApi? = LazyResolver.resolve<DmpSearchApi>()
        // If no DortaVanApi is registered, DMP counts as not loaded.
        val isLoadDmp = dortaVanApi?.isShouldLoadDMP() ?: false
        val supportType = SearchFileType.isSearchableType(fileType)
        FileLogger.debugWithTag(TAG, "isSupportDortaVan fileType:$fileType isLoadDmp:$isLoadDmp supportType:$supportType")
        // Both conditions must hold, so fileType 5 gives false even when DMP should load.
        return isLoadDmp && supportType
    }

}
