package logging2

import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.EventBlackEntity
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.EventRuleEntity

/** An app's cloud-controlled tracking settings: event rules and blacklist, upload hosts and intervals. */
interface RemoteConfigManager {
    /** Whether created and uploaded events are counted for the balance check. */
    fun isEnabled(): Boolean

    fun isEnableUploadTrack(): Boolean

    fun isEnableUploadRecord(): Boolean

    fun getBizUploadHost(): String

    fun getTechUploadHost(): String

    /** The host balance counts go to. */
    fun getUploadHost(): String

    fun getBalanceUploadInterval(): Long

    /** Which head fields a balance upload carries. */
    fun getHeadConfig(): Long

    /** Rules keyed "group_id"; empty while none are loaded. */
    fun getEventRuleMap(): Map<String, EventRuleEntity>

    fun getEventBlackMap(): Map<String, EventBlackEntity>

    fun getUploadIntervalCount(): Int

    fun getUploadIntervalTime(): Long
}
