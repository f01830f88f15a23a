package com.heytap.nearx.tangramconfig.device

/* Stand-in for the cloud-config SDK's build description, sent with each config request. */
class ApkBuildInfo @JvmOverloads constructor(
    val channelId: String = "",
    val buildNo: String = "",
    val region: String = "",
    val customVersion: Map<String, String> = emptyMap(),
    val romVersion: String = ""
)
