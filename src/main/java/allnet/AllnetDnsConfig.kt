package allnet

/**
 * The all-network HTTP DNS settings: whether it is on, the region it serves ([endpoint]), the
 * app's id and secret at that service, and the callback that decides and hears about each transfer.
 */
class AllnetDnsConfig(
    val isEnabled: Boolean,
    val endpoint: String = "",
    private val appId: String = "",
    private val appSecret: String = "",
    private val uploadCallback: UploadCallback? = null
) {
    fun getAppId() = appId

    fun getSecret() = appSecret

    fun getEnvironment() = endpoint

    fun load(): UploadCallback? = uploadCallback
}
