package com.velvatra.common.compat.compat29

import com.velvatra.common.compat.PropertyCompat
import com.velvatra.common.compat.compat30.PropertyCompatR
import sysprop.FallbackPropertyReader

/**
 * Properties on releases below R: the keys PropertyCompatR reads, through the plain system
 * property reader; a failed read gives the default.
 */
object PropertyCompatQ : PropertyCompat.PropertyInterface {

    private fun read(name: String, default: String = ""): String =
        FallbackPropertyReader.read(name, default) ?: default

    override fun getCpuInfo(): String = read("ro.hardware")

    override fun getModel(): String = read("ro.product.name")

    override fun getOtaInfo(): String = read("ro.build.version.ota")

    override fun getSystemRegion(): String = read("persist.sys.oppo.region", "CN")

    override fun getPhoneMarkRegion(): String = read("ro.oppo.regionmark").ifEmpty { PropertyCompat.systemRegion }

    override fun getColorOSVersion(): String = read("ro.build.version.opporom", "V3.0.0")

    override fun getAndroidVersion(): String = read("ro.build.version.release")

    override fun isLogEnable(): Boolean =
        read("persist.sys.assert.panic").equals("true", true) || read("persist.sys.assert.enable").equals("true", true)

    override fun getRomSize(): String = read("ro.product.romsize")

    override fun isSupportSDCard(): Boolean = FallbackPropertyReader.readBooleanProperty("persist.sys.filemanager.sdcard", false)

    override fun isNeedUpdateByOta(): Boolean = PropertyCompatR.isNeedUpdateByOta()

    override fun getProjectProperty(): String = read("ro.oplus.rsa")

    override fun isLightOS(): Boolean = read("ro.oplus.lightos").equals("true", true)
}
