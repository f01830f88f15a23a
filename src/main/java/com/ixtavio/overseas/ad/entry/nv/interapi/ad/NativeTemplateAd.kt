package com.ixtavio.overseas.ad.entry.nv.interapi.ad

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.ixtavio.overseas.ad.api.AdRequestType
import com.ixtavio.overseas.ad.api.IAdListener
import com.ixtavio.overseas.ad.api.IBaseAd
import com.ixtavio.overseas.ad.api.IViewMonitorListener
import com.ixtavio.overseas.ad.api.template.AbstractNativeTemplateAd
import com.ixtavio.overseas.ad.api.template.TemplateAdViewAttributes
import com.ixtavio.overseas.ad.api.utils.AdImageUtils
import com.ixtavio.overseas.ad.biz.mix.interapi.entity.AdData
import com.ixtavio.overseas.ad.cmn.base.IdRes
import com.ixtavio.overseas.ad.cmn.base.widget.AdFrameLayout
import com.ixtavio.overseas.ad.cmn.base.widget.DownloadProgressButton

/**
 * A native ad of the SDK's ad server shown through a template: title, text, picture, advertiser,
 * the "Ad" label, a call-to-action button and a close button. Exposure is counted when the
 * template's card has been on screen for the monitor delay.
 */
class NativeTemplateAd(context: Context, private val base: AdDataBaseAd) :
    AbstractNativeTemplateAd(context, base.adData.posType, base.adData.posStyle), IBaseAd by base {

    constructor(context: Context, adData: AdData, adType: Int, requestType: AdRequestType) :
        this(context, AdDataBaseAd(adData, adType, requestType))

    private val adData: AdData get() = base.adData

    init {
        // The template's listener also receives the SDK's own events through the base ad.
        base.registerAdListener(this)
        // A click on the ad's views opens it through the SDK, which then tells the listeners.
        clickListener = View.OnClickListener { base.notifyClick() }
    }

    override fun generateAdViewRootContainer(context: Context): ViewGroup? = null

    override fun buildTemplateView(context: Context, templateAdViewAttributes: TemplateAdViewAttributes?): View? {
        val view = super.buildTemplateView(context, templateAdViewAttributes)
        startExposeMonitor()
        return view
    }

    override fun buildTemplateView(context: Context): View? {
        val view = super.buildTemplateView(context)
        startExposeMonitor()
        return view
    }

    private fun startExposeMonitor() {
        val card = templateAdViewRootContainer?.findViewById<View>(IdRes.ad_container) as? AdFrameLayout ?: return
        card.startMonitor(adData.id, adData.isVideo, object : IViewMonitorListener {
            override fun onExpose(adId: String?) {
                base.notifyExpose()
            }
        })
    }

    override fun setHeadlineView(headlineTextView: TextView?) {
        headlineTextView?.text = adData.title
        headlineTextView?.setOnClickListener(clickListener)
    }

    override fun setMediaView(mediaView: ViewGroup?) {
        mediaView ?: return
        val image = ImageView(mContext)
        image.scaleType = ImageView.ScaleType.CENTER_CROP
        mediaView.addView(image, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        AdImageUtils.loadImageIntoView(mContext, adData.picUrl, image, null)
        image.setOnClickListener(clickListener)
    }

    override fun setAdvertiserView(adAdvertiserView: TextView?) {
        adAdvertiserView?.text = adData.advertiser
    }

    override fun setAdTextView(adTextView: TextView?) {
        if (!adData.adText.isNullOrEmpty()) adTextView?.text = adData.adText
    }

    override fun setAdDescView(adDesc: TextView?) {
        adDesc?.text = adData.adDesc
    }

    override fun setMoreBtnView(adMoreBtn: TextView?) {
        adMoreBtn?.visibility = View.GONE
    }

    override fun setCloseView(closeBtn: ImageView?) {
        closeBtn?.setOnClickListener {
            base.notifyClose()
            destroy()
        }
    }

    override fun setCallToActionView(callToActionView: DownloadProgressButton?, templateAdViewAttributes: TemplateAdViewAttributes?) {
        callToActionView?.setCurrentText(adData.btnText)
        callToActionView?.setOnClickListener(clickListener)
    }

    override fun setAdChoicesView(adChoice: ViewGroup?) {
    }

    override fun destroy() {
        templateAdViewRootContainer?.findViewById<AdFrameLayout>(IdRes.ad_container)?.release()
        super<AbstractNativeTemplateAd>.destroy()
        base.destroy()
    }

    // IAdListener of the template: a click opens the ad; a close is passed on to the host's listener; the other events need no SDK work.
    override fun onAdClose() {
        super.onAdClose()
    }

    override fun onAdError(errorCode: Int, errorMsg: String?) {
    }

    override fun getPkg(): String? = adData.pkg

    override fun getUiType(): Int = adData.uiType

    /** The host's listener hears the template's events. */
    override fun registerAdListener(iAdListener: IAdListener?) {
        setAdListener(iAdListener)
    }

    override fun unregisterAdListener() {
        setAdListener(null)
    }
}
