package com.ixtavio.overseas.ad.api

import com.ixtavio.overseas.ad.api.template.ITemplateAd

@Deprecated("Use ITemplateAdsListListener")
interface ITemplateIconListAdsListener : IBaseAdListener {
    fun onTemplateIconListAdsLoaded(ads: List<ITemplateAd>)
}
