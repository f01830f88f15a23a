package com.ixtavio.overseas.ad.api.template

import com.ixtavio.overseas.ad.api.IBaseAdListener

interface ITemplateAdListener : IBaseAdListener {
    fun onTemplateAdLoaded(templateAd: ITemplateAd)
}
