package com.heytap.nearx.track.internal.cloudctrl.dao

import androidx.annotation.Keep

/**
 * The SDK's own cloud settings (product 50351): the upload key, how long data is kept, the upload
 * and accumulate limits, the trouble settings by health level (JSON) and the upload hosts by
 * region (JSON). A value of zero or below means the default.
 */
@Keep
data class SDKConfig(
    var secretKeyID: Long = -1L,
    var secretKey: String = "",
    var expirationDate: Int = 0,
    var accumulateIntervalTime: Long = 0L,
    var accountIntervalTime: Long = 0L,
    var accumulateIntervalCount: Int = 0,
    var uploadIntervalTime: Long = 0L,
    var uploadIntervalCount: Int = 0,
    var cwrTimeout: Long = 0L,
    var clearNotCoreTimeout: Int = 0,
    var troubleMsg: String = "",
    var uploadHost: String = ""
)
