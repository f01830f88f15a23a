/*
 * Receives WeChat SDK callbacks and then opens the cloud drive. onCreate and onNewIntent give the
 * incoming intent to WeChatUtils.api.handleIntent, with this activity as the handler, so the SDK
 * calls back into onReq or onResp. For a type-19 response, onResp reads the JSON in extMsg. It
 * stores its "code" and "state" through the CloudDriveNavigator, then calls actionToDrive, which
 * opens cloud files and finishes the activity. When handleIntent returns false in onCreate, the
 * activity goes straight to actionToDrive without storing a token.
 */
package com.coloros.filemanager.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import cloud2.CloudDriveNavigator
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.LazyResolver
import com.oplus.filemanager.wechatsdk.WeChatUtils
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import org.json.JSONObject

class WXEntryActivity : Activity(), IWXAPIEventHandler {

    /**
     * The navigator is resolved on first access only, and actionToDrive and onResp share it. If it
     * resolves to null, the navigator calls are skipped while the rest of each method still runs.
     */
    private val fileCloudBrowserAction: Lazy<CloudDriveNavigator?> =
        lazy { LazyResolver.injectFactory<CloudDriveNavigator>() }

    fun actionToDrive() {
        FileLogger.debugWithTag(TAG, "actionToDrive")
        val fileCloudBrowserAction = getFileCloudBrowserAction()
        // Because of the safe call, finish still runs when no navigator was resolved.
        fileCloudBrowserAction?.openCloudFile(this, 2052, true)
        finish()
    }

    fun getFileCloudBrowserAction(): CloudDriveNavigator? {
        return fileCloudBrowserAction.value
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super<Activity>.onCreate(savedInstanceState)
        FileLogger.warnWithTag(TAG, "onCreate")
        // An exception from handleIntent or from actionToDrive is only logged, so on that path the
        // activity is not finished here.
        runCatching {
            val handleSuccess: Boolean =
                WeChatUtils.api.handleIntent(intent, this@WXEntryActivity)
            if (!handleSuccess) {
                FileLogger.debugWithTag(TAG, "handleIntent false")
                actionToDrive()
            }
        }.onFailure { exception ->
            FileLogger.errorWithTag(TAG, "handleIntent -> error cause ${exception.message}")
        }
    }

    override fun onDestroy() {
        super<Activity>.onDestroy()
        FileLogger.warnWithTag(TAG, "onDestroy")
    }

    override fun onNewIntent(intent: Intent?) {
        super<Activity>.onNewIntent(intent)
        // This replaces the stored intent, so later getIntent calls see the new one. Unlike
        // onCreate, a false result or an exception from handleIntent is ignored here.
        setIntent(intent)
        runCatching {
            WeChatUtils.api.handleIntent(
                intent,
                this@WXEntryActivity
            )
        }
    }

    override fun onReq(req: BaseReq?) {
        FileLogger.debugWithTag(TAG, "onReq -> req = $req")
    }

    override fun onResp(resp: BaseResp?) {
        FileLogger.debugWithTag(TAG, "onResp -> resp = $resp")
        // 19: response to launching a WeChat mini program
        if (resp == null || resp.type != 19) {
            return
        }
        // The safe cast gives null for any response that is not a WXLaunchMiniProgram.Resp, and
        // that case also goes to the drive with no token saved.
        val extraData = (resp as? WXLaunchMiniProgram.Resp)?.extMsg
        FileLogger.debugWithTag(TAG, "onResp -> extraData = $extraData")
        if (extraData == null) {
            actionToDrive()
            return
        }
        // getString throws when a key is missing, and that is logged like bad JSON. A token is
        // saved only when both values are non-empty, so {"code":"abc","state":""} saves nothing.
        runCatching {
            JSONObject(extraData).let { data ->
                val code = data.getString("code")
                val name = data.getString("state")
                FileLogger.debugWithTag(TAG, "onResp -> code = $code; state = $name")
                if (code.isNotEmpty() && name.isNotEmpty()) {
                    getFileCloudBrowserAction()?.saveCloudToken(code, name)
                }
            }
        }.onFailure { exception ->
            FileLogger.errorWithTag(TAG, "onResp -> parse error cause ${exception.message}")
        }
        // This is reached both after a successful parse and after a logged parse failure.
        actionToDrive()
    }

    companion object {
        private const val TAG = "WXEntryActivity"
    }
}
