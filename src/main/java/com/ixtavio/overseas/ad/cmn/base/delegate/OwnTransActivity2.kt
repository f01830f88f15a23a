/*
 * This is a second transit screen with the same receiving logic as OwnTransActivity. onCreate
 * reads the "link" extra, hands it to DeepLinkLauncher.launchDownloadPage and finishes
 * immediately. OwnTransActivity.startTransActivity starts this class whenever the caller is
 * outside the main process or the item type is not 1. Its empty companion means it has no starter
 * of its own. The other lifecycle overrides only log under its own tag.
 */
package com.ixtavio.overseas.ad.cmn.base.delegate

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.ixtavio.ad.overseas.base.utils.DeepLinkLauncher
import com.ixtavio.overseas.ad.api.utils.AdLogUtils

class OwnTransActivity2 : Activity() {

    companion object{

    }

	/**
	 * Guarded so that both exits of onCreate can finish without throwing again.
	 */
	fun finishActivity() {
		try {
			finish()
		}catch (e : Exception){
			AdLogUtils.w("OwnTransActivity2" , "destroy" , e)
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		AdLogUtils.d("OwnTransActivity2", "onCreate")
		try {
			intent?.let {
				val startDeepLink : String? = it.getStringExtra("link")
				// Null and empty links are both skipped, but the activity still finishes.
				if (!TextUtils.isEmpty(startDeepLink)) {
					AdLogUtils.d("OwnTransActivity2", "onCreate launchDownloadPage deeplink" + startDeepLink)
					startDeepLink?.run {
						DeepLinkLauncher.launchDownloadPage(this@OwnTransActivity2 , this)
					}
				}
			}
			// Finishing immediately means this screen never remains in the back stack after
			// handing off the link.
			finishActivity()
		} catch (e: Exception) {
			AdLogUtils.w("OwnTransActivity2", "onCreate", e)
			// A failure during the launch still closes the screen.
			finishActivity()
		}

	}

	override fun onNewIntent(intent: Intent) {
		super.onNewIntent(intent)
		AdLogUtils.d("OwnTransActivity2", "onNewIntent")
	}

	override fun onDestroy() {
		super.onDestroy()
		AdLogUtils.d("OwnTransActivity2", "onDestroy")
	}

	override fun onResume() {
		super.onResume()
		AdLogUtils.d("OwnTransActivity2", "onResume")
	}

	override fun onPause() {
		super.onPause()
		AdLogUtils.d("OwnTransActivity2", "onPause")
	}

	override fun onStart() {
		super.onStart()
		AdLogUtils.d("OwnTransActivity2", "onStart")
	}

	override fun onStop() {
		super.onStop()
		AdLogUtils.d("OwnTransActivity2", "onStop")
	}

	override fun onRestart() {
		super.onRestart()
		AdLogUtils.d("OwnTransActivity2", "onRestart")
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		AdLogUtils.d("OwnTransActivity2", "onActivityResult")
	}

	override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults)

	}
}
