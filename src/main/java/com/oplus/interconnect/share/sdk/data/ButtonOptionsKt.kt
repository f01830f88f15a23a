/*
 * Builds internal button params from ButtonOptions by copying all extras.
 */
@file:JvmName("ButtonOptionsKt")

package com.oplus.interconnect.share.sdk.data

import com.oplus.interconnect.share.InternalSharedButtonParams

internal fun ButtonOptions.toInternalButtonParams(): InternalSharedButtonParams {
    val builder = InternalSharedButtonParams.newBuilder()

    builder.apply {
        // The label picks ButtonOptions, since plain this inside apply means the builder.
        putAllButtonExtras(this@toInternalButtonParams.buttonExtras)
    }
    return builder.build()
}
