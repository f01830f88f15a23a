package com.ixtavio.overseas.ad.biz.mix.interapi.interdata

import com.ixtavio.overseas.ad.api.AdRequestType
import com.ixtavio.overseas.ad.biz.mix.api.IMixAdResponse
import com.ixtavio.overseas.ad.biz.mix.interapi.entity.MixAdData

/** Result of a mix request: ret 0 with the ads, or the server's or the SDK's error code. */
class InnerMixAdResponse(
    @JvmField val ret: Int,
    @JvmField val msg: String?,
    @JvmField val mixAdData: MixAdData?,
    @JvmField val posId: String?,
    @JvmField val chainId: String?,
    @JvmField val placementIdList: List<String>?,
    @JvmField val adRequestType: AdRequestType,
    @JvmField val costTime: CostTimeRecord
) : IMixAdResponse {
    override fun getAdRequestType(): AdRequestType = adRequestType
    override fun getChainId(): String? = chainId
    override fun getCostTime(): CostTimeRecord = costTime
    override fun getPlacementIdList(): List<String>? = placementIdList
    override fun getRet(): Int = ret
    override fun getPosId(): String? = posId
    override fun getMixAdData(): MixAdData? = mixAdData
    override fun getMsg(): String? = msg

    override fun toString(): String = "InnerMixAdResponse(ret=$ret, msg=$msg, posId=$posId)"
}
