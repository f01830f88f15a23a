package com.ixtavio.overseas.ad.cmn.interapi.factory

import android.content.Context
import com.ixtavio.overseas.ad.api.template.AbstractTemplateViewFactory
import com.ixtavio.overseas.ad.api.template.ITemplateAdView
import com.ixtavio.overseas.ad.api.template.TemplateAdViewAttributes

/** The native template with a tall picture. */
class VerticalLargeTemplateFactory : AbstractTemplateViewFactory() {
    override fun createTemplateView(context: Context, attributes: TemplateAdViewAttributes?): ITemplateAdView =
        TemplateAdView(context, 240)
}
