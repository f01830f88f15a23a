/*
 * Picks and caches a template view factory for an ad placement, then asks it for a view.
 * generateTemplateView turns the nullable type and style numbers into ChannelPlacement enums and
 * builds a cache key from their values. On a miss it calls createTemplateViewFactory, and only
 * non-null factories are stored in the shared ConcurrentHashMap, so later calls for the same pair
 * reuse one factory object. Every outcome is logged, with a null view at error level.
 */
package com.ixtavio.overseas.ad.api.template

import android.content.Context
import com.ixtavio.overseas.ad.api.utils.OverseasAdLoaderLogger
import com.ixtavio.overseas.ad.biz.strategy.proto.ChannelPlacement
import com.ixtavio.overseas.ad.cmn.interapi.factory.IconTemplateFactory
import com.ixtavio.overseas.ad.cmn.interapi.factory.NativeLargeTemplateFactory
import com.ixtavio.overseas.ad.cmn.interapi.factory.NativeSmallTemplateFactory
import com.ixtavio.overseas.ad.cmn.interapi.factory.VerticalLargeTemplateFactory
import java.util.concurrent.ConcurrentHashMap

object TemplateViewManager {
	private const val TAG = "TemplateViewManager"
	/**
	 * cache for memory caching
	 */
	private val factoryCache = ConcurrentHashMap<String, AbstractTemplateViewFactory>()

	/**
	 * Only NATIVE or BANNER placements with a native, icon or vertical-large style get a factory,
	 * and every other pair yields null. Both whens are exhaustive over the enums with no else
	 * branch, so a new enum constant makes this fail to compile until it is mapped.
	 */
	private fun createTemplateViewFactory(posType: ChannelPlacement.PosType, posStyle: ChannelPlacement.PosStyle): AbstractTemplateViewFactory? {
		return when (posType) {
			ChannelPlacement.PosType.UNKNOWN_TYPE, ChannelPlacement.PosType.INTERSTITIAL, ChannelPlacement.PosType.REWARDED,
			ChannelPlacement.PosType.APP_OPEN, ChannelPlacement.PosType.FLOATER -> null

			ChannelPlacement.PosType.NATIVE, ChannelPlacement.PosType.BANNER -> {
				when (posStyle) {
					ChannelPlacement.PosStyle.UNKNOWN_STYLE, ChannelPlacement.PosStyle.HORIZONTAL_SMALL, ChannelPlacement.PosStyle.HORIZONTAL_MIDDLE, ChannelPlacement.PosStyle.HORIZONTAL_LARGE, ChannelPlacement.PosStyle.FULL -> null

					ChannelPlacement.PosStyle.HORIZONTAL_NATIVE_SMALL -> {
						NativeSmallTemplateFactory()
					}
					ChannelPlacement.PosStyle.HORIZONTAL_NATIVE_LARGE -> {
						NativeLargeTemplateFactory()
					}
					ChannelPlacement.PosStyle.ICON -> {
						IconTemplateFactory()
					}
					ChannelPlacement.PosStyle.VERTICAL_LARGE_1, ChannelPlacement.PosStyle.VERTICAL_LARGE_2 -> {
						VerticalLargeTemplateFactory()
					}
				}
			}
		}
	}

	@JvmStatic
	fun generateTemplateView(context: Context, posTypeNumber: Int?, posStyleNumber: Int?, attributes: TemplateAdViewAttributes?): ITemplateAdView? {
		// A null number becomes 0, and if fromValue yields null the UNKNOWN constant is used,
		// which maps to no factory.
		val posType = ChannelPlacement.PosType.fromValue((posTypeNumber ?: 0)) ?: ChannelPlacement.PosType.UNKNOWN_TYPE

		val posStyle = ChannelPlacement.PosStyle.fromValue((posStyleNumber ?: 0)) ?: ChannelPlacement.PosStyle.UNKNOWN_STYLE

		// For example, type value 2 and style value 4 give the key "2_4".
		val key = "${posType.value}_${posStyle.value}"

		var factory: AbstractTemplateViewFactory? = factoryCache[key]
		// Two threads that miss at the same time may each build a factory, and the later put
		// replaces the earlier one.
		if (factory == null) {
			factory = createTemplateViewFactory(posType, posStyle)
			factory?.run {
				factoryCache[key] = this
			}
		}
		val templateView: ITemplateAdView? = factory?.createTemplateView(context, attributes)

		val msg ="generateTemplateView ===> getPosTypeAndStyleName(posType, posStyle)  createTemplateView is:${templateView}"
		if (templateView == null){
			OverseasAdLoaderLogger.e(TAG, msg)
		} else {
			OverseasAdLoaderLogger.d(TAG, msg)
		}
		return templateView
	}
}
