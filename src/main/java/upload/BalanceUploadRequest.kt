package upload

/** Posts an app's balance counts (head and body) to <host>/track/balance/<appId>. */
class BalanceUploadRequest(private val appId: Long) : TrackUploadRequest(appId) {
    override fun path(): String = "/track/balance/$appId"
}
