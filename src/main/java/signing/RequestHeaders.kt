package signing

import android.content.Context
import java.util.UUID

/** The plain headers every online-docs request carries before it is signed. */
object RequestHeaders {

    fun buildHeaders(context: Context, appId: String): HashMap<String, String> {
        val headers = HashMap<String, String>()
        headers["appId"] = appId
        headers["timestamp"] = System.currentTimeMillis().toString()
        headers["nonce"] = UUID.randomUUID().toString()
        headers["packageName"] = context.packageName
        return headers
    }
}
