package com.ixtavio.overseas.ad.cmn.interapi.factory

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.ixtavio.overseas.ad.api.template.ITemplateAdView
import com.ixtavio.overseas.ad.cmn.base.widget.DownloadProgressButton
import com.oplus.filemanager.R

/** The inflated native ad template; [mediaHeightDp] sizes the picture of each style. */
class TemplateAdView(context: Context, mediaHeightDp: Int) : ITemplateAdView {
    private val root: ViewGroup = LayoutInflater.from(context).inflate(R.layout.ad_template_native, null) as ViewGroup

    init {
        val media = root.findViewById<View>(R.id.ad_template_media)
        media.layoutParams = media.layoutParams.apply { height = (mediaHeightDp * context.resources.displayMetrics.density).toInt() }
    }

    override fun getAdRootView(): ViewGroup = root
    override fun getContainerView(): View = root.findViewById(R.id.ad_template_content)
    override fun getHeadlineView(): TextView = root.findViewById(R.id.ad_template_headline)
    override fun getAdDescView(): TextView? = root.findViewById(R.id.ad_template_desc)
    override fun getAdvertiserView(): TextView = root.findViewById(R.id.ad_template_advertiser)
    override fun getAdLogoView(): TextView = root.findViewById(R.id.ad_template_logo)
    override fun getMoreBtnView(): TextView? = root.findViewById(R.id.ad_template_more)
    override fun getMediaView(): ViewGroup? = root.findViewById(R.id.ad_template_media)
    override fun getAdChoicesView(): ViewGroup? = root.findViewById(R.id.ad_template_choices)
    override fun getCloseView(): ImageView = root.findViewById(R.id.ad_template_close)
    override fun getCallToActionView(): DownloadProgressButton = root.findViewById(R.id.ad_template_cta)
}
