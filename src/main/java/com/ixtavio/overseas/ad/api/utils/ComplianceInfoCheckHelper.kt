/*
 * Shows the region-specific ad label on an ad's logo text view. Everything is gated on the device
 * region being RU. In that case the label is loaded in Russian and memoized in adLabelCache, and a
 * debounced click opens the ERID dialog through RussiaAdTipDialogInstance. In any other region the
 * view can be hidden.
 */
package com.ixtavio.overseas.ad.api.utils

import android.content.Context
import android.content.res.Configuration
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.ixtavio.ad.overseas.base.utils.AppContext
import com.ixtavio.overseas.ad.cmn.base.R
import com.ixtavio.overseas.ad.cmn.base.utils.DebouncedClickListener
import java.util.Locale
import region.RegionHelper

/**
# 关于第三方合规信息相关功能操作，统一到这里
**/
object ComplianceInfoCheckHelper {

	/**
	 * 是否需要展示合规信息
	 */
	@JvmStatic
	fun needCheckComplianceInfo(): Boolean = AppContext.get()?.let { "RU".equals(RegionHelper.getRegion(it), ignoreCase = true) } ?: false

	/**
	 * Filled on the first successful lookup and never cleared, so later locale or resource changes
	 * are not picked up.
	 */
	private var adLabelCache: String = ""

	private fun getAdLabelForRu(context: Context): String {
		if (!TextUtils.isEmpty(adLabelCache)) {
			return adLabelCache
		}
		val configuration = Configuration(context.resources.configuration)
		configuration.setLocale(Locale("ru"))
		// Resolves the string in a copy of the configuration forced to Russian. If that result is
		// empty, it falls back to the context's own locale.
		val label = context.createConfigurationContext(configuration).resources.getString(R.string.ad_ad_lable).let { it ?: "" }.takeIf { it.isNotEmpty() } ?: context.getString(R.string.ad_ad_lable)
		adLabelCache = label
		return label
	}

	/**
	 * 第三方合规信息：展示，界面有advLogoTv
	 * 1. 标签 "广告" 查看 ERID
	 * 2. 展示erid信息弹窗
	 */
	@JvmStatic
	fun setAdLogoTvInfo(target: View?, anchorHideInfo:Boolean=false, erid: String?, link: String?) {
		try {
			target as? TextView ?: return
			if (needCheckComplianceInfo()) {
				target.visibility = View.VISIBLE
				val context = target.context ?: AppContext.get()
				context ?: return
				target.text = getAdLabelForRu(context)
				// When either value is missing, the label stays visible but gets no click
				// listener.
				if (erid.isNullOrEmpty() || link.isNullOrEmpty()) {
					return
				}
				target.setOnClickListener(object : DebouncedClickListener() {
					override fun onNoDoubleClick(v: View) {
						RussiaAdTipDialogInstance.showRussiaAdTipDialog(target.context, target, erid, link)
					}
				})
			} else if(anchorHideInfo){
				target.visibility = View.GONE
			}
		} catch (e: Exception) {
			AdLogUtils.e(TAG, e)
		}
	}


	private const val TAG = "ComplianceInfoCheckHelper"

}
