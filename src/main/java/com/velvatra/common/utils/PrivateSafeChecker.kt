/*
 * Asks a system restriction manager, found and called through reflection, whether the private safe
 * feature is disabled, and answers false whenever the lookup or call fails.
 */
package com.velvatra.common.utils

import android.annotation.SuppressLint
import android.content.Context
import com.velvatra.common.MyApplication
import java.lang.reflect.InvocationTargetException

/**
 * The PrivateApi lint warning is suppressed because the manager class is named by a string and
 * loaded reflectively.
 */
@SuppressLint("PrivateApi")
object PrivateSafeChecker {
    private const val TAG = "PrivateSafeUtil2"

    /**
     * 检查是否禁用了私密保险箱功能
     */
    fun isPrivateGardenDisabled(): Boolean {
        // getInstance is static, so invoke gets null as its receiver and the application context
        // as its only argument, and the result of isPrivateSafeDisabled is cast to Boolean. Each
        // listed reflection exception is logged with the same tag and message and leads to false.
        try {
            // 通过反射获取OplusCustomizeRestrictionManager类
            val managerClass = Class.forName("android.os.customize.OplusCustomizeRestrictionManager")
            // 调用getInstance(Context)静态方法获取管理器实例
            val managerInstance = managerClass.getMethod("getInstance", Context::class.java)
                .invoke(null, MyApplication.appContext)
            // 调用isPrivateSafeDisabled()方法检查是否禁用私密保险箱
            return managerClass.getMethod("isPrivateSafeDisabled").invoke(managerInstance) as Boolean
        } catch (e: ClassNotFoundException) {
            // 记录错误日志
            FileLogger.errorWithTag(TAG, "checkIsDisabledPrivateGarden $e")
        } catch (e: NoSuchMethodException) {
            FileLogger.errorWithTag(TAG, "checkIsDisabledPrivateGarden $e")
        } catch (e: SecurityException) {
            FileLogger.errorWithTag(TAG, "checkIsDisabledPrivateGarden $e")
        } catch (e: IllegalAccessException) {
            FileLogger.errorWithTag(TAG, "checkIsDisabledPrivateGarden $e")
        } catch (e: IllegalArgumentException) {
            FileLogger.errorWithTag(TAG, "checkIsDisabledPrivateGarden $e")
        } catch (e: InvocationTargetException) {
            FileLogger.errorWithTag(TAG, "checkIsDisabledPrivateGarden $e")
        }
        // 默认返回false
        return false
    }
}
