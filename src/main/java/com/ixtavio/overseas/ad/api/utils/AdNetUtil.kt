/*
 * Sends network requests through one of two clients. execSyncMixAd chooses per call between a
 * lazily built HTTP-DNS client and the shared default client, while execSyncStrategy always uses
 * the default one. HttpDnsMixNetInitializer builds the HTTP-DNS client once, and it is reused for
 * the life of the process.
 */
package com.ixtavio.overseas.ad.api.utils

import android.content.Context
import com.ixtavio.ad.overseas.base.utils.AppContext
import com.ixtavio.cmn.func.mixnet.api.param.HttpDnsParam
import com.ixtavio.cmn.func.mixnet.api.param.MixNetConfig
import com.ixtavio.cmn.func.mixnet.api.param.MixNetParam
import network.HttpDnsMixNetClient
import net.HttpClient as NetworkClient
import net.HttpRequest as Request
import net.HttpResponse as Response
import region.RegionHelper

object AdNetUtil {
	private const val TAG = "AdNetUtil"

	/**
	 * lazy with no mode argument is synchronized, so concurrent first calls build the client only
	 * once.
	 */
	private val httpDnsMixNetLazy by lazy(HttpDnsMixNetInitializer)

	@JvmStatic
	fun execSyncMixAd(context: Context, posId: String?, useHttpDns: Boolean, request: Request): Response {
		AdLogUtils.i(TAG, " execSyncMixAd ====> posId:$posId useHttpDns:$useHttpDns")
		return if (useHttpDns) {
			getHttpDnsMixNet().execute(context, request)
		} else {
			NetworkClient.getInstance().execute(context, request)
		}
	}

	@JvmStatic
	fun execSyncStrategy(context: Context, request: Request): Response {
		return NetworkClient.getInstance().execute(context, request)
	}

	private fun getHttpDnsMixNet(): HttpDnsMixNetClient {
		return httpDnsMixNetLazy
	}

	/**
	 * 默认支持 httpDns 的 http 请求客户端初始化类
	 */
	private object HttpDnsMixNetInitializer : () -> HttpDnsMixNetClient {
		override fun invoke(): HttpDnsMixNetClient {
			val mixNet = HttpDnsMixNetClient()
			val context = AppContext.get()
			// Without an application context the client is returned without init, and lazy keeps
			// that same instance for all later calls.
			context ?: return mixNet
			val httpDnsParam = HttpDnsParam.Builder()
				.setRegion(RegionHelper.getRegion(context))
				.setEnabled(true)
				.setIpProvider { getEmptyString() }
				.build()
			val mixNetParam = MixNetParam.Builder()
				.setLogClosed(!AdLogUtils.isAdLogOpen())
				.setHttpDnsParam(httpDnsParam)
				.build()
			val mixNetConfig = MixNetConfig.Builder()
				.setMixNetParam(mixNetParam)
				.build()
			AdLogUtils.i(TAG, " init httpDnsMixNet param:${mixNetConfig}")
			mixNet.init(context, mixNetConfig)
			return mixNet
		}

		private fun getEmptyString() = ""
	}
}
