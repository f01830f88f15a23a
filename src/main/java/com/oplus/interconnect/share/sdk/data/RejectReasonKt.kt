/*
 * Turns a RejectReason into its numeric code, from UNKNOWN as 0 up to USER_REJECT as 3.
 */
@file:JvmName("RejectReasonKt")

package com.oplus.interconnect.share.sdk.data

internal fun RejectReason.toRejectCode(): Int =
    when (this) {
        RejectReason.UNKNOWN -> 0
        RejectReason.NO_CONTENT -> 1
        RejectReason.CONDITION_LIMIT -> 2
        RejectReason.USER_REJECT -> 3
    }
