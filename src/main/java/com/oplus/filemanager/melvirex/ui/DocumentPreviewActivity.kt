/*
 * Shows a web page in a WebView placed below a toolbar, taking the address from the intent extra
 * "document_url" and the title from "document_title". initView sets up the container's padding,
 * then the WebView, then the toolbar; initData reads the extras and starts the load. onDestroy
 * detaches and destroys the WebView and clears its field, so later loads do nothing.
 */
package com.oplus.filemanager.melvirex.ui

import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.core.view.updateLayoutParams
import com.garberex.appcompat.toolbar.COUIToolbar
import com.velvatra.common.MyApplication
import com.velvatra.common.base.BaseVMActivity
import com.velvatra.common.utils.AndroidVersion
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.IntentUtils
import com.velvatra.common.utils.StatusBarUtils
import com.google.android.material.appbar.COUIDividerAppBarLayout
import com.oplus.filemanager.melvirex.CloudDriveIds
import com.oplus.filemanager.melvirex.CloudDriveLayouts
import com.oplus.filemanager.R.dimen as ToolbarDimens
import com.oplus.filemanager.R.drawable as Drawables

class DocumentPreviewActivity : BaseVMActivity() {
    private var webView: WebView? = null
    private var toolbar: COUIToolbar? = null
    private var appBarLayout: COUIDividerAppBarLayout? = null
    private var contentContainer: ViewGroup? = null
    private var documentUrl: String? = null
    private var documentTitle = ""

    /**
     * Read from application resources on every access. It is used as the WebView's top margin so
     * that page content starts below the toolbar.
     */
    private val toolbarMinHeight: Int
        get() = MyApplication.getContext().resources
            .getDimensionPixelOffset(ToolbarDimens.toolbar_min_height)

    override val layoutId: Int get() = CloudDriveLayouts.document_preview_layout

    companion object {
    }

    override fun startObserve() {
    }

    override fun refreshCurrentPage(action: String?, dataString: String?) {
    }

    /**
     * Gives null when the view with this id is missing or is not a ViewGroup.
     */
    override fun findCoordinatorLayout(): ViewGroup? {
        return findViewById<View>(CloudDriveIds.document_preview_layout) as? ViewGroup
    }

    override fun initData() {
        documentUrl = IntentUtils.getStringExtra(
            intent,
            "document_url"
        )
        // A missing title extra becomes an empty string, so documentTitle is never null.
        documentTitle = IntentUtils.getStringExtra(
            intent,
            "document_title"
        ) ?: ""
        FileLogger.debugWithTag(
            "DocumentPreviewActivity",
            "initData -> url = $documentUrl ; title = $documentTitle"
        )
        toolbar?.title = documentTitle
        // Without a URL extra nothing is loaded and the WebView stays blank.
        documentUrl?.let { loadUrl(it) }
    }

    override fun initView() {
        registerVmChangedReceiver(null)
        // The container has to be found first, because setupWebView adds the WebView to
        // contentContainer; if the container is null, the WebView is never attached.
        setupContentLayout()
        setupWebView()
        setupToolbar()
    }

    private fun setupContentLayout() {
        contentContainer = findViewById(CloudDriveIds.document_preview_layout)
        // Only the top padding changes, to the status bar height, so content clears the status
        // bar; the other sides keep their current padding, or 0 when the container is null.
        contentContainer?.setPadding(
            contentContainer?.paddingLeft ?: 0,
            StatusBarUtils.getStatusBarHeight(),
            contentContainer?.paddingRight ?: 0,
            contentContainer?.paddingBottom ?: 0
        )
    }

    private fun setupToolbar() {
        toolbar = findViewById(CloudDriveIds.toolbar)
        toolbar?.let {
            it.setIsTitleCenterStyle(false)
            // The title is read straight from the intent here rather than from documentTitle, so a
            // missing extra passes null instead of "".
            it.setTitle(IntentUtils.getStringExtra(intent, "document_title"))
        }
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(Drawables.coui_back_arrow)
        appBarLayout = findViewById(CloudDriveIds.appbar)
        // Moves the app bar to the top of its parent's drawing order, so sibling views are drawn
        // beneath it.
        appBarLayout?.bringToFront()
    }

    private fun setupWebView() {
        webView = WebView(this).also { view ->
            contentContainer?.addView(
                view,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            view.settings.apply {
                javaScriptEnabled = true
                domStorageEnabled = true
                allowFileAccess = false
                allowContentAccess = false
                // setAlgorithmicDarkeningAllowed exists only from API 33, so older devices skip
                // it.
                if (AndroidVersion.isAtLeastApi33Sdk()) {
                    setAlgorithmicDarkeningAllowed(true)
                }
            }
            view.webChromeClient = WebChromeClient()
            view.webViewClient = PreviewWebViewClient()
            // Runs after addView, which gives the view its container's layout params; the cast
            // expects those to be margin params.
            view.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                topMargin = toolbarMinHeight
            }
        }
    }

    /**
     * Does nothing if the WebView was never created or has already been destroyed.
     */
    private fun loadUrl(url: String) {
        webView?.loadUrl(url)
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterVmChangedReceiver()
        // Removes the WebView from the view tree before destroy(), then nulls the field so loadUrl
        // becomes a no-op.
        contentContainer?.removeView(webView)
        webView?.destroy()
        webView = null
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow closes the activity.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
