package com.ixtavio.overseas.ad.biz.mix.interapi.entity

/** The ads of one mix response, by position id. */
class MixAdData(
    @JvmField val id: String?,
    @JvmField val expireSeconds: Int,
    @JvmField val posMap: Map<String, PosAds>
) {
    /** The ads of one position. */
    class PosAds(@JvmField val templateId: String?, @JvmField val posType: Int, @JvmField val ads: List<AdData>)
}
