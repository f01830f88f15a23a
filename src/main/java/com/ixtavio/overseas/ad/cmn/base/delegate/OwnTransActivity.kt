/*
 * Opens a deep link through a short-lived transit screen. The companion's startTransActivity puts
 * the link into the Intent extra "link" and starts either this class or OwnTransActivity2. The
 * onCreate of whichever class starts reads that extra, passes it to
 * DeepLinkLauncher.launchDownloadPage and finishes at once. The extra key is the only contract
 * between the starter and the receiver, so both sides must change together. The other lifecycle
 * overrides only log.
 */
package com.ixtavio.overseas.ad.cmn.base.delegate

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.ixtavio.ad.overseas.base.utils.DeepLinkLauncher
import com.ixtavio.overseas.ad.api.utils.AdLogUtils
import com.ixtavio.overseas.ad.cmn.base.data.AdItemData
import com.ixtavio.overseas.ad.cmn.base.utils.ProcessUtils

class OwnTransActivity : Activity() {

    companion object{

        /**
         * 启动中转Activity
         * @param marketParams 跳转参数，提供上下文与类型
         * @param deeplink 要跳转的deeplink
         */
        fun startTransActivity(marketParams : AdItemData, deeplink : String) {
            // Every failure, including one thrown by startActivity, is caught and logged here, so
            // the caller never learns whether a screen was started.
            try {
                val context = marketParams.context
                // TextUtils.isEmpty is true for both null and "", so an empty link also ends here,
                // despite the log text, and no activity is started.
                if (TextUtils.isEmpty(deeplink)) {
                    AdLogUtils.d("OwnTransActivity", "startTransActivity failed, deeplink cannot be null")
                } else {
                    AdLogUtils.d("OwnTransActivity", "deeplink..." + deeplink)
                    val intent: Intent
                    //在主进程且类型为1时启动OwnTransActivity 其余一律使用2号
                    if (ProcessUtils.isMainProcess(context) && marketParams.type == 1) {
                        intent = Intent(context, OwnTransActivity::class.java)
                    } else {
                        intent = Intent(context, OwnTransActivity2::class.java)
                    }
                    intent.apply {
                        // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a
                        // non-Activity context such as an application or service context.
                        // Assigning flags replaces any earlier value, which is harmless on this
                        // freshly built Intent.
                        if (context !is Activity) {
                            flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        }
                        putExtra("link", deeplink)
                    }
                    context.startActivity(intent)
                }
            }catch (e : Exception){
                AdLogUtils.d("OwnTransActivity", "startTransActivity failed" , e)
            }
        }
    }


	

	/**
	 * Wrapping finish lets both the normal path and the catch path of onCreate call it without a
	 * second exception escaping.
	 */
	fun finishActivity() {
		try {
			finish()
		}catch (e : Exception){
			AdLogUtils.w("OwnTransActivity" , "destroy" , e)
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		AdLogUtils.d("OwnTransActivity", "onCreate")
		try {
			// With a null intent nothing is launched, but the activity still reaches
			// finishActivity below.
			intent?.let {
				val startDeepLink : String? = it.getStringExtra("link")
				if (!TextUtils.isEmpty(startDeepLink)) {
					AdLogUtils.d("OwnTransActivity", "onCreate launchDownloadPage deeplink$startDeepLink")
					// The null check here only satisfies the type system, because isEmpty above
					// has already ruled out null.
					startDeepLink?.run {
						DeepLinkLauncher.launchDownloadPage(this@OwnTransActivity , this)
					}
				}
			}
			// Finishing right after the launch keeps this transit screen out of the back stack. It
			// also runs when the link is missing.
			finishActivity()
		} catch (e: Exception) {
			AdLogUtils.w("OwnTransActivity", "onCreate", e)
			// The catch path finishes too, so a failed launch never leaves an empty screen open.
			finishActivity()
		}

	}

	/**
	 * onCreate has already finished the activity, so any new intent that arrives here is only
	 * logged and its link is not launched.
	 */
	override fun onNewIntent(intent: Intent) {
		super.onNewIntent(intent)
		AdLogUtils.d("OwnTransActivity", "onNewIntent")
	}

	override fun onDestroy() {
		super.onDestroy()
		AdLogUtils.d("OwnTransActivity", "onDestroy")
	}

	override fun onResume() {
		super.onResume()
		AdLogUtils.d("OwnTransActivity", "onResume")
	}

	override fun onPause() {
		super.onPause()
		AdLogUtils.d("OwnTransActivity", "onPause")
	}

	override fun onStart() {
		super.onStart()
		AdLogUtils.d("OwnTransActivity", "onStart")
	}

	override fun onStop() {
		super.onStop()
		AdLogUtils.d("OwnTransActivity", "onStop")
	}

	override fun onRestart() {
		super.onRestart()
		AdLogUtils.d("OwnTransActivity", "onRestart")
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		AdLogUtils.d("OwnTransActivity", "onActivityResult")
	}

	override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults)

	}
}
