package feedbackdevice

import logging.DarkModeUtils

object DeviceInfo {
    
    /**
     * Get system property with default empty string
     */
    fun getSystemProperty(key: String): String {
        // A missing or null property comes back as "", never null.
        return DarkModeUtils.getProperty(key,"") ?: ""
    }
    
    /**
     * Lazy initialization of product name
     */
    val productName: Lazy<String> = lazy {
        // Each lazy value reads its property once per process, so later property changes are not
        // seen.
        getSystemProperty("ro.product.name")
    }
    
    /**
     * Lazy initialization of OTA version
     */
    val otaVersion: Lazy<String> = lazy {
        getSystemProperty("ro.build.version.ota")
    }
    
    /**
     * Lazy initialization of build display ID
     */
    val buildDisplay: Lazy<String> = lazy {
        getSystemProperty("ro.build.display.id")
    }
    
    /**
     * Lazy initialization of Android version
     */
    val androidVersion: Lazy<String> = lazy {
        getSystemProperty("ro.build.version.release")
    }
    
    /**
     * Lazy initialization of OS version
     */
    val osVersion: Lazy<String> = lazy {
        DarkModeUtils.getOsVersion() ?: ""
    }
    
    /**
     * Lazy initialization of assert enabled status
     */
    val assertEnabled: Lazy<Boolean> = lazy {
        isAssertEnabled()
    }
    
    /**
     * Either property equal to "true", in any case, enables it. Missing properties count as
     * disabled.
     */
    fun isAssertEnabled(): Boolean {
        val assertPanic = getSystemProperty("persist.sys.assert.panic")
        val assertEnable = getSystemProperty("persist.sys.assert.enable")
        return "true".equals(assertPanic, ignoreCase = true) || "true".equals(assertEnable, ignoreCase = true)
    }
}
