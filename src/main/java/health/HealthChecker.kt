package health

import com.heytap.nearx.track.internal.cloudctrl.SDKConfigService
import com.heytap.nearx.track.internal.common.troublectrl.HealthLevel
import com.heytap.nearx.track.internal.upload.net.RequestHelper

/**
 * The upload server's health as one module last heard it (a 460 answer names a trouble level).
 * While the server is in trouble, the level's trouble settings limit the requests and events sent
 * each five minutes; after the level's retry interval the health is asked again, and after its
 * expire time the trouble is forgotten.
 */
class HealthChecker(private val moduleId: Long) {

    class HealthCheckResult(val level: HealthLevel, val time: Long)

    @Volatile
    private var result: HealthCheckResult? = null
    private var windowStart = 0L
    private var requests = 0L
    private var uploaded = 0L

    fun updateHealth(result: HealthCheckResult) {
        this.result = result
    }

    /** Tells [callback] whether [count] events may be sent to [uploadHost] now. */
    fun checkUpload(count: Int, uploadHost: String, callback: (Boolean) -> Unit) {
        val trouble = result
        if (trouble == null || trouble.level == HealthLevel.HEALTH) {
            callback(true)
            return
        }
        SDKConfigService.instance.fetchTroubleConfig(trouble.level) { config ->
            val now = System.currentTimeMillis()
            if (now - trouble.time >= config.expireTime) {
                result = null
            } else if (now - trouble.time >= config.retryTimeInterval && uploadHost.isNotEmpty()) {
                updateHealth(RequestHelper.checkHealth(moduleId, uploadHost))
            }
            val level = result?.level
            callback(level == null || level == HealthLevel.HEALTH || allow(now, count, config))
        }
    }

    @Synchronized
    private fun allow(now: Long, count: Int, config: SDKConfigService.TroubleConfig): Boolean {
        if (now - windowStart >= FIVE_MINUTES) {
            windowStart = now
            requests = 0
            uploaded = 0
        }
        if (requests >= config.allowRequestCountEach5Minute || uploaded + count > config.allowUploadCountEach5Minute) {
            return false
        }
        requests++
        uploaded += count
        return true
    }

    private companion object {
        const val FIVE_MINUTES = 5 * 60 * 1000L
    }
}
