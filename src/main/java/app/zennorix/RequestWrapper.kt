/*
 * Exposes an IRequest's configs, headers, params and url as read-only properties, reading the
 * wrapped request on every access.
 */
package app.zennorix

import com.heytap.nearx.tangramconfig.net.IRequest

class RequestWrapper(private val request: IRequest) {

    val configs: Map<String, String>
        get() = request.configs

    val headers: Map<String, String>
        get() = request.header

    val params: Map<String, String?>
        get() = request.params

    val url: String
        get() = request.url
}
