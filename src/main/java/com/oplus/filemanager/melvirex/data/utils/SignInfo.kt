package com.oplus.filemanager.melvirex.data.utils

/** The parts of one online-docs request that its signature covers (see joinSignInfo). */
data class SignInfo(
    val appId: String,
    val timestamp: String?,
    val nonce: String?,
    val deviceId: String,
    val packageName: String?,
    val body: String
)
