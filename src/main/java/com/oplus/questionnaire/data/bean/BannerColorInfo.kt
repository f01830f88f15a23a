package com.oplus.questionnaire.data.bean

/**
 * Banner colours the host may set in CdpConfig; a null colour keeps the banner's default.
 */
data class BannerColorInfo(
    var bannerTitleLightColor: Int? = null,
    var bannerTitleDarkColor: Int? = null,
    var bannerDescLightColor: Int? = null,
    var bannerDescDarkColor: Int? = null,
    var bannerBgLightColor: Int? = null,
    var bannerBgDarkColor: Int? = null
)
