package com.ixtavio.overseas.ad.api.template

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.ixtavio.overseas.ad.cmn.base.widget.DownloadProgressButton

/** The views of one inflated ad template. */
interface ITemplateAdView {
    fun getAdRootView(): ViewGroup

    fun getContainerView(): View

    fun getHeadlineView(): TextView

    fun getAdDescView(): TextView?

    fun getAdvertiserView(): TextView

    fun getAdLogoView(): TextView

    fun getMoreBtnView(): TextView?

    fun getMediaView(): ViewGroup?

    fun getAdChoicesView(): ViewGroup?

    fun getCloseView(): ImageView

    fun getCallToActionView(): DownloadProgressButton
}
