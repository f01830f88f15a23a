package logging2

import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.EventBlackEntity
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.EventRuleEntity
import event.EventBitMapConfig

/** An app's remote (cloud-controlled) tracking config: its upload settings, event rules and product versions. */
interface RemoteConfigManager {
    fun init(isTestDevice: Boolean)
    fun getEventRule(eventGroup: String, eventId: String): EventBitMapConfig
    val blackEventRules: Map<String, EventBlackEntity>
    val balanceHeaderSwitch: Long
    val isBalanceSwitch: Boolean
    val isEnableHLog: Boolean
    val isEventRuleReady: Boolean
    val hashUploadIntervalTime: Long
    val hashUploadIntervalCount2: Int
    val uploadIntervalTime2: Long
    val uploadIntervalCount2: Int
    val isEnableFlush: Boolean
    val channel: String
    val sdkVersion: String
    val configMap: Map<String, EventRuleEntity>
    fun getBalanceFlushInterval(): Long
    val isDisableNetConnectedFlush: Boolean
    fun setCallback(callback: KeyMoveViewModel)
    val appConfigVersion: Pair<String, Int>?
    fun notifyUpdate(productId: String, version: Int)
    fun getDccBitMap(eventGroup: String, eventId: String): EventBitMapConfig
    fun getProductVersions(): List<Pair<String, Int>>

    // As the upload, balance and event-rule callers name them.
    fun getBizUploadHost(): String
    fun getTechUploadHost(): String
    /** The host balance counts go to. */
    fun getUploadHost(): String
    fun isEnableUploadTrack(): Boolean
    /** Whether uploaded events are recorded for the balance check. */
    fun isEnableUploadRecord(): Boolean
    /** Whether created events are counted for the balance check. */
    fun isEnabled(): Boolean
    fun getBalanceUploadInterval(): Long
    /** Which head fields a balance upload carries. */
    fun getHeadConfig(): Long
    fun getEventRuleMap(): Map<String, EventRuleEntity>
    fun getEventBlackMap(): Map<String, EventBlackEntity>
    fun getUploadIntervalCount(): Int
    fun getUploadIntervalTime(): Long
}
