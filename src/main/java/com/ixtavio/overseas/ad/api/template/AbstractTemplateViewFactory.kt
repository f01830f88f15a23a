package com.ixtavio.overseas.ad.api.template

import android.content.Context

/** Makes the template view of one position type and style. */
abstract class AbstractTemplateViewFactory {
    abstract fun createTemplateView(context: Context, attributes: TemplateAdViewAttributes?): ITemplateAdView?
}
