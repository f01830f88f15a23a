package com.ixtavio.overseas.ad.strategy.api.response

/**
 * Compliance data of an ad (its "Ad" label and the advertiser details behind it). Travels to the
 * full-screen ad activities as JSON.
 */
class AdResponse(
    @JvmField var labelName: String? = null,
    @JvmField var labelDetail: String? = null,
    @JvmField var complianceInfo: String? = null,
    @JvmField var logoInfo: String? = null
) {
    fun getComplianceInfo(): String? = complianceInfo

    fun getLogoInfo(): String? = logoInfo
}
