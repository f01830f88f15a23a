package com.ixtavio.overseas.ad.biz.mix.api

import android.app.Activity
import android.content.Intent
import android.graphics.PixelFormat
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixtavio.acs.base.ad.api.utils.Utils
import com.ixtavio.overseas.ad.api.utils.AdLogUtils
import com.ixtavio.overseas.ad.api.utils.ComplianceInfoCheckHelper
import com.ixtavio.overseas.ad.biz.mix.R
import com.ixtavio.overseas.ad.biz.mix.interapi.ad.InterstitialAdEvents
import com.ixtavio.overseas.ad.cmn.base.widget.AdFrameLayout
import com.ixtavio.overseas.ad.strategy.api.response.AdResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import display.DensityUtils

class MixInterstitialAdActivity : AppCompatActivity() {

    private val tag = "MixInterstitialAd"
    var interstitialPicUrl: String? = null
    var interstitialStoreUri: String? = null
    var complianceInfo: AdResponse? = null
    private var imageLoadJob: Job? = null

    var mContext: MixInterstitialAdActivity? = null
    lateinit var contentRelativeLayout: RelativeLayout
    lateinit var frameInterstitial: AdFrameLayout

    fun setupWindow() {
        val lp = window.attributes
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        window.attributes = lp
        window.setFormat(PixelFormat.TRANSLUCENT)

        requestWindowFeature(Window.FEATURE_NO_TITLE)

        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN)
        val decorView = window.decorView
        val uiOptions = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)

        decorView.systemUiVisibility = uiOptions
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupWindow()
        mContext = this
        try {
            initView()
            hideBottomUIMenu(this)
        } catch (e: Exception) {
            AdLogUtils.e(tag, e)
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        imageLoadJob?.cancel()
        imageLoadJob = null
        try {
            InterstitialAdEvents.onAdDismissed()
        } catch (e: Exception) {
            AdLogUtils.e(tag, e)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (null != intent) {
            interstitialPicUrl = intent.getStringExtra("interstitial_pic")
            interstitialStoreUri = intent.getStringExtra("interstitial_storeUri")
            val strComplianceinfo = intent.getStringExtra("interstitial_complianceinfo")
            if (null != strComplianceinfo) {
                complianceInfo = try {
                    val type = object : TypeToken<AdResponse>() {}.type
                    Gson().fromJson(strComplianceinfo, type)
                } catch (e: Exception) {
                    null
                }
            } else {
                complianceInfo = null
            }
            AdLogUtils.d(tag, "onNewIntent  interstitialPicUrl  $interstitialPicUrl  interstitialStoreUri$interstitialStoreUri  complianceInfo$complianceInfo")
        }
    }

    fun initView() {
        val insetsController = WindowCompat.getInsetsController(window, window.decorView)
        insetsController?.hide(WindowInsetsCompat.Type.systemBars())
        setContentView(R.layout.activity_interstitial_pic)
        frameInterstitial = findViewById(R.id.frameInterstitial)
        contentRelativeLayout = findViewById(R.id.contentRelativeLayout)
        InterstitialAdEvents.onAdExpose(frameInterstitial)
        interstitialPicUrl = intent.getStringExtra("interstitial_pic")
        interstitialStoreUri = intent.getStringExtra("interstitial_storeUri")
        val strComplianceinfo = intent.getStringExtra("interstitial_complianceinfo")
        if (null != strComplianceinfo) {
            complianceInfo = try {
                val type = object : TypeToken<AdResponse>() {}.type
                Gson().fromJson(strComplianceinfo, type)
            } catch (e: Exception) {
                null
            }
        }
        AdLogUtils.d(tag, "interstitialPicUrl  $interstitialPicUrl  interstitialStoreUri$interstitialStoreUri  complianceInfo$complianceInfo")
        addInterstitialImageView()
    }

    fun hideBottomUIMenu(activity: Activity) {
        val decorView = activity.window.decorView
        // Immersive sticky with hidden navigation, plus the hidden status bar bits that disable home, back and recents
        decorView.systemUiVisibility = decorView.windowSystemUiVisibility or 0x1601702
    }

    fun addInterstitialImageView() {
        val imageView = ImageView(mContext)
        imageLoadJob = CoroutineScope(Dispatchers.IO).launch {
            try {
                var pictureBitmap = Glide.with(this@MixInterstitialAdActivity).asBitmap()
                    .load(interstitialStoreUri)
                    .submit()
                    .get()
                AdLogUtils.d(tag, "addInterstitialImageView  pictureBitmap$pictureBitmap ")
                if (pictureBitmap == null) {
                    AdLogUtils.e(tag, "show  adServer Interstitial Ad err!!! " + interstitialStoreUri + "  " + interstitialPicUrl)
                    finish()
                }
                val adScreenWidth = DensityUtils.getScreenWidth(mContext)
                val adScreenHeight = DensityUtils.getScreenHeight(mContext)
                if (pictureBitmap.width > adScreenWidth || pictureBitmap.height > adScreenHeight) {
                    val cropBitmap = Utils.cropBitmap(pictureBitmap, adScreenHeight, adScreenWidth, false)
                    AdLogUtils.d(tag, "pictureBitmap.width " + pictureBitmap.width + "  pictureBitmap.height " + pictureBitmap.height + "  cropBitmap.width:  " + cropBitmap.width + "  cropBitmap.height:  " + cropBitmap.height)
                    pictureBitmap = cropBitmap
                }

                withContext(Dispatchers.Main) {
                    try {
                        imageView.setImageBitmap(pictureBitmap)
                        imageView.scaleType = ImageView.ScaleType.FIT_XY
                        val lp = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                        contentRelativeLayout.addView(imageView, lp)
                        imageView.setOnClickListener { onImageClick(it) }
                        addCloseButton()
                        addAdLogoView()
                    } catch (e: Exception) {
                        AdLogUtils.e(tag, e)
                    }
                }

            } catch (e: Exception) {
                AdLogUtils.e(tag, e)
            }

        }
    }

    private fun onImageClick(view: View?) {
        InterstitialAdEvents.onAdClick()
    }

    fun addCloseButton() {
        val ivClose = ImageView(mContext)
        ivClose.setImageResource(R.drawable.vast_close_iv)
        val lpClose = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        lpClose.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE)
        lpClose.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE)
        lpClose.leftMargin = DensityUtils.dip2px(mContext, 24)
        lpClose.topMargin = DensityUtils.dip2px(mContext, 32)
        contentRelativeLayout.addView(ivClose, lpClose)
        ivClose.setOnClickListener { view -> onCloseClick(this@MixInterstitialAdActivity, view) }
    }

    private fun onCloseClick(activity: MixInterstitialAdActivity, view: View?) {
        activity.finish()
    }

    fun addAdLogoView() {
        val adLogoView = LayoutInflater.from(mContext).inflate(R.layout.ad_tv_label, null)
        val lp = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val labelName = complianceInfo?.labelName
        ComplianceInfoCheckHelper.setAdLogoTvInfo(adLogoView, false, labelName, complianceInfo?.labelDetail)
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE)
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE)
        lp.rightMargin = DensityUtils.dip2pxFloat(mContext, 24f)
        lp.bottomMargin = DensityUtils.dip2pxFloat(mContext, 32f)
        contentRelativeLayout.addView(adLogoView, lp)
    }
}
