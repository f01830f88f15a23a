package com.ixtavio.overseas.ad.entry.nv.interapi

import com.ixtavio.overseas.ad.entry.nv.api.params.ReqNativeAdParams

/** Loads the icon-list template ads of a position. */
interface TemplateAdLoader {
    fun loadIconListAds(reqNativeAdParams: ReqNativeAdParams?)
}
