package com.ixtavio.overseas.ad.api.template

import android.content.Context
import android.view.View
import com.ixtavio.overseas.ad.api.IAdListener
import com.ixtavio.overseas.ad.api.IBaseAd
import com.ixtavio.overseas.ad.api.delegate.IMixAdActionTemplateDelegate

/** An ad that builds its own view from a template. */
interface ITemplateAd : IBaseAd {
    fun buildTemplateView(context: Context): View?

    fun buildTemplateView(context: Context, templateAdViewAttributes: TemplateAdViewAttributes?): View?

    fun refreshTemplateView(context: Context)

    fun refreshTemplateView(context: Context, templateAdViewAttributes: TemplateAdViewAttributes?)

    fun getPkg(): String?

    fun getUiType(): Int

    fun setAdListener(adListener: IAdListener?)

    fun setMixAdActionTemplateDelegate(mixAdActionTemplateDelegate: IMixAdActionTemplateDelegate?)

    fun switchUiMode(isNight: Boolean)
}
