/*
 * Plays a VAST video ad full screen from intent extras: the VAST document, a click-through link,
 * click-tracking URLs, a click-intercept flag and compliance JSON. initVast reads the extras,
 * builds the layout and hands the VAST data to a PlayerController, then registers an
 * IVastAdListener with AdManager and starts playback. When the ad loads, the UI turns black, wires
 * the video click handler, and 300 ms later swaps in the loaded overlay. A click opens the link,
 * fires tracking requests in the background and forwards a CLICKED event to the controller. The
 * lifecycle callbacks resume, pause and destroy the controller, and AdManager is cleared on
 * destroy.
 */
package com.ixtavio.overseas.ad.biz.mix.api

import android.content.Intent
import android.graphics.Color
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import com.google.ads.interactivemedia.v3.api.Ad
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.ads.interactivemedia.v3.impl.data.zzc
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixtavio.ad.overseas.base.utils.AppContext
import com.ixtavio.overseas.ad.api.IVastAdListener
import com.ixtavio.overseas.ad.api.utils.AdLogUtils
import com.ixtavio.overseas.ad.api.utils.ComplianceInfoCheckHelper
import com.ixtavio.overseas.ad.biz.mix.R
import com.ixtavio.overseas.ad.biz.mix.interapi.ad.AdManager
import com.ixtavio.overseas.ad.biz.mix.interapi.vast.ADUIContainer
import com.ixtavio.overseas.ad.biz.mix.interapi.vast.PlayerController
import com.ixtavio.overseas.ad.biz.mix.interapi.vast.VideoPlayerWithAdPlayback
import com.ixtavio.overseas.ad.biz.mix.interapi.vast.player.VastVideoPlayer
import com.ixtavio.overseas.ad.strategy.api.response.AdResponse
import java.util.HashMap
import display.DensityUtils
import threading.ThreadUtils
import net.HttpClient as NetworkClient
import net.HttpRequest as Request

class MixVastAdActivity : AppCompatActivity() {
    private lateinit var vastVideoPlayer: VastVideoPlayer
    private lateinit var videoPlayerWithAdPlayback: VideoPlayerWithAdPlayback
    private lateinit var playerController: PlayerController
    // 是否拦截Vast视频点击事件
    private var needIntercept = false
    /**
     * Stays null when the compliance extra is absent or fails to parse. The logo call in
     * applyLoadedUi accepts that null.
     */
    private var adResponse: AdResponse? = null

    companion object {
        val VAST_DATA_KEY = "vast"
        val AD_JUMP_LINK_KEY = "ad_jump_link"
        val CLICK_TRACKING_URL_KEY = "click_tracking_url"
        // 全屏点击标识
        val FULL_SCREEN_CLICK_KEY = "full_screen_click_flag"
        // 包含图标和合规信息
        val AD_COMPLIANCE_KEY = "vast_compliance_info"
    }

    private val logTag = "MixVastAdActivity"
    private var vastData: String? = ""
    private var videoClickJumpUrl: String = ""
    /**
     * Replaced by the intent extra in parseIntentParams, so it can become null when that extra is
     * missing.
     */
    private var videoClickTrackingUrls: ArrayList<String>? = arrayListOf()

    /**
     * Any exception during setup is logged and the activity finishes, so a bad intent never leaves
     * a half-built screen.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            initVast()
        } catch (e: Exception) {
            AdLogUtils.e(logTag, e)
            finish()
        }
    }

    /**
     * parseIntentParams must run first because vastData and needIntercept are read below and
     * inside the listener. setContentView must come before every findViewById call.
     */
    private fun initVast() {
        parseIntentParams()
        val insetsController = WindowCompat.getInsetsController(window, window.decorView)
        insetsController?.hide(WindowInsetsCompat.Type.navigationBars())
        setContentView(R.layout.activity_vast)
        videoPlayerWithAdPlayback = findViewById(R.id.videoPlayerWithAdPlayback)
        vastVideoPlayer = findViewById(R.id.videoPlayer)
        playerController = PlayerController(this, videoPlayerWithAdPlayback, "en")
        // The tag URL is left empty so the player uses the VAST response passed in the intent.
        playerController.setAdTagUrl("")
        playerController.setVastResponse(vastData)
        // Every time the player is prepared, its MediaPlayer is muted, so the ad always starts
        // silent.
        vastVideoPlayer.setOnPreparedListener {
            muteMediaPlayer(it)
        }
        // The listener calls back into this activity's views, so it relies on AdManager.clear in
        // onDestroy.
        AdManager.addVastAdListener(object : IVastAdListener {
            override fun onAdStart() {
                AdLogUtils.d(logTag, "onAdStart ====>  ")
                // The loading layout is removed only when playback actually starts, not when the
                // ad loads.
                findViewById<View>(R.id.ll_loading).visibility = View.GONE
            }

            override fun onAdComplete() {
                AdLogUtils.d(logTag, "onAdComplete ====>  ")
            }

            override fun onAdSkip() {
                AdLogUtils.d(logTag, "onAdSkip ====>  ")

            }

            override fun onAdError(code: Int, msg: String?) {
                AdLogUtils.e(logTag, "onAdError ====>  $code:$msg")
            }

            override fun onAdPause() {
                AdLogUtils.d(logTag, "onAdPause ====>  ")
            }

            override fun onAdResume() {
                AdLogUtils.d(logTag, "onAdResume ====>  ")
            }


            override fun onAdClick() {
                AdLogUtils.d(logTag, "onAdClick ====>  ")
            }

            override fun onExit() {
                AdLogUtils.d(logTag, "onExit ====>  ")

            }

            // The screen goes black and the status bar shows again; the click handler is attached
            // here, so clicks before loading do nothing.
            override fun onAdLoaded() {
                AdLogUtils.d(logTag, "onAdLoaded ====>  ")
                var adUiContainer = findViewById<ADUIContainer>(R.id.adUiContainer)
                adUiContainer.setBackgroundColor(Color.BLACK)
                window?.decorView?.setBackgroundColor(Color.BLACK)
                findViewById<View>(R.id.vast_root).setBackgroundColor(Color.BLACK)
                insetsController?.show(WindowInsetsCompat.Type.statusBars())
                adUiContainer.setNeedIntercept(needIntercept)
                adUiContainer.setVideoClickListener {
                    handleVideoClick()
                }
                // The delay lets the black background show for 300 ms before the overlay becomes
                // transparent.
                window.decorView.postDelayed({ applyLoadedUi(adUiContainer) }, 300)
            }

        })
        startPlayback()
    }

    /**
     * The jump link opens first, and tracking runs through ThreadUtils.executeAsync rather than
     * inside the click handler.
     */
    private fun handleVideoClick() {
        openExternalLink()
        ThreadUtils.executeAsync {
            reportTrackingUrls()
        }
        // The event has type CLICKED and an empty data map. If the controller has no listener,
        // nothing is sent.
        playerController.getAdEventListener()?.onAdEvent(object : AdEvent {
            override fun getAd(): Ad {
                return zzc()
            }

            override fun getAdData(): MutableMap<String, String> {
                return HashMap()
            }

            override fun getType(): AdEvent.AdEventType {
                return AdEvent.AdEventType.CLICKED
            }
        })
    }

    /**
     * Turns the loading overlay transparent, swaps the progress bars, and places and fills the ad
     * logo text. Any view error is only logged.
     */
    private fun applyLoadedUi(adUiContainer: ADUIContainer) {

        try {
            adUiContainer.setBackgroundColor(Color.TRANSPARENT)
            findViewById<View>(R.id.ll_loading).setBackgroundColor(Color.TRANSPARENT)
            findViewById<ProgressBar>(R.id.pb_loading).visibility = View.GONE
            findViewById<ProgressBar>(R.id.pb_loading2).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_vast_loading).setTextColor(Color.WHITE)
            findViewById<TextView>(R.id.ad_logo_text).let {
                val params = it.layoutParams as ViewGroup.MarginLayoutParams
                val curConfig = this.resources.configuration
                // The margin scales with the font scale: at 1.0 it is 60 dp, and at 1.3 it is 78
                // dp before the conversion to pixels.
                val density = curConfig.fontScale * 60
                params.leftMargin = DensityUtils.dpToPx(AppContext.getAppContext(), density)
                it.layoutParams = params
                val compInfo = adResponse?.getComplianceInfo()
                // Compliance and logo info come from adResponse and are both null when the extra
                // could not be parsed.
                ComplianceInfoCheckHelper.setAdLogoTvInfo(it, true, compInfo, adResponse?.getLogoInfo())
            }
        } catch (e: Exception) {
            AdLogUtils.e(logTag, e)
        }
    }

    /**
     * Sends one request per URL in list order. A null list sends nothing.
     */
    private fun reportTrackingUrls() {
        videoClickTrackingUrls?.forEach {
            AdLogUtils.d(logTag, "reportUrl = $it")
            sendTrackingRequest(it)
        }
    }

    private fun muteMediaPlayer(mp: MediaPlayer?) {
        mp?.setVolume(0F, 0F)
    }

    /**
     * Each result is converted with toString and logged; a null result is logged as null.
     */
    private fun sendTrackingRequest(reportUrl: String) {
        val request = Request.Builder().setMethod("CONNECT")
            .setUrl(reportUrl)
            .build()
        AdLogUtils.d(logTag, NetworkClient.getInstance().execute(this@MixVastAdActivity, request)?.toString())
    }

    /**
     * An empty link parses to an empty Uri. If no activity can handle the link, startActivity
     * throws and only the message is logged.
     */
    private fun openExternalLink() {
        val intent = Intent()
        intent.data = Uri.parse(videoClickJumpUrl)
        intent.action = Intent.ACTION_VIEW
        try {
            startActivity(intent)
        } catch (e: Exception) {
            AdLogUtils.e(logTag, e.message)
        }
    }

    /**
     * A missing jump link becomes an empty string. A missing tracking list stays null.
     */
    private fun parseIntentParams() {
        vastData = intent.getStringExtra(VAST_DATA_KEY)
        val jsonAdResponse = intent.getStringExtra(AD_COMPLIANCE_KEY)
        adResponse = try {
            val gson = Gson()
            // Gson returns null for a null string, and malformed JSON is caught below, so both
            // cases give a null adResponse.
            gson.fromJson(jsonAdResponse, object : TypeToken<AdResponse>() {}.type)
        } catch (e: Exception) {
            null
        }
        videoClickJumpUrl = intent.getStringExtra(AD_JUMP_LINK_KEY) ?: ""
        videoClickTrackingUrls = intent.getStringArrayListExtra(CLICK_TRACKING_URL_KEY)
        needIntercept = intent.getBooleanExtra(FULL_SCREEN_CLICK_KEY, false)
        AdLogUtils.d(logTag, "mVastResponse = $vastData")
        AdLogUtils.d(logTag, "mVideoClickJumpUrl = $videoClickJumpUrl")
        AdLogUtils.d(logTag, "mVideoClickTrackingUrl = $videoClickTrackingUrls")
        AdLogUtils.d(logTag, "mNeedIntercept = $needIntercept")
    }

    /**
     * Hides the action bar and colours the status bar black. It is called again in onResume so the
     * style is restored after returning to the screen.
     */
    private fun setupWindowStyle() {
        supportActionBar?.hide()
        window?.statusBarColor = Color.BLACK // 状态栏颜色值覆盖
    }


    /**
     * The window style is set just before play, so the first frame already has the black status
     * bar.
     */
    private fun startPlayback() {
        setupWindowStyle()
        playerController.play()
    }

    /**
     * AdManager is told about the exit only after the default back handling has run.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        AdManager.onExit()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        AdLogUtils.d(logTag, "onNewIntent")
    }

    /**
     * Exceptions are caught here because playerController is lateinit and stays unset if initVast
     * failed before creating it.
     */
    override fun onResume() {
        AdLogUtils.d(logTag, "onResume ====> ")
        super.onResume()
        try {
            playerController.resume()
            setupWindowStyle()
        } catch (e: Exception) {
            AdLogUtils.e(logTag, e)
        }
    }

    /**
     * The super call sits inside the try, so an exception from it is logged, and pause is skipped
     * whenever super or anything earlier throws.
     */
    override fun onPause() {
        AdLogUtils.d(logTag, "onPause ====> ")
        try {
            super.onPause()
            playerController.pause()
        } catch (e: Exception) {
            AdLogUtils.e(logTag, e)
        }
    }

    /**
     * The controller is destroyed and AdManager cleared before super.onDestroy. A failure in
     * either is logged and does not stop destruction.
     */
    override fun onDestroy() {
        AdLogUtils.d(logTag, "onDestroy ====> ")
        try {
            playerController.destroy()
            AdManager.clear()
        } catch (e: Exception) {
            AdLogUtils.e(logTag, e)
        }
        super.onDestroy()
    }
}
