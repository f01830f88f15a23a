/*
 * Tracks one HTTP call's lifecycle events and forwards timings and outcomes to HubbleCache and the
 * weak-network detector. DNS events use a key built without an ip. The connect or
 * acquired-connection events build a second key that includes the remote ip, and header and call
 * events use it. Start times held in fields turn each start/end pair into a duration. Network
 * type, carrier and protocol are captured along the way and passed to WeakNetDetectManager when
 * the call ends.
 */
package com.heytap.okhttp.extension.hubble

import com.heytap.okhttp.extension.hubble.weaknet.WeakNetDetectManager
import app.trace.DeviceInfo
import netcore.Logger2
import okhttp3.Call
import okhttp3.Connection
import statistics.ServiceInfo2
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress

/**
 * 将call的各个环节写到一个对象里。
 */
class HubbleCallBinder(val statHelper: ServiceInfo2) {

    private val logger: Logger2 = statHelper.logger
    private val deviceInfo: DeviceInfo = statHelper.deviceInfo()

    /**
     * Both keys stay empty until set. dnsKey always has an empty ip, while callKey carries the
     * connected ip, or is built with an empty ip on a failure seen before any connection.
     */
    private var callKey: String = ""
    private var dnsKey: String = ""
    private var dnsStartTime: Long = 0
    private var connectStartTime: Long = 0
    private var callStartTime: Long = 0
    private var headerStartTime: Long = 0
    private var networkType = ""
    private var isp = ""
    private var protocol = ""

    //标记是否触发带宽检测
    private var isTriggerBandWidthDetect = false

    fun onCallStart() {
        logger.debug(HubbleCache.TAG, "HubbleCallBinder:onCallStart")
        callStartTime = System.currentTimeMillis()

        //检测是否开始带宽检测
        val detectManager = WeakNetDetectManager.getInstance(logger)
        // The result is compared with true because the manager may be null. The flag tells
        // onCallSuc whether it must end the bandwidth detection this call started.
        isTriggerBandWidthDetect = detectManager ?.checkAndStartCalculationBandwidth(callStartTime) == true
    }

    fun onCallSuc() {
        val currentTime = System.currentTimeMillis()
        val duration = currentTime - callStartTime
        // The duration runs from onCallStart. If no connection event set callKey, this reports
        // under an empty key.
        HubbleCache.onCallSuc(callKey, duration, logger)

        //如果调用了开始带宽检测，这里通知结束
        if(isTriggerBandWidthDetect) {
            val detectManager = WeakNetDetectManager.getInstance(logger)
            detectManager?.endBandwidthDetect(duration, currentTime, networkType, isp, protocol)
        }
    }

    fun onCallFailed(call: Call, ioe: IOException) {
        //没有ip。可能是没有dns成功。dns失败或异常（网络异常）
        if (callKey.isEmpty()) {
            //交给dns那边生成key
            if (dnsKey.isNotEmpty()) {
                HubbleCache.onCallFail(dnsKey, logger)
                val failTime = System.currentTimeMillis()
                WeakNetDetectManager.getInstance(logger)
                    ?.checkFailReason(ioe, failTime - callStartTime, failTime, networkType, isp, protocol)
                return
            }

            val method: String = call.request().method

            networkType = deviceInfo.networkType()

            isp = deviceInfo.carrier().toString()

            val url = call.request().url.host

            // Built in the same way as dnsKey in onDnsStart, so the same network, carrier, method
            // and host map to the same entity.
            callKey = HubbleCache.getKeyAndCacheEntity(
                networkType,
                isp, method, "", url
            )
        }

        HubbleCache.onCallFail(callKey, logger)

        val currentTime = System.currentTimeMillis()
        val diffTime = currentTime -callStartTime
        val detectManager = WeakNetDetectManager.getInstance(logger)
        // networkType, isp and protocol are whatever earlier events last stored. protocol stays
        // empty if no connection was acquired.
        detectManager?.checkFailReason(ioe,  diffTime, currentTime, networkType, isp, protocol)
    }

    fun onDnsStart(call: Call) {
        val method: String = call.request().method

        networkType = deviceInfo.networkType()

        isp = deviceInfo.carrier().toString()

        val url = call.request().url.host

        // Fresh network type and carrier values are read on every DNS start and overwrite the
        // earlier fields.
        dnsKey = HubbleCache.getKeyAndCacheEntity(networkType, isp, method, "", url)

        dnsStartTime = System.currentTimeMillis()

        HubbleCache.onDnsStart(dnsKey, logger)
    }

    fun onConnectStart(call: Call, inetSocketAddress: InetSocketAddress) {
        val method: String = call.request().method

        networkType = deviceInfo.networkType()

        isp = deviceInfo.carrier().toString()

        val url: String = call.request().url.host

        val ip = inetSocketAddress.address.hostAddress

        // Overwritten on each connect attempt, so later header and call events go to the last ip
        // tried.
        callKey = HubbleCache.getKeyAndCacheEntity(
            networkType, isp , method, ip , url
        )

        connectStartTime = System.currentTimeMillis()
        HubbleCache.onConnectStart(callKey, logger)
    }

    fun onConnectSuc() {
        val currentTime = System.currentTimeMillis()
        val offsetTime = currentTime - connectStartTime
        HubbleCache.onConnectSuc(callKey, offsetTime, logger)

        //检查链接耗时
        val detectManager = WeakNetDetectManager.getInstance(logger)
        // The same end time is passed on so the detector can place this connect delay in time.
        detectManager?.checkConnectTimeDelay(offsetTime, currentTime)
    }

    fun onConnectFail() {
        HubbleCache.onConnectFail(callKey, logger)
    }

    fun connectionAcquired(call: Call, connection: Connection) {
        // Set before the early return, so reused connections still report their protocol.
        protocol = connection.protocol().name

        // A key already set by onConnectStart is kept. Otherwise the connection came without
        // connect events, and the key is built here.
        if (callKey.isNotEmpty()) {
            logger.debug(
                HubbleCache.TAG,
                "HubbleCallBinder: connectionAcquired: callKey.isNotEmpty callKey = $callKey"
            )
            return
        } else {
            logger.debug(
                HubbleCache.TAG,
                "HubbleCallBinder: connectionAcquired"
            )
        }

        val method: String = call.request().method
        networkType = deviceInfo.networkType()
        isp = deviceInfo.carrier().toString()
        val url = call.request().url.host
        // If address is null, toString on the null result gives the text "null" as the ip.
        val ip = connection.route().socketAddress.address?.hostAddress.toString()

        callKey = HubbleCache.getKeyAndCacheEntity(networkType, isp, method, ip, url)
    }

    fun onDnsEnd(inetAddressList: List<InetAddress>) {
        // An empty address list counts as a DNS failure rather than a success.
        if (inetAddressList.isNotEmpty()) {
            val currentTime = System.currentTimeMillis()
            val offsetTime = currentTime - dnsStartTime
            HubbleCache.onDnsSuc(dnsKey, offsetTime, logger)
            // 检查dns耗时
            val detectManager = WeakNetDetectManager.getInstance(logger)
            detectManager ?.checkDnsTimeDelay(offsetTime, currentTime)
        } else {
            HubbleCache.onDnsFail(dnsKey, logger)
        }
    }

    fun onHeaderStart() {
        headerStartTime = System.currentTimeMillis()
        HubbleCache.onHeaderStart(callKey, logger)
    }

    fun onHeaderSuc() {
        val currentTime = System.currentTimeMillis()
        // Measured from onHeaderStart. If no header start was recorded, headerStartTime is still
        // zero.
        val offsetTime = currentTime - headerStartTime
        HubbleCache.onHeaderSuc(callKey, offsetTime, logger)
        //检查header耗时
        val detectManager = WeakNetDetectManager.getInstance(logger)
        detectManager ?.checkHeaderTimeDelay(offsetTime, currentTime)
    }

}
