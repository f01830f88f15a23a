/*
 * Shows an H5 page from the launching intent in a WebView built in code, with an optional native
 * app bar, a fading loading view, a no-network screen and back handling that walks page history
 * before closing. onCreate reads the url, id, content_type, title and is_has_title_bar extras,
 * sets up the WebView and its two JavaScript bridges, adds query parameters for some URLs, then
 * loads the page. The inner QuestionnaireWebViewClient reacts to load events: main-frame and SSL
 * errors switch to the error view, and history changes re-register the predictive back callback.
 * releaseWebView runs on destroy or renderer loss and nulls webView, so later safe calls on it do
 * nothing.
 */
package com.oplus.questionnaire

import android.animation.ObjectAnimator
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Animatable
import android.net.http.SslError
import android.os.Bundle
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.WindowInsets
import android.view.animation.LinearInterpolator
import android.webkit.RenderProcessGoneDetail
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.window.OnBackInvokedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.webkit.WebSettingsCompat
import androidx.webkit.WebViewFeature
import backinvoke.BackDispatcher
import com.customer.feedback.sdk.R
import com.google.android.material.appbar.AppBarLayout
import com.oplus.feedback.common.view.FbLoadingView
import com.oplus.questionnaire.utils.AppInfoUtil
import com.oplus.questionnaire.utils.StatusBarUtils
import com.velvatra.common.back.PredictiveBackUtils
import feedbackdevice.DeviceInfo
import kotlinx.coroutines.runBlocking
import logging.DarkModeUtils
import com.velvatra.common.utils.Logger2

class CdpH5Activity : AppCompatActivity() {
    private var webView: WebView? = null
    private var appBarLayout: AppBarLayout? = null
    internal var loadingView: FbLoadingView? = null
    internal var mPendingLoad = false
    private var contentLayout: ConstraintLayout? = null
    private var errorView: View? = null

    private var url: String? = null
    private var serviceId: Int? = null
    private var contentType: Int? = null
    private var toolbar: Toolbar? = null
    private var title: String? = null
    private var hasTitleBar = false
    /**
     * Set only by showNoNetworkView and never cleared here; dismiss reads it so the WebView does
     * not fade in over the error view.
     */
    private var noNetwork = false
    private var noNetworkImage: ImageView? = null
    /**
     * Created once and reused, so unregister removes the same instance that register added.
     */
    private var backCallback: OnBackInvokedCallback? = null

    // 使用默认字体缩放更新 resources，使字体大小不随系统设置变化
    override fun getResources(): android.content.res.Resources {
        val resources = super.getResources()
        val configuration = android.content.res.Configuration(resources.configuration)
        configuration.fontScale = 1.0f
        resources.updateConfiguration(configuration, resources.displayMetrics)
        return resources
    }

    override fun onBackPressed() {
        Logger2.debug(TAG, "onBackPressed")
        handleBack()
    }

    private fun handleBack() {
        Logger2.debug(TAG, "backEvent")
        // A released WebView (null) or an empty history falls through to the default back action,
        // which closes the activity; otherwise only one page is popped.
        if (webView == null || !webView!!.canGoBack()) {
            super.onBackPressed()
        } else {
            webView?.goBack()
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.questionnaire_activity)
        contentLayout = findViewById(R.id.content)
        appBarLayout = findViewById(R.id.appbar)
        toolbar = findViewById(R.id.toolbar)
        loadingView = findViewById(R.id.loading_view)
        errorView = findViewById(R.id.error_rl)
        noNetworkImage = findViewById(R.id.iv_no_network)

        contentLayout?.let { contentLayout ->
            // 优先使用配置中的 Context 创建 WebView，没有时使用当前 Activity
            val appContext = CdpConfig.appContext ?: this
            // Assigned to the field inside apply so the rest of onCreate reaches it through
            // webView; it starts hidden.
            val newWebView = WebView(appContext).apply {
                visibility = View.GONE
                webView = this
            }
            newWebView.setBackgroundColor(Color.TRANSPARENT)
            // MATCH_CONSTRAINT height plus the bottom and top constraints makes the WebView fill
            // the space between the app bar and the bottom of the content; without an app bar only
            // the bottom constraint is set.
            val layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT)
            (layoutParams as ConstraintLayout.LayoutParams).bottomToBottom = contentLayout.id
            appBarLayout?.let { appBarLayout ->
                layoutParams.topToBottom = appBarLayout.id
            }
            Logger2.debug(TAG, "addWebView")
            contentLayout.addView(newWebView, layoutParams)
        }

        url = intent.extras?.getString("url")
        // getInt returns 0 for a missing key, so serviceId is null only when the intent has no
        // extras at all.
        serviceId = intent.extras?.getInt("id")
        contentType = intent.extras?.getInt("content_type")
        title = intent.extras?.getString("title")
        hasTitleBar = intent.extras?.getBoolean("is_has_title_bar", false) ?: false

        Logger2.info(TAG, "getDataFromIntent url = $url, serviceId = $serviceId, contentType = $contentType, title = $title, isH5HasTitleBar = $hasTitleBar")

        // 技能相关页面，不显示 loading 效果
        if (url?.contains("skill") == true) {
            loadingView?.visibility = View.GONE
        }

        // When the page draws its own title bar the native bar is hidden and the content is padded
        // by the status bar height; showAppBar instead pads the app bar and zeroes the content
        // padding.
        if (hasTitleBar) {
            Logger2.debug(TAG, "hideAppBar")
            appBarLayout?.visibility = View.GONE
            contentLayout?.setPadding(0, DarkModeUtils.getStatusBarHeight(), 0, 0)
        } else {
            showAppBar()
        }

        // 配置 WebView 设置
        webView?.settings?.apply {
            javaScriptEnabled = true
            builtInZoomControls = true
            displayZoomControls = true
            domStorageEnabled = true
            allowFileAccess = false
            allowFileAccessFromFileURLs = false
            allowUniversalAccessFromFileURLs = false
            setGeolocationEnabled(false)
        }
        // The webViewClient property is initialised during construction, before onCreate runs, so
        // it is never null here.
        webView?.webViewClient = webViewClient
        webView?.webChromeClient = ProgressChromeClient(activity = this)
        // The names passed here are the objects page scripts call; releaseWebView removes only the
        // second one before destroying the view.
        webView?.addJavascriptInterface(
            HeytapWenjuanJsInterface(
                activity = this,
                serviceId = serviceId
            ),
            "nativeApiBridge"
        )
        webView?.addJavascriptInterface(UserSkillJsInterface(this), "userSkillNativeApiBridge")
        WebView.setWebContentsDebuggingEnabled(false)

        // Applied only in night mode and only for features the installed WebView supports; the
        // strategy lets a page's own dark theme win over automatic darkening.
        if ((resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
            if (WebViewFeature.isFeatureSupported("FORCE_DARK")) {
                WebSettingsCompat.setForceDark(
                    webView?.settings!!,
                    WebSettingsCompat.FORCE_DARK_ON
                )
            }
            if (WebViewFeature.isFeatureSupported("FORCE_DARK_STRATEGY")) {
                WebSettingsCompat.setForceDarkStrategy(
                    webView?.settings!!,
                    WebSettingsCompat.DARK_STRATEGY_PREFER_WEB_THEME_OVER_USER_AGENT_DARKENING
                )
            }
        }

        var loadUrl = this.url
        if (!loadUrl.isNullOrEmpty()) {
            // Builds the query by plain appending; with an OS version of "V13.1" and package
            // "a.b.c" it adds ov=13.1, cosv=V13.1 and tags=a_b_c.
            if (loadUrl.contains("skill")) {
                loadUrl = StringBuilder(loadUrl)
                    .append("?ov=")
                    .append(
                        DeviceInfo.osVersion.value
                            .replace("V", "")
                    )
                    .append("&dv=")
                    .append(
                        DeviceInfo.productName.value
                    )
                    .append("&cvn=")
                    .append(
                        AppInfoUtil.getAppVersionCode(context = this)
                    )
                    .append("&cosv=")
                    .append(
                        DeviceInfo.osVersion.value
                    )
                    .append("&tags=")
                    .append(
                        packageName.replace(".", "_")
                    )
                    .toString()
            } else if (loadUrl.contains("wj") && loadUrl.contains("heytap")) {
                // Falls back to an empty version name when the package info has none.
                val appVersionName = packageManager?.getPackageInfo(
                    packageName,
                    0
                )?.versionName ?: ""
                val baseUrl: String = loadUrl
                // runBlocking bridges to the suspending appendParamsForSpecialUrl, so onCreate
                // waits for the rewritten URL before loading it.
                loadUrl = runBlocking {
                    appendParamsForSpecialUrl(
                        url = baseUrl,
                        versionName = appVersionName
                    )
                }
            }
        }
        Logger2.info(TAG, "load url = $loadUrl")
        // A null url loads nothing, leaving the WebView hidden behind the loading view.
        loadUrl?.let {
            webView?.loadUrl(it)
        }

        StatusBarUtils.applyStatusBarStyle(this)
        val contentView = window.decorView.findViewById<View>(android.R.id.content)
        // translucent pads left, right and bottom by the system insets and keeps the current top
        // padding, which the title bar branches above set.
        contentView.setOnApplyWindowInsetsListener { view, insets ->
            translucent(view, insets)
        }

        // Called here while history is still empty, so it unregisters; doUpdateVisitedHistory
        // re-evaluates it as pages are visited.
        registerBackCallback()
    }

    private fun showNoNetworkView() {
        Logger2.debug(TAG, "noNetworkAnim()")
        noNetwork = true
        // The app bar is shown even when the page had its own title bar, because the page is
        // hidden and the toolbar is the only way back.
        showAppBar()
        webView?.visibility = View.GONE
        errorView?.visibility = View.VISIBLE
        if ((resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
            noNetworkImage?.setImageDrawable(getDrawable(R.drawable.fb_no_network_night))
        } else {
            noNetworkImage?.setImageDrawable(getDrawable(R.drawable.fb_no_network_light))
        }
        (noNetworkImage?.drawable as? Animatable)?.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Released after super.onDestroy so the WebView is torn down even though the activity is
        // already finishing.
        releaseWebView()
    }

    private fun releaseWebView() {
        // Order matters: loading stops and scripts are disabled before caches are cleared and
        // destroy is called, and the view is removed from its parent last; nulling the field
        // afterwards makes handleBack and registerBackCallback treat the page as gone.
        webView?.let { webView ->
            Logger2.debug(TAG, "releaseWebView")
            webView.stopLoading()
            webView.settings.javaScriptEnabled = false
            webView.webChromeClient = null
            webView.removeJavascriptInterface("userSkillNativeApiBridge")
            webView.clearCache(true)
            webView.clearHistory()
            webView.removeAllViews()
            webView.destroy()
            contentLayout?.removeView(webView)
        }
        webView = null
    }

    // 处理 Back 键
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key is always consumed here and routed to handleBack, the same path
        // onBackPressed takes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun registerBackCallback() {
        // With predictive back on, the callback is registered at priority 0 only while the page
        // has history, so the gesture goes back in the page; otherwise it is removed and the
        // system gesture closes the activity.
        if (!PredictiveBackUtils.isPredictiveBackEnabled()) return
        if (backCallback == null) {
            backCallback = BackDispatcher.create { dispatchBack(this) }
        }
        if (webView?.canGoBack() == true) {
            BackDispatcher.register(onBackInvokedDispatcher, 0, backCallback)
        } else {
            BackDispatcher.unregister(onBackInvokedDispatcher, backCallback)
        }
    }

    companion object {

        private const val TAG = "QuestionnaireActivity"

        private fun dispatchBack(activity: CdpH5Activity) = activity.handleBack()

        @JvmStatic
        fun translucent(view: View, insets: WindowInsets): WindowInsets {
            view.setPadding(
                insets.systemWindowInsetLeft,
                view.paddingTop,
                insets.systemWindowInsetRight,
                insets.systemWindowInsetBottom
            )
            return insets
        }

        @JvmStatic
        fun dismiss(activity: CdpH5Activity) {
            val loadingView = activity.loadingView
            val fadeOut = ObjectAnimator.ofFloat(loadingView, "alpha", 1.0f, 0.0f).apply {
                duration = 100L
                interpolator = LinearInterpolator()
                addListener(FadeOutAnimatorListener(loadingView))
            }
            fadeOut.start()

            if (!activity.noNetwork) {
                val webView = activity.webView
                val fadeIn = ObjectAnimator.ofFloat(webView, "alpha", 0.0f, 1.0f).apply {
                    duration = 100L
                    interpolator = LinearInterpolator()
                    addListener(FadeInAnimatorListener(webView))
                }
                fadeIn.start()
            }
        }

        @JvmField
        val initialValue: Int = 0
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        // Only the toolbar up button finishes the activity; every other item goes to the default
        // handler.
        if (menuItem.itemId != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem)
        }
        finish()
        return true
    }

    private fun showAppBar() {
        Logger2.debug(TAG, "showAppBar")
        appBarLayout?.visibility = View.VISIBLE
        appBarLayout?.setPadding(0, DarkModeUtils.getStatusBarHeight(), 0, 0)
        contentLayout?.setPadding(0, 0, 0, 0)
        // A null or blank title falls back to the default questionnaire page title.
        toolbar?.title = title.takeUnless { it.isNullOrBlank() }
            ?: getString(R.string.questionnaire_page_title)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    private val webViewClient = QuestionnaireWebViewClient()

    inner class QuestionnaireWebViewClient : WebViewClient() {

        override fun onPageStarted(view: WebView?, page: String?, image: Bitmap?) {
            super.onPageStarted(view, page, image)
            Logger2.debug(TAG, "onPageStarted -> $page")
        }

        override fun onPageFinished(view: WebView, page: String) {
            super.onPageFinished(view, page)
            Logger2.debug(TAG, "onPageFinished -> $page")
        }

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            Logger2.i(TAG, "shouldOverrideUrlLoading url=$url")
            // Returning false lets the WebView load every link itself; the URL is only logged.
            return false
        }

        // Runs on each history change, keeping the back callback registration in step with
        // canGoBack.
        override fun doUpdateVisitedHistory(view: WebView?, page: String?, isReload: Boolean) {
            super.doUpdateVisitedHistory(view, page, isReload)
            Logger2.debug(TAG, "webview canGoBack: " + view?.canGoBack())
            CdpH5Activity.initialValue
            registerBackCallback()
        }

        override fun onReceivedError(
            view: WebView?,
            request: WebResourceRequest?,
            error: WebResourceError?
        ) {
            super.onReceivedError(view, request, error)
            Logger2.warn(TAG, "onReceivedError: " + error?.description)
            // Failures of sub-resources such as images or scripts are only logged; a main-frame
            // failure, or one with no request, replaces the page with the error view.
            if (request == null || request.isForMainFrame) {
                showNoNetworkView()
            }
        }

        override fun onRenderProcessGone(view: WebView, detail: RenderProcessGoneDetail): Boolean {
            Logger2.warn(TAG, "onRenderProcessGone: $detail")
            // Returning true tells the system the renderer crash was handled so the app process is
            // not killed; false is returned once the WebView has already been released.
            return if (webView == null) {
                false
            } else {
                releaseWebView()
                true
            }
        }

        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, ssl: SslError) {
            // The default handler cancels the load, and every SSL error, including one on a
            // sub-resource, then shows the error view.
            super.onReceivedSslError(view, handler, ssl)
            Logger2.warn(TAG, "onReceivedSslError: $ssl")
            showNoNetworkView()
        }
    }

}
