/*
 * Exposes device and OS properties as lazily computed, cached values. Each property asks one
 * PropertyInterface implementation on its first access and keeps the result for the life of the
 * process. That implementation is chosen once and shared by every property: PropertyCompatR when
 * DeviceUtils reports at least Android R, and PropertyCompatQ otherwise. Only colorOSVersionCode
 * skips it and reads OplusBuild directly.
 */
package com.velvatra.common.compat

import com.velvatra.common.compat.compat29.PropertyCompatQ
import com.velvatra.common.compat.compat30.PropertyCompatR
import com.velvatra.common.utils.DeviceUtils
import com.velvatra.common.utils.Logger
import com.oplus.os.OplusBuild
import java.util.Objects

object PropertyCompat {

    private const val TAG = "PropertyCompat"

    /**
     * This is resolved on the first access of any property that delegates to it, so the version
     * check runs only once. Kotlin's default lazy mode synchronizes that first initialization.
     */
    private val oPlusProperty: PropertyInterface by lazy {
        if (DeviceUtils.isAtLeastR()) {
            PropertyCompatR
        } else {
            PropertyCompatQ
        }
    }

    /**
     * 获取cpu型号信息
     */
    val cpuInfo: String by lazy {
        oPlusProperty.getCpuInfo()
    }

    /**
     * 获取机型
     */
    @JvmStatic
    val model: String by lazy {
        oPlusProperty.getModel()
    }

    /**
     * ota版本信息
     */
    @JvmStatic
    val otaInfo: String by lazy {
        oPlusProperty.getOtaInfo()
    }

    /**
     * 系统版本的地区信息
     */
    @JvmStatic
    val systemRegion: String by lazy {
        oPlusProperty.getSystemRegion()
    }

    /**
     * ColorOS的地区信息
     */
    @JvmStatic
    val phoneMarkRegion: String by lazy {
        oPlusProperty.getPhoneMarkRegion()
    }

    /**
     * ColorOS版本
     */
    @JvmStatic
    val colorOSVersion: String by lazy {
        oPlusProperty.getColorOSVersion()
    }

    /**
     * Android版本
     */
    @JvmStatic
    val androidVersion: String by lazy {
        oPlusProperty.getAndroidVersion()
    }

    /**
     * ColorOS版本 code
     */
    @JvmStatic
    val colorOSVersionCode: Int by lazy {
        // This skips oPlusProperty. The code is logged only on the first read, because later reads
        // return the cached value.
        OplusBuild.getOplusOSVERSION().apply {
            Logger.d(TAG, "sColorOSVersionCode: $this")
        }
    }

    /**
     * 是否打开log日志
     */
    @JvmStatic
    val logEnable by lazy {
        oPlusProperty.isLogEnable()
    }

    /**
     * 获取机器存储空间
     */
    val romSize by lazy {
        oPlusProperty.getRomSize()
    }

    @JvmStatic
    val isSupportSDCard by lazy {
        oPlusProperty.isSupportSDCard()
    }

    /**
     * 是否需要通过OTA更新
     */
    @JvmStatic
    val isNeedUpdateByOta by lazy {
        oPlusProperty.isNeedUpdateByOta()
    }

    /**
     * 根据项目属性判断是否为pep项目
     */
    @JvmStatic
    val isPepProject by lazy {
        val result = oPlusProperty.getProjectProperty()
        // Objects.equals tolerates a null result and yields true only for an exact, case-sensitive
        // match with the literal. The log line records both the raw property and the outcome.
        Objects.equals(result, "rsa4-tier3").also {
            Logger.d(TAG, "isPepProject property:$result result:$it")
        }
    }

    /**
     * 判断系统是否轻量化
     */
    @JvmStatic
    val isLightOS by lazy {
        oPlusProperty.isLightOS()
    }

    /**
     * PropertyCompatQ and PropertyCompatR fulfil this contract. The lazy properties above call
     * each getter at most once per process.
     */
    internal interface PropertyInterface {
        fun getCpuInfo(): String
        fun getModel(): String
        fun getOtaInfo(): String
        fun getSystemRegion(): String
        fun getPhoneMarkRegion(): String
        fun getColorOSVersion(): String
        fun getAndroidVersion(): String
        fun isLogEnable(): Boolean
        fun getRomSize(): String
        fun isSupportSDCard(): Boolean
        fun isNeedUpdateByOta(): Boolean
        fun getProjectProperty(): String
        fun isLightOS(): Boolean
    }
}
