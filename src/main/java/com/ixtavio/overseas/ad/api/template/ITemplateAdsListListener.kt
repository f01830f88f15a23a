package com.ixtavio.overseas.ad.api.template

import com.ixtavio.overseas.ad.api.IBaseAdListener

interface ITemplateAdsListListener : IBaseAdListener {
    fun onTemplateAdLoaded(templateAds: List<ITemplateAd>, templateAdType: TemplateAdType)
}
