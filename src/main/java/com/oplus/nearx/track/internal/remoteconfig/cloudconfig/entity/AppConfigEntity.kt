package com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity

import androidx.annotation.Keep
import com.heytap.nearx.tangramconfig.anotation.FieldIndex

/**
 * An app's cloud-controlled upload settings (a row of its BUSINESS_<id>_CONFIG config): when
 * stored events upload (every so many events or so much time), when the fingerprint (hash) data
 * uploads, and how often the balance counts are checked and flushed. Times in ms.
 */
@Keep
data class AppConfigEntity(
    @FieldIndex(index = 1)
    var uploadIntervalCount: Int = 100,

    @FieldIndex(index = 2)
    var uploadIntervalTime: Long = 300_000L,

    @FieldIndex(index = 3)
    var hashTimeFrom: Long = 0L,

    @FieldIndex(index = 4)
    var hashTimeUntil: Long = 0L,

    @FieldIndex(index = 5)
    var hashUploadIntervalCount: Int = 0,

    @FieldIndex(index = 6)
    var balanceIntervalTime: Long = 0L,

    @FieldIndex(index = 7)
    var balanceFlushIntervalTime: Long = 0L,

    /** The balance-check head flags the server hands back. */
    @FieldIndex(index = 8)
    var balanceHeadSwitch: Long = 0L,

    @FieldIndex(index = 9)
    var balanceSwitch: Boolean = true,

    /** Whether the SDK's lines also go to the vendor log (HLog). */
    @FieldIndex(index = 10)
    var enableHLog: Boolean = false,

    /** Whether the upload strategy above is in force. */
    @FieldIndex(index = 11)
    var enableFlush: Boolean = true,

    /** Whether a reconnected network no longer starts an upload by itself. */
    @FieldIndex(index = 12)
    var disableNetConnectedFlush: Boolean = false
)
