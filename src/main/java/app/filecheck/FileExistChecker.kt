/*
 * Decides whether a file is an upgrade package by scanning its path with UpgradeChecker on the IO
 * dispatcher under a one-second timeout. Both entry points follow the same order. They first
 * require system brand support. In ozip mode they then reject paths whose extension is not "ozip".
 * They scan in the current mode, and if ozip mode allows fallback, they scan again in non-ozip
 * mode. checkExist passes the found UpgradeInfo to UpgradeConfirmHelper, while checkExistSimple
 * only reports a result. A timed-out scan ends the check with false.
 */
package app.filecheck

import android.app.Activity
import android.text.TextUtils
import app.base.BaseFileBean
import app.compat2.FeatureCompat
import app.compat2.PropertyCompat
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileManagerUtils
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import org.apache.commons.io.FilenameUtils

/**
 * 升级包文件检查器
 * 
 * 提供两个检查方法：
 * 1. checkExist: 完整检查，包括升级包检测和确认处理
 * 2. checkExistSimple: 简化检查，只判断是否为升级包
 */
object FileExistChecker {

    /**
     * 检查文件是否为升级包
     * 完整的检查方法，找到升级包后交给确认处理
     * 
     * @param activity 用户交互的Activity
     * @param bean 要检查的文件
     * @return true 表示已安排升级包确认流程
     */
    suspend fun checkExist(activity: Activity, bean: BaseFileBean): Boolean {
        // 检查系统是否支持
        if (!withContext(Dispatchers.IO) { PropertyCompat.isSystemBrandSupported }) return false

        // Read once, so the extension filter and the first scan's mode always agree.
        val ozipMode = FeatureCompat.isOzipPackageMode()
        // A null path returns false before any scanning.
        val path = bean.path ?: return false
        
        // ozip 扩展名快速检查
        if (ozipMode) {
            val ext = FilenameUtils.getExtension(path)
            // Lowercasing with Locale.ROOT makes "a.OZIP" pass and "a.zip" fail. Outside ozip
            // mode, no extension filter applies.
            if (TextUtils.isEmpty(ext) || ext.lowercase(Locale.ROOT) != "ozip") {
                return false
            }
        }

        // 第一次扫描：使用当前模式对应的检查方式
        var info: UpgradeInfo? = null
        try {
            // A scan longer than 1000 ms throws TimeoutCancellationException. It is caught here,
            // and no fallback scan is tried.
            withTimeout(1000) {
                withContext(Dispatchers.IO) {
                    // info is a var assigned inside the lambda, so the checks below need info!!
                    // instead of a smart cast.
                    info = UpgradeChecker(ozipMode).scanPackage(path)
                }
            }
        } catch (_: TimeoutCancellationException) {
            FileLogger.debugWithTag("BaseFileBean", "checkExist timeout")
            return false
        }
        
        // 如果找到升级包，处理并返回
        if (info != null) {
            // The second argument is passed as null.
            UpgradeConfirmHelper.checkAndConfirm(activity, null, path, info!!)
            return true
        }

        // ozip 模式下若允许回退，再用非 ozip 模式检查一次
        if (ozipMode && FileManagerUtils.isFallbackScanEnabled()) {
            try {
                withTimeout(1000) {
                    withContext(Dispatchers.IO) {
                        info = UpgradeChecker(false).scanPackage(path)
                    }
                }
            } catch (_: TimeoutCancellationException) {
                FileLogger.debugWithTag("BaseFileBean", "checkExist timeout")
                // A timeout on this second scan also returns false, even though the first scan
                // finished.
                return false
            }
            if (info != null) {
                UpgradeConfirmHelper.checkAndConfirm(activity, null, path, info!!)
                return true
            }
        }
        return false
    }

    /**
     * 检查文件是否为升级包
     * 简化版本，只判断是否为升级包，不涉及 UI 交互
     * 
     * @param bean 要检查的文件
     * @return true 表示文件是升级包
     */
    suspend fun checkExistSimple(bean: BaseFileBean): Boolean {
        // 检查系统是否支持
        if (!withContext(Dispatchers.IO) { PropertyCompat.isSystemBrandSupported }) return false

        val ozipMode = FeatureCompat.isOzipPackageMode()
        val path = bean.path ?: return false
        // Computed in every mode but only checked in ozip mode.
        val ext = FilenameUtils.getExtension(path)
        
        // ozip 模式下只接受 ozip 扩展名
        if (ozipMode && (ext.isNullOrEmpty() || ext.lowercase(Locale.ROOT) != "ozip")) {
            return false
        }

        // 第一次扫描：使用当前模式对应的检查方式
        var info: UpgradeInfo? = null
        try {
            withTimeout(1000) {
                withContext(Dispatchers.IO) {
                    info = UpgradeChecker(ozipMode).scanPackage(path)
                }
            }
        } catch (_: TimeoutCancellationException) {
            FileLogger.debugWithTag("BaseFileBean", "checkExist timeout")
            return false
        }

        // Returns without any UI step, unlike checkExist.
        if (info != null) return true

        // ozip 模式下若允许回退，再用非 ozip 模式检查一次
        if (ozipMode && FileManagerUtils.isFallbackScanEnabled()) {
            try {
                withTimeout(1000) {
                    withContext(Dispatchers.IO) {
                        info = UpgradeChecker(false).scanPackage(path)
                    }
                }
            } catch (_: TimeoutCancellationException) {
                FileLogger.debugWithTag("BaseFileBean", "checkExist timeout")
                return false
            }
        }

        // Reflects the fallback scan if it ran, otherwise the first scan's null result.
        return info != null
    }
}
