/*
 * Trampoline activity with no screen of its own: it routes the incoming intent to either the
 * remote Mac file page or the recycle bin, records an entry statistic, then finishes. onCreate
 * branches on the intent action. The recycle-bin branch runs the privacy password checks on the IO
 * dispatcher, then on the main thread either launches the confirm screen through resultLauncher or
 * calls startRecycleBin. Collaborators are resolved through LazyResolver, and a failed resolution
 * is only logged, so the launch is skipped but the statistic and finish still happen.
 */
package com.oplus.filemanager.main.ui

import android.content.Intent
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.activity.ActivityCallbacks
import app.compat2.FeatureCompat
import app.compat2.PrivacyPasswordCompat
import app.fileaction.FileActionProvider
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.LazyResolver
import com.velvatra.common.utils.StatisticsUtils
import com.velvatra.common.utils.WindowUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.core.component.inject

class TransitionActivity : AppCompatActivity() {

    /**
     * Registered as a field initializer because activity result launchers must be registered
     * before the activity is started. Only RESULT_OK continues to the recycle bin; any other
     * result, including a cancel, just closes this activity.
     */
    private val resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        FileLogger.d(TAG, "launcher privacy password result ${result.resultCode}")
        when (result.resultCode) {
            RESULT_OK -> {
                startRecycleBin()
            }
            else -> finish()
        }
    }

    companion object {
        private const val TAG = "TransitionActivity"
        private const val JUMP_RECYCLE_BIN: String = "JUMP_RECYCLE_BIN"
        private const val JUMP_REMOTE_MAC: String = "JUMP_REMOTE_MAC"
        private const val SHOW_RECYCLE_BIN_PAGE = "com.velvatra.superapp.ui.superapp.SuperAppActivity"
        private const val PACKAGE_NAME_OREOMD_CAFENUX = "com.oplus.remotecontrol"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Any other action, including a missing one, takes the recycle-bin path.
        if (this.intent.action == "oplus.intent.action.filemanager.EXTERNAL_APP") {
            startRemoteMacFile()
        } else {
            lifecycleScope.launch(Dispatchers.IO) {
                // 需要隐私密码验证时先跳转到验证页面，否则直接进入回收站
                if (PrivacyPasswordCompat.checkPrivacyPasswordSet(this@TransitionActivity)
                    && PrivacyPasswordCompat.isRecentlyDeletedPrivacyVerified(MyApplication.getContext())
                ) {
                    // Launching and finishing act on the activity, so both outcomes switch back to
                    // the main dispatcher.
                    withContext(Dispatchers.Main) {
                        resultLauncher.launch(PrivacyPasswordCompat.buildPrivacyPasswordConfirmIntent(this@TransitionActivity))
                    }
                } else {
                    withContext(Dispatchers.Main) {
                        startRecycleBin()
                    }
                }
            }
        }
    }

    private fun startRemoteMacFile() {
        var fromPage = "main"
        // Large tablet layouts forward the original intent, tagged with JUMP_REMOTE_MAC, through
        // ActivityCallbacks. Every other case retargets the same intent at SHOW_RECYCLE_BIN_PAGE
        // in this app's package and reports the entry as super_remote_file.
        if (!WindowUtils.isSmallScreen(this) && WindowUtils.isTabletLayout(this)) {
            this.intent.putExtra(JUMP_REMOTE_MAC, true)
            val activityCallbacks = runCatching {
                LazyResolver.resolve(LazyResolver.inject<ActivityCallbacks>())
            }.onFailure {
                FileLogger.e("Injector", "inject has error:${it.message}")
            }.getOrNull()
            activityCallbacks?.startActivityWithIntent(this, this.intent)
        } else {
            fromPage = "super_remote_file"
            this.intent.setClassName(packageName, SHOW_RECYCLE_BIN_PAGE)
            this.startActivity(this.intent)
        }
        StatisticsUtils.reportEntryLaunch(this, PACKAGE_NAME_OREOMD_CAFENUX, "", fromPage)
        this.finish()
    }

    private fun startRecycleBin() {
        var fromPage = "main"
        // Layouts other than small-screen phones send a fresh intent carrying only
        // JUMP_RECYCLE_BIN to ActivityCallbacks. Small-screen phones instead hand this activity to
        // FileActionProvider.onDestroy and report the entry as recycleBin.
        if (!FeatureCompat.isSmallScreenPhone()) {
            val intent = Intent()
            intent.putExtra(JUMP_RECYCLE_BIN, true)
            val activityCallbacks = runCatching {
                LazyResolver.resolve(LazyResolver.inject<ActivityCallbacks>())
            }.onFailure {
                FileLogger.e("Injector", "inject has error:${it.message}")
            }.getOrNull()
            activityCallbacks?.startActivityWithIntent(this, intent)
        } else {
            fromPage = "recycleBin"
            val fileActionProvider = runCatching {
                LazyResolver.resolve(LazyResolver.inject<FileActionProvider>())
            }.onFailure {
                FileLogger.e("Injector", "inject has error:${it.message}")
            }.getOrNull()
            fileActionProvider?.onDestroy(this)
        }
        // getPairFlags may return null, in which case a null package name is passed to the
        // statistic.
        val fmPackageNameFlag = FeatureCompat.getPairFlags()
        StatisticsUtils.reportEntryLaunch(this, fmPackageNameFlag?.first, "", fromPage)
        finish()
    }
}
