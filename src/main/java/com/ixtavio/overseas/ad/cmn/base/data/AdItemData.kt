package com.ixtavio.overseas.ad.cmn.base.data

import android.content.Context

/** What a download or store jump needs: where to open it, the package and its store link. */
class AdItemData(
    val context: Context,
    /** 1: open the app store's detail page, 2: download directly. */
    val type: Int,
    val pkg: String?,
    val storeUri: String?,
    val targetUrl: String?
)
