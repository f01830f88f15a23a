package com.heytap.nearx.tangramconfig.net

/*
 * Stand-in for the cloud-config SDK's HTTP response (vendor SDK, not served by a registry): status,
 * error text, headers, the body and its length read on demand, and the configs the executor wrote
 * for the call (such as the target IP). Only the members the network SDK's callers use.
 */
class IResponse(
    private val code: Int,
    val errorMsg: String,
    private val header: Map<String, String>,
    private val stream: () -> ByteArray?,
    private val streamLen: () -> Long?,
    private val configs: Map<String, String?>
) {
    fun getCode(): Int = code

    fun getHeader(): Map<String, String> = header

    fun getBody(): ByteArray? = stream()

    fun config(key: String): Any? = configs[key]
}
