/*
 * Shows a page with a fixed heading and the text of a raw notice resource. Other screens open it
 * through start, which hands an explicit intent to FlexibleWindowUtil. initView binds the app bar,
 * the toolbar and the statement view. initData then reads the resource on the IO dispatcher and
 * puts the text into the statement view. Top padding and the toolbar setup run again on every UI
 * config change, so the app bar follows the current layout.
 */
package com.velvatra.setting.ui.opensourcelicense

import android.app.Activity
import android.content.Intent
import android.view.MenuItem
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.base.BaseViewModel
import app.compat2.FeatureCompat
import app.fold.FoldConfig
import app.privacy2.FlexibleWindowUtil
import app.ui.resources.LayoutIds
import app.ui.resources.OpenSourceStringIds
import app.ui.resources.ViewIds
import com.garberex.appcompat.toolbar.COUIToolbar
import com.velvatra.common.DimenResources
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.MyApplication
import com.velvatra.common.base.BaseVMActivity
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.StatusBarUtils
import com.velvatra.common.utils.WindowUtils
import com.google.android.material.appbar.COUIDividerAppBarLayout
import java.io.BufferedReader
import java.io.InputStreamReader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class OpenSourceActivity : BaseVMActivity() {

    private lateinit var mAppBarLayout: COUIDividerAppBarLayout
    private lateinit var mToolbar: COUIToolbar
    private var statementView: TextView? = null

    companion object {
        /**
         * A null activity is ignored. Any exception from building or launching the intent is
         * caught and logged with its message, so callers never see the failure.
         */
        fun start(activity: Activity?) {
            activity ?: return
            try {
                val intent = Intent(activity, OpenSourceActivity::class.java)
                FlexibleWindowUtil.startFlexibleActivity(activity, intent)
            } catch (e: Exception) {
                FileLogger.warnWithTag("OpenSourceActivity", "start: ${e.message}")
            }
        }
    }

    override val layoutId: Int
        get() = LayoutIds.open_source_statement

    override fun onDestroy() {
        super.onDestroy()
        unregisterVmChangedReceiver()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow enabled in initView arrives as android.R.id.home. It finishes the page and
        // returns true to consume the event; every other item goes to the superclass.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onUIConfigChanged(configList: Collection<FoldConfig>) {
        super.onUIConfigChanged(configList)
        // Recomputed here because the tablet-layout check can give a different answer after a
        // configuration change.
        applyTopPadding()
        FlexibleWindowUtil.setupFlexibleToolbar(
            mToolbar,
            mAppBarLayout,
            window.decorView,
            resources.configuration,
            this
        )
    }

    override fun refreshCurrentPage(action: String?, dataString: String?) {
    }

    override fun initObservers() {
    }

    override fun initData() {
        ViewModelProvider(this).get(BaseViewModel::class.java).launchSafe {
            // Read the notice off the main thread, then show it
            val text = withContext(Dispatchers.IO) {
                readOpenSourceStatement()
            }
            // The safe call means a null statementView drops the text without error instead of
            // throwing.
            statementView?.text = text
        }
    }

    private fun applyTopPadding() {
        // By default the top padding equals the status bar height. Only when both the flag and the
        // tablet layout hold does it become the 16dp dimension, read from the application context.
        // Left, right and bottom padding are always reset to 0.
        var topPadding = StatusBarUtils.getStatusBarHeight()
        if (FeatureCompat.isFlagUEnabled() && WindowUtils.isTabletLayout(this)) {
            topPadding = MyApplication.getAppContext()
                .resources
                .getDimensionPixelOffset(DimenResources.dimen_16dp)
        }
        mAppBarLayout.setPadding(0, topPadding, 0, 0)
    }

    private fun readOpenSourceStatement(): String {
        // readLine strips each line ending and a "\n" is appended after every line. CRLF endings
        // therefore become "\n", and the last line always ends with one. An empty resource yields
        // an empty string. Both use blocks close the streams even if reading throws.
        val sb = StringBuffer("")
        val inputStream = resources.openRawResource(
            OpenSourceStringIds.open_source_statement
        )
        inputStream.use { stream ->
            InputStreamReader(stream, "UTF-8").use { isr ->
                val br = BufferedReader(isr)
                var line: String?
                while (br.readLine().also { line = it } != null) {
                    sb.append(line)
                    sb.append("\n")
                }
            }
        }
        return sb.toString()
    }

    override fun initView() {
        registerVmChangedReceiver(null)

        // The lateinit fields are assigned here. applyTopPadding and onUIConfigChanged read them,
        // so they must not run before this point.
        mAppBarLayout = findViewById(ViewIds.appbar)
        mToolbar = findViewById(ViewIds.toolbar)
        val toolbarTitle = resources.getString(FileManagerStringIds.open_source_statement)
        mToolbar.setTitle(toolbarTitle)
        mToolbar.setIsTitleCenterStyle(false)
        setSupportActionBar(mToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        applyTopPadding()

        FlexibleWindowUtil.enableCloseOnTouchOutside(window.decorView, this)

        // The heading is a literal string, so it is not localised like the toolbar title.
        findViewById<TextView>(ViewIds.title).text =
            "OPEN SOURCE SOFTWARE NOTICE"
        statementView = findViewById(ViewIds.statement)

        FlexibleWindowUtil.setupFlexibleToolbar(
            mToolbar,
            mAppBarLayout,
            window.decorView,
            resources.configuration,
            this
        )
    }
}
