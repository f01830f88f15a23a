package network

import android.content.Context
import com.ixtavio.cmn.func.mixnet.api.param.MixNetConfig
import net.HttpClient

/**
 * The ad SDK's client for requests that may resolve hosts through HTTP DNS. Host resolution
 * here is the system's: the HTTP DNS service is not reached, and the config is kept for the log.
 */
class HttpDnsMixNetClient : HttpClient() {
    var config: MixNetConfig? = null
        private set

    fun init(context: Context, config: MixNetConfig) {
        this.config = config
    }
}
