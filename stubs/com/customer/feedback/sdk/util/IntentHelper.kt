/*
 * Stand-in for the vendor feedback SDK's event broadcasts between its page and the app's
 * receivers (FbEventReceiver listens for ACTION_EVENT inside this app).
 */
package com.customer.feedback.sdk.util

import android.content.Context
import android.content.Intent
import android.os.Bundle

object IntentHelper {
    const val ACTION_EVENT = "com.customer.feedback.sdk.action.EVENT"

    @JvmStatic
    fun getStringExtra(intent: Intent?, key: String, default: String): String =
        runCatching { intent?.getStringExtra(key) }.getOrNull() ?: default

    @JvmStatic
    fun sendEventBroadcast(context: Context, bundle: Bundle) {
        context.sendBroadcast(Intent(ACTION_EVENT).setPackage(context.packageName).putExtras(bundle))
    }
}
