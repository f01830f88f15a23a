package com.oplus.filemanager

import org.junit.Assume.assumeTrue
import org.robolectric.shadows.ShadowSystemProperties

/**
 * The phone maker's OS as the host's build properties give it: set before the Application starts, in a JVM of
 * the class's own (the program reads the vendor OS version once per process). The pom's vendor-os execution
 * runs the *VendorOsTest classes so; elsewhere (-Dtest naming one in the default execution) they are skipped.
 */
object VendorOs {
    /** OS 16 (code 37); the SDK and sub-SDK of the flexible-window platform (both from 29). */
    fun start(code: Int = 37, sdk: Int = code, subSdk: Int = 30) {
        assumeTrue("runs in the vendor-os execution", System.getProperty("vendor.os.fork") == "true")
        ShadowSystemProperties.override("ro.build.version.oplus.sdk", sdk.toString())
        ShadowSystemProperties.override("ro.build.version.oplus.sub_sdk", subSdk.toString())
        ShadowSystemProperties.override("ro.build.version.oplusrom", "V16.0.0")
    }
}
