/*
 * Decides after each update whether the stored statistics should be reported; when they should, it
 * sends one tracking event per stored row and then empties the table. The first check made by this
 * object only records the time, and it pushes if the call_cnt summed over all rows reaches the
 * cache minimum. Every later check pushes only when more than the configured interval, in minutes,
 * has passed since the recorded time. Both thresholds come from a HubbleConfigLogic service when
 * the client has one, and otherwise default to 10 minutes and 100 calls.
 */
package com.heytap.okhttp.extension.hubble

import android.content.Context
import analytics.Tracker
import app.network.NetworkClient
import com.heytap.okhttp.extension.hubble.cloudconfig.HubbleConfigLogic
import netcore.Logger2
import statistics.HttpStatConfig
import statistics.ServiceInfo2

internal class HubbleDaoCheckStrategy(private val dao: HubbleDao) : IDaoCheckStrategy {
    /**
     * Zero means no check has run yet. It is set on the first check and on each timed push, and it
     * lives only as long as this object, so a new DAO starts over.
     */
    private var lastPushTime = 0L
    override fun checkIfNeedPushData(
        context: Context?,
        heyCenter: NetworkClient?,
        statConfig: HttpStatConfig?,
        logger: Logger2
    ) {
        val nowTime = System.currentTimeMillis()

        // Each threshold falls back to its default when heyCenter is null, the service is missing,
        // or the value is null.
        val realIntervalTime = heyCenter?.getService(HubbleConfigLogic::class.java)?.reportIntervalTime
            ?: 10L
        val realHubbleCacheMinSize = heyCenter?.getService(HubbleConfigLogic::class.java)?.hubbleCacheMinSize
            ?: 100
        logger.debug("HubbleLog", "HubbleDaoCheckStrategy: checkIfNeedPushData: realIntervalTime = $realIntervalTime， realHubbleCacheMinSize = $realHubbleCacheMinSize")
        var needPush = false
        // The time is recorded even when nothing is pushed, so from then on only elapsed time
        // decides. With a minimum of 100, rows whose call_cnt are 60 and 50 total 110 and push; 60
        // and 30 do not.
        if (lastPushTime == 0L) {
            // 第一次到达：请求数达到缓存阈值才上传
            lastPushTime = nowTime
            var total = 0
            dao.getAllHubbleList().forEach { entity ->
                total += entity.call_cnt
            }
            if (total >= realHubbleCacheMinSize) {
                logger.debug("HubbleLog", "HubbleDaoCheckStrategy: checkIfNeedPushData: The number of requests is more than the cache threshold ")
                needPush = true
            } else {
                logger.debug("HubbleLog", "HubbleDaoCheckStrategy: checkIfNeedPushData: The number of requests is less than the cache threshold ")
            }
        } else {
            val diffTime = nowTime - lastPushTime

            // Minutes become milliseconds: the default 10 gives 600000 ms. The comparison is
            // strict, so a check exactly 10 minutes later does not push, but one at 10 minutes 1
            // second does.
            if (diffTime > (realIntervalTime * 60 * 1000)) {
                // 与上次的时间差值大于阈值
                logger.debug("HubbleLog", "HubbleDaoCheckStrategy: checkIfNeedPushData: The time difference is more than the threshold  ")
                lastPushTime = nowTime
                needPush = true
            } else {
                // lastPushTime is left unchanged here, so the elapsed time keeps growing until a
                // later check passes the threshold.
                logger.debug("HubbleLog", "HubbleDaoCheckStrategy: checkIfNeedPushData: The time difference is less than the threshold  ")
            }
        }
        logger.debug("HubbleLog", "HubbleDaoCheckStrategy: checkIfNeedPushData: needPush = $needPush")

        if (needPush) {
            pushData(context, statConfig, logger)
        }
    }

    /**
     * Sends each stored row as its own event and clears the table afterwards. With a null context
     * no Tracker is made and no row is sent, but the rows are still dropped.
     */
    override fun pushData(context: Context?, statConfig: HttpStatConfig?, logger: Logger2) {
        logger.debug("HubbleLog", "HubbleDaoCheckStrategy: pushData")
        dao.getAllHubbleList().forEach { entity ->
            context?.let {
                // 读取但不传给 Tracker
                statConfig?.statisticCaller
                // When context is null the chain yields null and the following block is skipped
                // for this row.
                Tracker.create(it, null, logger)
            }?.let { t ->
                t.putParam("network_type", entity.network_type)
                t.putParam("isp", entity.isp)
                t.putParam("method", entity.method)
                t.putParam("dest_ip", entity.dest_ip)
                t.putParam("host", entity.host)
                t.putParam("dns_cnt", entity.dns_cnt.toString())
                t.putParam("dns_fail_cnt", entity.dns_fail_cnt.toString())
                t.putParam("dns_suc_cnt", entity.dns_suc_cnt.toString())
                t.putParam("dns_tm", entity.dns_tm.toString())
                t.putParam("dns_max_tm", entity.dns_max_tm.toString())
                t.putParam("dns_min_tm", entity.dns_min_tm.toString())
                t.putParam("connect_cnt", entity.connect_cnt.toString())
                t.putParam("connect_fail_cnt", entity.connect_fail_cnt.toString())
                t.putParam("connect_suc_cnt", entity.connect_suc_cnt.toString())
                t.putParam("connect_session_cnt", entity.connect_session_cnt.toString())
                t.putParam("connect_tm", entity.connect_tm.toString())
                t.putParam("connect_max_tm", entity.connect_max_tm.toString())
                t.putParam("connect_min_tm", entity.connect_min_tm.toString())
                t.putParam("connect_300ms_cnt", entity.connect_300ms_cnt.toString())
                t.putParam("connect_500ms_cnt", entity.connect_500ms_cnt.toString())
                t.putParam("connect_1s_cnt", entity.connect_1s_cnt.toString())
                t.putParam("connect_3s_cnt", entity.connect_3s_cnt.toString())
                t.putParam("header_cnt", entity.header_cnt.toString())
                t.putParam("header_suc_cnt", entity.header_suc_cnt.toString())
                t.putParam("header_tm", entity.header_tm.toString())
                t.putParam("call_cnt", entity.call_cnt.toString())
                t.putParam("call_suc_cnt", entity.call_suc_cnt.toString())
                t.putParam("call_tm", entity.call_tm.toString())
                t.putParam("call_300ms_cnt", entity.call_300ms_cnt.toString())
                t.putParam("call_500ms_cnt", entity.call_500ms_cnt.toString())
                t.putParam("call_1s_cnt", entity.call_1s_cnt.toString())
                t.putParam("call_3s_cnt", entity.call_3s_cnt.toString())
                // One track call per row, so N stored rows produce N events under HUBBLE_STAT.
                t.track(ServiceInfo2.HUBBLE_STAT, "20000", "20001")
            }
        }
        // Runs once after the loop, whether or not any row was tracked, so the next update starts
        // counting from an empty table.
        dao.dropAllHubbleData()
    }
}
