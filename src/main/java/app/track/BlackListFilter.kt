/*
 * Decides whether a tracking event is dropped or trimmed by a per-app event blacklist from remote
 * config. Events are looked up by "group_id", and an entry may name network operators and
 * event_info keys. Depending on those, checkBlackRule either drops the whole event, strips the
 * listed keys from its event_info JSON in place, or leaves it untouched.
 */
package app.track

import android.text.TextUtils
import com.oplus.nearx.track.internal.record.TrackBean
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.EventBlackEntity
import org.json.JSONException
import org.json.JSONObject
import client.api.AppConfig2
import app.support2.DeviceInfo2
import app.support2.LogManager

object BlackListFilter {

    internal fun filterBlackList(trackBean: TrackBean, appID: Long): TrackBean? {

        // Fetches the current blacklist map for this appID on each call and applies it.
        return filterByBlackList(appID, trackBean, AppConfig2.getInstance(appID).getRemoteConfigManager().getEventBlackMap())
    }

    /**
     * EventConfig列表过滤
     *
     * @param appID 埋点上报的appID
     * @param trackBean 埋点对象
     * @param filterMap 事件黑名单
     * @return 根据事件黑名单过滤完成的事件
     */
    fun filterByBlackList(
            appID: Long,
            trackBean: TrackBean,
            filterMap: Map<String, EventBlackEntity>
    ): TrackBean? {
        val key = trackBean.event_group + "_" + trackBean.event_id

        // Events with no blacklist entry pass through unchanged.
        val entity = filterMap[key] ?: return trackBean

        // A true rule result drops the event by returning null. Otherwise the same bean is
        // returned, possibly with event_info keys already removed by the rule.
        return if (checkBlackRule(appID, entity, DeviceInfo2.getNetworkOperator(), trackBean)) {
            LogManager.getLogger().debug(
                    "DataFilterBlackList",
                    "appId=[$appID] EventFilter: blackList is open , [eventType=${trackBean.event_group}]_[eventId=${trackBean.event_id}] is in the whiteList range,can't upload"
            )
            null
        } else {
            trackBean
        }
    }

    /**
     * 黑名单规则处理
     *
     * @param appID 埋点上报的appID
     * @param eventBlack 黑名单的事件
     * @param network  当前的网络信息
     * @param protocolBean 埋点对象
     */
    private fun checkBlackRule(
            appID: Long,
            eventBlack: EventBlackEntity,
            network: String,
            protocolBean: TrackBean
    ): Boolean {
        return try {
            // An empty or "[]" black key means the entry blocks the event as a whole rather than
            // individual keys.
            val eventInfoTemp = eventBlack.getBlackKey().trim()

            val isBlackEmpty =
                    eventInfoTemp.isEmpty() || TextUtils.equals(eventInfoTemp, "[]")
            val operationTemp = eventBlack.getOperationBlackList()

            // With a non-empty operator list, the rule only applies when the current network
            // operator is listed. For example, with list "[a,b]", network "b" matches, while
            // network "c" leaves the event alone.
            if (!operationTemp.isNullOrEmpty() && !TextUtils.equals(
                            operationTemp.trim(),
                            "[]"
                    )
            ) {
                // Entries are trimmed before comparison, so spaces after commas do not matter.
                val blackInclude = operationTemp.trim().removePrefix("[").removeSuffix("]")
                        .split(",").any { it.trim() == network }
                LogManager.getLogger().debug(
                        "DataFilterBlackList",
                        "appId=[$appID] EventFilter: is contains operation = [$blackInclude]"
                )

                if (network.isNullOrEmpty() || !blackInclude) {

                    return false
                }
                if (isBlackEmpty) {
                    return true
                }
                removeEventInfoKeys(eventInfoTemp, protocolBean)
                return false
            }

            // Without an operator list, the rule applies on every network.
            if (isBlackEmpty) {
                return true
            }
            removeEventInfoKeys(eventInfoTemp, protocolBean)
            return false
        } catch (e: JSONException) {
            LogManager.getLogger().error(
                    "DataFilterBlackList",
                    "appId=[$appID] EventFilter: generate cacheEventRuleMap error=[${LogManager.getStackTrace(
                            e
                    )}]"
            )
            false
        }
    }

    // 去除event_info内对应的key
    private fun removeEventInfoKeys(eventInfoTemp: String, event: TrackBean) {
        var needRemoveEventInfoKeys = eventInfoTemp
        // Precondition: the string is non-empty. Both callers pass a black key that is already
        // trimmed and checked against empty.
        if (TextUtils.equals("[", needRemoveEventInfoKeys[0].toString()) &&
                TextUtils.equals(
                        "]",
                        needRemoveEventInfoKeys[needRemoveEventInfoKeys.length - 1].toString()
                )
        ) {
            // 切片
            needRemoveEventInfoKeys = needRemoveEventInfoKeys.trim().substring(
                    1,
                    needRemoveEventInfoKeys.length - 1
            )
        }
        if (needRemoveEventInfoKeys.isEmpty()) {
            return
        }
        // Keys are split on commas as they are, so "[a,b]" removes keys "a" and "b". event_info is
        // re-parsed for each key and rewritten only when that key exists.
        val sArray = needRemoveEventInfoKeys.split(",")
        for (item in sArray) {
            try {
                val jsonObject =
                        JSONObject(event.event_info)
                if (jsonObject.has(item)) {
                    jsonObject.remove(item)
                    val removeEventInfo = jsonObject.toString()
                    event.event_info = removeEventInfo
                }
            } catch (e: Exception) {
                // event_info无法解析时保持原样
            }
        }
    }
}
