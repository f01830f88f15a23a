/*
 * Wraps one IWXAPI, created from the application context when the object is first used. It
 * registers the app with WeChat and opens a mini program either at an authorization path or at a
 * detail page for a file URL. register and unregister pair the API registration with a broadcast
 * receiver, and the isRegistered guard makes repeated calls do nothing. The receiver registers the
 * app id again each time the refresh action arrives. isWxInstalled is independent of the rest and
 * only queries the package manager.
 */
package com.oplus.filemanager.wechatsdk

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.AndroidVersion
import com.velvatra.common.utils.Logger2
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.net.URLEncoder
import java.nio.charset.StandardCharsets

object WeChatUtils {
    private const val TAG = "WeChatUtils"
    private const val WECHAT_APP_ID = "YOUR_WECHAT_APP_ID"
    private const val MNP_ID = "YOUR_MINI_PROGRAM_ID"
    private const val WECHAT_PACKAGE = "com.tencent.mm"
    private const val ACTION_REFRESH_WXAPP = "com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"

    var api: IWXAPI = WXAPIFactory.createWXAPI(MyApplication.getAppContext(), WECHAT_APP_ID)
        private set

    /**
     * Set only after the receiver is registered; cleared only when unregisterReceiver succeeds.
     */
    private var isRegistered = false

    @JvmStatic
    fun isWxInstalled(context: Context):Boolean {
        // Each lookup is wrapped in runCatching, so a missing package gives null instead of an
        // exception. WeChat counts as installed only if both lookups succeed and the application
        // is enabled.
        val packageInfo = runCatching { context.packageManager.getPackageInfo(WECHAT_PACKAGE, 0) }.getOrNull()
        val applicationInfo =runCatching { context.packageManager.getApplicationInfo(WECHAT_PACKAGE, 0) } .getOrNull()
        Logger2.debugWithTag(TAG, "isWxInstalled -> packageInfo = $packageInfo ; applicationInfo = $applicationInfo")
        return packageInfo != null && applicationInfo != null && applicationInfo.enabled
    }

    // 拉起微信授权页面
    @JvmStatic
    fun authorize(authUrl: String) {
        Logger2.debugWithTag(TAG, "authorization start...")
        val req = WXLaunchMiniProgram.Req()
        req.userName = MNP_ID
        req.path = authUrl
        req.miniprogramType = 0
        // A failure in sendReq is logged and swallowed, so the caller gets no signal that the
        // launch failed.
        runCatching { api.sendReq(req) }
            .onFailure { cause ->
                Logger2.errorWithTag(TAG, "authorization error cause ${cause.message}")
            }
    }

    @JvmStatic
    fun register(context: Context) {
        Logger2.debugWithTag(TAG, "register-> isRegister = $isRegistered")
        if (isRegistered) return
        api.registerApp(WECHAT_APP_ID)
        // Context.RECEIVER_EXPORTED exists from API 33. Older versions use the overload
        // without flags.
        if (AndroidVersion.isAtLeastApi33Sdk()) {
            context.registerReceiver(registerReceiver, IntentFilter(ACTION_REFRESH_WXAPP), Context.RECEIVER_EXPORTED)
        } else {
            context.registerReceiver(registerReceiver, IntentFilter(ACTION_REFRESH_WXAPP))
        }
        isRegistered = true
    }

    @JvmStatic
    fun unregister(context: Context) {
        Logger2.debugWithTag(TAG, "unregister-> isRegister = $isRegistered")
        if (!isRegistered) return
        api.unregisterApp()
        // If unregisterReceiver throws, isRegistered stays true, so a later unregister call runs
        // unregisterApp and tries to remove the receiver again.
        runCatching {
            context.applicationContext.unregisterReceiver(registerReceiver)
            isRegistered = false
        }.onFailure { cause ->
            Logger2.errorWithTag(TAG, "unregister -> failure cause ${cause.message}")
        }
    }

    private val registerReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Logger2.debugWithTag(TAG, "onReceive -> intent = ${intent?.extras}")
            api.registerApp(WECHAT_APP_ID)
        }
    }

    @JvmStatic
    fun openFile(fileUrl: String) {
        val req = WXLaunchMiniProgram.Req().apply {
            userName = MNP_ID
            // fileUrl is URL-encoded as UTF-8 so that it forms one query value. For example, "a
            // b&c" becomes "a+b%26c", and the & cannot split the query.
            path = "pages/detail/detail?url=${URLEncoder.encode(fileUrl, StandardCharsets.UTF_8.toString())}"
            miniprogramType = 0
        }
        runCatching { api.sendReq(req) }
            .onFailure { cause ->
                Logger2.errorWithTag(TAG, "openFile error cause ${cause.message}")
            }
    }
}
