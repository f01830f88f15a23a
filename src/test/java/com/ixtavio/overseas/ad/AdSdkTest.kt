package com.ixtavio.overseas.ad

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.KeyEvent
import android.view.ViewGroup
import android.webkit.WebView
import com.heytap.ad.show.gateway.overseas.Ad
import com.heytap.ad.show.gateway.overseas.AdPosData
import com.heytap.ad.show.gateway.overseas.AdmData
import com.heytap.ad.show.gateway.overseas.AdmType
import com.heytap.ad.show.gateway.overseas.Data
import com.heytap.ad.show.gateway.overseas.MatData
import com.heytap.ad.show.gateway.overseas.Response
import com.heytap.ad.show.gateway.overseas.Spec
import com.ixtavio.acs.splash.ad.api.listener.IFloatAdActionListener
import com.ixtavio.acs.st.STManager
import com.ixtavio.acs.splash.ad.api.listener.ISplashAdActionListener
import com.ixtavio.acs.splash.ad.api.params.FloatAdLoaderOptions
import com.ixtavio.acs.splash.ad.api.params.SplashAdLoaderOptions
import com.ixtavio.acs.splash.core.api.FloatAdLoader
import com.ixtavio.acs.splash.core.api.SplashAdLoader
import com.ixtavio.acs.splash.core.api.listener.IFloatAdLoaderListener
import com.ixtavio.acs.splash.core.api.listener.ISplashAdLoaderListener
import com.ixtavio.cmn.biz.webview.AdActivity
import com.ixtavio.overseas.ad.api.AdLoaderManager
import com.ixtavio.overseas.ad.biz.strategy.proto.ChannelAppInfo
import com.ixtavio.overseas.ad.api.IAdEntity
import com.ixtavio.overseas.ad.api.IErrorResult
import com.ixtavio.overseas.ad.api.IInitCallback
import com.ixtavio.overseas.ad.api.IInterstitialAd
import com.ixtavio.overseas.ad.api.IInterstitialAdListener
import com.ixtavio.overseas.ad.api.IMultipleAd
import com.ixtavio.overseas.ad.api.IMultipleAdListener
import com.ixtavio.overseas.ad.api.params.InitParams
import com.ixtavio.overseas.ad.api.utils.ActionUtils
import com.ixtavio.overseas.ad.biz.mix.api.MixInterstitialAdActivity
import com.ixtavio.overseas.ad.biz.mix.api.MixVastAdActivity
import com.ixtavio.overseas.ad.biz.mix.interapi.MixAdManagerImpl
import com.ixtavio.overseas.ad.entry.api.InterstitialAdLoader
import com.ixtavio.overseas.ad.entry.api.MultipleAdLoader
import com.ixtavio.overseas.ad.entry.nv.interapi.NativeAdManager
import com.ixtavio.overseas.ad.strategy.api.response.PosIdInfo
import com.ixtavio.overseas.ad.strategy.interapi.frequency.AdFrequencyManager
import com.oplus.filemanager.main.ui.MainActivity
import com.sun.net.httpserver.HttpServer
import localconfig.LocalConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.net.InetSocketAddress

/**
 * The overseas ad SDK as its host uses it: started through AdLoaderManager, it watches the network,
 * asks the ad server that its setting names (here one on this machine) for a position's ad, shows it
 * full screen, and opens an ad link in its landing page.
 */
@RunWith(RobolectricTestRunner::class)
class AdSdkTest {
    private val app = RuntimeEnvironment.getApplication()
    private var server: HttpServer? = null

    @After
    fun tearDown() {
        server?.stop(0)
        app.getSharedPreferences(LocalConfig.PREFS, 0).edit().clear().commit()
        stopKoin()
    }

    @Test
    fun adsOfTheAdServerLoadAndShowFullScreen() {
        val picture = "http://127.0.0.1/ad.png"
        val vast = "<VAST version=\"3.0\"></VAST>"
        val interstitialAd = Ad("ad1", "Title", "Desc", "Open", "https://ads.test/landing", listOf(MatData(picture, "", 0, 1, Spec.SPEC_720X1280_IMAGE)),
            emptyList(), "server", "", 0, "advertiser", null, 0)
        val vastAd = Ad("ad2", "Title", "Desc", "Open", "https://ads.test/landing", listOf(MatData("http://127.0.0.1/ad.mp4", "", 0, 2, Spec.SPEC_720X1280_VIDEO)),
            emptyList(), "server", "", 0, "advertiser", AdmData(vast, AdmType.ADM_VAST_VIDEO, Spec.SPEC_720X1280_VIDEO), 0)
        val withAds = mapOf(POS_ID to AdPosData("", listOf(interstitialAd), INTERSTITIAL, emptyList(), false),
            VAST_POS_ID to AdPosData("", listOf(vastAd), INTERSTITIAL, emptyList(), false))
        var posMap = emptyMap<String, AdPosData>()
        pointSdkAt { Response(0, "", Data("d1", "", 3600, posMap, emptyMap())) }
        startSdk()
        // The SDK watches the default network from its start: when Wi-Fi comes up, its reports carry it.
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        waitFor { shadowOf(connectivity).networkCallbacks.isNotEmpty() }
        val wifi = ShadowNetworkCapabilities.newInstance()
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, wifi)
        shadowOf(Looper.getMainLooper()).idle()
        // The position's strategy allows one ad a day.
        AdFrequencyManager.setStrategy(PosIdInfo(POS_ID, frequencyCount = 1))
        // A position the server has no ad for answers an error, and the failed request is tracked on Wi-Fi.
        assertTrue(load() is IErrorResult)
        waitFor { STManager.getInstance().events().any { it.fields["adPos"] == POS_ID && it.fields["reqRet"] == "0" && it.fields["networkId"] == "WIFI" } }

        posMap = withAds
        val interstitial = load() as IInterstitialAd
        val main = Robolectric.buildActivity(MainActivity::class.java).create().get()
        interstitial.show(main)
        val shown = shadowOf(main).nextStartedActivity
        assertEquals(MixInterstitialAdActivity::class.java.name, shown.component?.className)
        assertEquals(picture, shown.getStringExtra("interstitial_pic"))
        // Shown once, the position is at its limit: the next load answers the frequency error.
        Robolectric.buildActivity(MixInterstitialAdActivity::class.java, shown).create()
        assertEquals(NativeAdManager.ERR_FREQUENCY, (load() as IErrorResult).errCode)

        // The same server's video ad, through the SDK's multiple-ad loader, opens the VAST player screen.
        var multipleAd: IMultipleAd? = null
        MultipleAdLoader(app, VAST_POS_ID, object : IMultipleAdListener {
            override fun onAdSuccess(ad: IMultipleAd) {
                multipleAd = ad
            }

            override fun onError(errorResult: IErrorResult) {}
        }).loadAd(null)
        waitFor { multipleAd != null }
        multipleAd!!.vastAd.show(main)
        val player = shadowOf(main).nextStartedActivity
        assertEquals(vast, player.getStringExtra(MixVastAdActivity.VAST_DATA_KEY))
        val screen = Robolectric.buildActivity(MixVastAdActivity::class.java, player).create().start().resume().get()
        assertFalse(screen.isFinishing)
    }

    @Test
    fun anAdLinkOpensItsLandingPageInTheSdkWebView() {
        val url = "https://ads.test/landing"
        // The SDK's provider, created as the process starts, gives the SDK its context.
        app.contentResolver.acquireContentProviderClient("com.oplus.filemanager.ovasinitprovider")!!.close()
        ActionUtils.executeBrowserWeb(url, IAdEntity.H5_OPEN_METHOD_WEBVIEW, null)

        val started = shadowOf(app).nextStartedActivity
        assertEquals(AdActivity::class.java.name, started.component?.className)
        val page = Robolectric.buildActivity(AdActivity::class.java, started).create().start().resume().get()
        val webView = page.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView
        assertEquals(url, shadowOf(webView).lastLoadedUrl)
        // Back with no page to go back to closes the landing page.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(page.isFinishing)
    }

    @Test
    fun brandSplashAndFloaterAdsReportNoFill() {
        // No brand ad is served: the splash and floater loaders give no ad and their listeners hear no-fill.
        val failures = mutableListOf<Int>()
        val splash = SplashAdLoader.Builder(app).setAdLoaderOptions(SplashAdLoaderOptions.Builder().build()).build()
        assertNull(splash.loadAd("pos_splash", object : ISplashAdActionListener {}))
        splash.loadAd("pos_splash", object : ISplashAdActionListener {}, object : ISplashAdLoaderListener {
            override fun onAdLoadFailed(code: Int, msg: String?) {
                failures += code
            }
        })
        FloatAdLoader.Builder(app).setAdLoaderOptions(FloatAdLoaderOptions.Builder().build()).build()
            .loadAd("pos_float", object : IFloatAdActionListener {}, object : IFloatAdLoaderListener {
                override fun onAdLoadFailed(code: Int, msg: String?) {
                    failures += code
                }
            })
        assertEquals(listOf(NativeAdManager.ERR_NO_AD, NativeAdManager.ERR_NO_AD), failures)
    }

    private fun pointSdkAt(response: () -> Response) {
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        s.createContext(MixAdManagerImpl.AD_PATH) { exchange ->
            exchange.requestBody.readBytes()
            val body = Response.ADAPTER.encode(response())
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        s.start()
        server = s
        app.getSharedPreferences(LocalConfig.PREFS, 0).edit()
            .putString(LocalConfig.KEY_SERVER_URL, "http://127.0.0.1:${s.address.port}").commit()
    }

    private fun startSdk() {
        var done = false
        val params = (InitParams.Builder(app).setAppId("filemanager") as InitParams.Builder).build()
        AdLoaderManager.getInstance().init(params, object : IInitCallback {
            override fun onInitComplete() {
                done = true
            }

            override fun onMixAdInitComplete() {}

            override fun onStrategyInitComplete() {}

            override fun onChannelInitComplete(channel: Int, channelAppInfo: ChannelAppInfo?) {}
        })
        waitFor { done }
    }

    /** Loads the position's interstitial ad; gives the ad or the error the listener heard. */
    private fun load(): Any {
        var result: Any? = null
        InterstitialAdLoader(app, POS_ID, object : IInterstitialAdListener {
            override fun onInterstitialAdLoaded(interstitialAd: IInterstitialAd) {
                result = interstitialAd
            }

            override fun onError(result0: IErrorResult) {
                result = result0
            }
        }).loadAd(null)
        waitFor { result != null }
        return result!!
    }

    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(condition())
    }

    private companion object {
        const val POS_ID = "pos_interstitial"
        const val VAST_POS_ID = "pos_vast"
        const val INTERSTITIAL = 3
    }
}
