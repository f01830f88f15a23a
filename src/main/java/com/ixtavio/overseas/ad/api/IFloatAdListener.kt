/*
 * Callback contract for loading a floating ad, which arrives as a template ad; failures come
 * through onError.
 */
package com.ixtavio.overseas.ad.api

import com.ixtavio.overseas.ad.api.template.ITemplateAd
import com.ixtavio.overseas.ad.api.utils.AdLogUtils

interface IFloatAdListener : IBaseAdListener {

    override fun onError(errorResult: IErrorResult)

    fun onFloatAdLoaded(templateAd: ITemplateAd)

    companion object {
        //Default method implementation
        val NONE: IFloatAdListener = object : IFloatAdListener {

            override fun onError(errorResult: IErrorResult) {
                AdLogUtils.w("IFloaterAdListener NONE", "onError ===> $errorResult")
            }

            override fun onFloatAdLoaded(templateAd: ITemplateAd) {
                AdLogUtils.d("IFloaterAdListener NONE", "onFloatAdLoaded  ===> $templateAd")
            }
        }
    }
}
