package com.ixtavio.overseas.ad.cmn.base

import com.ixtavio.overseas.ad.api.AdRequestType
import com.ixtavio.overseas.ad.api.IErrorResult

/** An error result of the SDK: code 0 means no error. */
class AdError @JvmOverloads constructor(
    private val errCode: Int,
    private val errMsg: String?,
    private val posId: String? = null,
    private var reqId: String? = null,
    private val chainId: String? = null,
    private val channel: Int = 0,
    private val placementId: String? = null,
    private val adRequestType: AdRequestType = AdRequestType.UNKNOW
) : IErrorResult {
    private var customReqId: String? = null
    private var extInfo: Any? = null
    private var costTime: Long = 0

    override fun getErrCode(): Int = errCode
    override fun getErrMsg(): String? = errMsg
    override fun getPosId(): String? = posId
    override fun getReqId(): String? = reqId
    override fun getCustomReqId(): String? = customReqId
    override fun getChainId(): String? = chainId
    override fun setCustomReqId(reqId: String?) {
        customReqId = reqId
    }
    override fun getChannel(): Int = channel
    override fun setReqId(reqId: String?) {
        this.reqId = reqId
    }
    override fun getCreative(): Int = 0
    override fun setExtInfo(extInfo: Any?) {
        this.extInfo = extInfo
    }
    override fun getPlacementId(): String? = placementId
    override fun getStrategyInfo(): String? = null
    override fun getExtInfo(): Any? = extInfo
    override fun getCostTime(): Long = costTime
    override fun getAdRequestType(): AdRequestType = adRequestType

    override fun toString(): String = "AdError(code=$errCode, msg=$errMsg, posId=$posId, reqId=$reqId)"
}
