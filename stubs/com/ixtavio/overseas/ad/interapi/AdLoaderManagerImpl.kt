// Stand-in for the overseas ad SDK's own start (AdLoaderManager's implementation, which is not in the
// tree; ad services are not rebuilt). It keeps the params, starts the network-state watcher (whose
// type the reports carry), sets up pictures, reports and frequency control, starts the mix-ad manager
// that asks the ad server, then tells the init callbacks; [exit] undoes the reports.
package com.ixtavio.overseas.ad.interapi

import android.content.Context
import com.ixtavio.acs.internal.EventReportDelegateImpl
import com.ixtavio.ad.overseas.base.delegate.OverseasEventDelegate
import com.ixtavio.ad.overseas.base.utils.AdLogger
import com.ixtavio.ad.overseas.base.utils.AppContext
import com.ixtavio.ad.overseas.base.utils.DeepLinkLauncher
import com.ixtavio.overseas.ad.api.AdInitCallbacks
import com.ixtavio.overseas.ad.api.IInitCallback
import com.ixtavio.overseas.ad.api.manager.netstate.NetworkStateManager
import com.ixtavio.overseas.ad.api.params.InitParams
import com.ixtavio.overseas.ad.api.utils.AdImageUtils
import com.ixtavio.overseas.ad.biz.mix.api.MixAdManager
import com.ixtavio.overseas.ad.biz.mix.api.MixInitParam
import com.ixtavio.overseas.ad.cmn.base.OverseasAdSdk
import com.ixtavio.overseas.ad.strategy.interapi.frequency.AdFrequencyManager
import region.RegionHelper
import threading.ThreadUtils

class AdLoaderManagerImpl : IAdLoaderManager {
    private val tag = "AdLoaderManagerImpl"

    override fun init(context: Context, appKey: String?, apkName: String?, brand: String?) {
        init((InitParams.Builder(context).setAppId(appKey).setBrand(brand) as InitParams.Builder).build(), null)
    }

    @Deprecated("Use init(InitParams, IInitCallback)")
    override fun init(context: Context, appKey: String?, apkName: String?, brand: String?, initParams: InitParams?) {
        init(initParams ?: (InitParams.Builder(context).setAppId(appKey).setBrand(brand) as InitParams.Builder).build(), null)
    }

    override fun init(initParams: InitParams, iInitCallback: IInitCallback?) {
        AdInitCallbacks.addCallback(iInitCallback)
        if (AdInitCallbacks.getHasStartInit()) {
            if (AdInitCallbacks.getHasInitComplete()) {
                iInitCallback?.onInitComplete()
                AdInitCallbacks.removeCallback(iInitCallback)
            }
            return
        }
        AdInitCallbacks.init()
        val context = initParams.getContext().applicationContext ?: initParams.getContext()
        AppContext.init(context)
        OverseasAdSdk.setConfig(initParams)
        NetworkStateManager.init(context)
        AdImageUtils.init(context, initParams.getImageDelegate())
        MixAdManager.getInstance().init(MixInitParam.Builder(context).setAppId(initParams.getAppId()).let { (it as MixInitParam.Builder).build() })
        ThreadUtils.runOnWorker {
            val region = initParams.getRegion().takeUnless { it.isNullOrEmpty() } ?: RegionHelper.getRegion(context)
            OverseasEventDelegate.delegate = EventReportDelegateImpl.checkAndInit(context, initParams.getBrand() ?: "", region)
            AdFrequencyManager.initDiskCache(context)
            AdInitCallbacks.onMixAdInitComplete()
            AdInitCallbacks.onInitComplete()
            AdLogger.i(tag, "init complete")
        }
    }

    override fun isDevSDK(): Boolean = AdLogger.isOpen()

    override fun getSdkBuildTime(): String = ""

    override fun getSdkVerName(): String = DeepLinkLauncher.getVersionName()

    override fun getSdkVerCode(): Int = DeepLinkLauncher.getVersionCode()

    override fun hasAdStrategy(context: Context?, posId: String?): Boolean =
        AdInitCallbacks.getHasInitComplete() && AdFrequencyManager.canRequestAd(context, posId)

    override fun openDebugLog(context: Context?) {
        AdLogger.enableDebug()
    }

    override fun exit(context: Context?) {
        OverseasEventDelegate.delegate = null
    }

    override fun removeInitCallback(iInitCallback: IInitCallback?) {
        AdInitCallbacks.removeCallback(iInitCallback)
    }

    override fun showThirdSdkDebugger(context: Context?, channel: Int) {
        AdLogger.i(tag, "no third-party ad sdk in this build (channel $channel)")
    }
}
