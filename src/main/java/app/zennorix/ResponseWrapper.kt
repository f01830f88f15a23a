/*
 * Builds an IResponse once at construction from the given parts, passing message through
 * NullSafe.stringOrEmpty and handing the body and length functions on uncalled.
 */
package app.zennorix

import app.support.NullSafe
import com.heytap.nearx.tangramconfig.net.IResponse

class ResponseWrapper(
    statusCode: Int, message: String?,
    header: Map<String, String>, bodyFunction: () -> ByteArray,
    contentLengthFunction: () -> Long, configs: Map<String, String?>
) {
    val response: IResponse = IResponse(
        statusCode, NullSafe.stringOrEmpty(message),
        header, bodyFunction, contentLengthFunction, configs
    )
}
