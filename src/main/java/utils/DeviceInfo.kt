package utils

import com.oplus.os.OplusBuild

/** The phone's vendor OS versions, sent with each remote-config request. */
object DeviceInfo {
    /** The vendor OS version code, or null on a phone without the vendor OS. */
    val osVersion: String?
        get() = OplusBuild.getOplusOSVERSION().takeIf { it > 0 }?.toString()

    /** The vendor OS release name ("" without one). */
    val romVersion: String
        get() = OplusBuild.VERSION.RELEASE.orEmpty()
}
