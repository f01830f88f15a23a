package com.oplus.filemanager.domestic

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.lifecycle.lifecycleScope
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.PermissionUtils
import com.velvatra.common.utils.ToastUtils
import com.velvatra.common.utils.injectFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import viewhelper.ViewHelper

class UserInformationListActivity : AppCompatActivity(), KoinComponent {

    companion object {
        private const val TAG = "UserInformationListActivity"

        /**
         * The type travels to the new screen as an Int extra keyed "type".
         */
        fun start(activity: Activity, type: Int) {
            val intent = Intent(activity, UserInformationListActivity::class.java)
            intent.putExtra("type", type)
            activity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
    }

    /**
     * Android calls this only for configuration changes the activity handles itself instead of
     * being recreated.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        onUIConfigChanged()
    }

    private fun initView() {
        val viewHelper by injectFactory<ViewHelper>()
        val contentLayout = findViewById<LinearLayoutCompat>(R.id.te)
        findViewById<RootLayout>(R.id.g7).apply {
            // Click, long press and swipe on a list item all go to openAgreement with the same
            // string.
            addListItemClickListener { openAgreement(it) }
            addTextActionClickListener { openUrl(it) }
            addClickLogListener {
                FileLogger.d(TAG, "click:$it")
                PermissionUtils.showPrivacyStatement(this@UserInformationListActivity)
            }
            // A checked change on a text action is handled like a click: it opens the passed
            // string.
            addTextActionCheckedChangeListener { openUrl(it) }
            addListItemLongPressListener { openAgreement(it) }
            addListItemSwipeListener { openAgreement(it) }
            addModeSelectListener {
                // Stacks another instance of this screen with type 2 on top of the current one.
                start(this@UserInformationListActivity, 2)
            }
            addLayoutUpdateListener {
                exportPolicyText(contentLayout)
            }
        }
    }

    private fun onUIConfigChanged() {
        val viewHelper by injectFactory<ViewHelper>()
    }

    fun onPolicyDownloaded() {
        // Posts to Main so the toast shows even when called off the UI thread.
        lifecycleScope.launch(Dispatchers.Main) {
            ToastUtils.showShortToast(com.oplus.filemanager.domestic.R.string.privacy_policy_downloaded_tips)
        }
    }

    private fun openUrl(url: String) {
        FileLogger.d(TAG, "openUrl")
    }

    private fun openAgreement(link: String) {
        FileLogger.d(TAG, "openAgreement")
    }

    private fun exportPolicyText(layout: LinearLayoutCompat) {
        FileLogger.d(TAG, "exportPolicyText")
    }
}
