package com.heytap.okhttp.extension.util

import okhttp3.Response

/**
 * The config-version header lists products as "productId:version" joined by commas ("a:3,b:7").
 * The client adds its own product to what the caller sent and takes it out of the answer again.
 */
object HeaderUtils {
    private const val CONF_VERSION = "TAP-APP-CONF-VER"

    private fun entries(values: List<String>) = values.flatMap { it.split(",") }.map { it.trim() }.filter { it.isNotEmpty() }

    private fun product(entry: String) = entry.substringBefore(":")

    /** The caller's entries with [value] in place of any entry for the same product. */
    fun handleRequestHeader(value: String, existing: List<String>): String {
        val others = entries(existing).filter { product(it) != product(value) }
        return (others + value).joinToString(",")
    }

    /** The response without the entry for the product of [sent], the value this client added. */
    fun handleResponseHeaders(response: Response, sent: String): Response {
        val header = response.header(CONF_VERSION) ?: return response
        if (sent.isEmpty()) return response
        val others = entries(listOf(header)).filter { product(it) != product(sent) }
        val builder = response.newBuilder()
        if (others.isEmpty()) builder.removeHeader(CONF_VERSION) else builder.header(CONF_VERSION, others.joinToString(","))
        return builder.build()
    }
}
