package com.ixtavio.overseas.ad.cmn.base.delegate

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.ixtavio.ad.overseas.base.utils.AppContext
import com.ixtavio.cmn.biz.webview.AdActivity
import com.ixtavio.overseas.ad.api.IAdEntity
import com.ixtavio.overseas.ad.api.IResultCallback
import com.ixtavio.overseas.ad.api.delegate.IActionDelegate
import com.ixtavio.overseas.ad.api.utils.AdLogUtils
import com.ixtavio.overseas.ad.cmn.base.data.AdItemData

/**
 * The SDK's own handling of ad clicks: deep links and store pages open through the system,
 * landing pages in the SDK's web view (or the browser when the ad asks for it).
 */
class DefaultActionDelegate : IActionDelegate {
    private val tag = "DefaultActionDelegate"

    override fun executeDeepLink(context: Context?, deepLink: String?): Boolean {
        if (context == null || deepLink.isNullOrEmpty()) return false
        return try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(deepLink)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            true
        } catch (e: Exception) {
            AdLogUtils.w(tag, "executeDeepLink fail", e)
            false
        }
    }

    override fun jumpDownloadDetail(adItem: AdItemData?): Boolean {
        val link = adItem?.storeUri ?: return false
        OwnTransActivity.startTransActivity(adItem, link)
        return true
    }

    override fun onDownloadImpl(adItem: AdItemData?): Boolean = jumpDownloadDetail(adItem)

    override fun executeBrowserWeb(url: String?, action: Int, resultCallback: IResultCallback?) {
        val context = AppContext.get()
        if (context == null || url.isNullOrEmpty()) {
            resultCallback?.onResult(false)
            return
        }
        val ok = try {
            if (action == IAdEntity.H5_OPEN_METHOD_BROWSER) {
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            } else {
                AdActivity.start(context, false, null, url, null)
            }
            true
        } catch (e: Exception) {
            AdLogUtils.w(tag, "executeBrowserWeb fail", e)
            false
        }
        resultCallback?.onResult(ok)
    }
}
