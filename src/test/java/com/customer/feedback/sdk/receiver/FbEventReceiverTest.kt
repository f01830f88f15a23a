package com.customer.feedback.sdk.receiver

import org.koin.core.context.stopKoin
import android.app.Application
import android.content.Intent
import android.os.Looper
import com.customer.feedback.sdk.FeedbackHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Feedback-SDK callbacks: the feedback page's broadcasts reach the app's listeners. */
@RunWith(RobolectricTestRunner::class)
class FbEventReceiverTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        stopKoin()
        FeedbackHelper.onTokenChangedListener = null
    }

    private fun send(action: String, vararg extras: Pair<String, Any>) {
        val intent = Intent(action).setPackage(app.packageName)
        extras.forEach { (key, value) ->
            when (value) {
                is Boolean -> intent.putExtra(key, value)
                else -> intent.putExtra(key, value.toString())
            }
        }
        app.sendBroadcast(intent)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun networkStatusAndTokenReachTheirListeners() {
        val statuses = mutableListOf<Boolean>()
        FeedbackHelper.getInstance(app)!!.networkStatusListener = object : FeedbackHelper.NetworkStatusListener {
            override fun returnNetworkStatus(status: Boolean) {
                statuses.add(status)
            }
        }
        val tokens = mutableListOf<String?>()
        FeedbackHelper.onTokenChangedListener = object : FeedbackHelper.OnTokenChangedListener {
            override fun onTokenChanged(token: String?) {
                tokens.add(token)
            }
        }

        send("com.customer.feedback.sdk.action.EVENT",
            "intent_fb_callback_key" to "intent_network_status", "intent_fb_callback_value" to true)
        send("com.customer.feedback.sdk.action.PROCESS_EVENT",
            "intent_fb_callback_key" to "intent_fb_token", "intent_fb_token_value" to "token-1")
        // An event type the receiver does not know changes nothing.
        send("com.customer.feedback.sdk.action.EVENT", "intent_fb_callback_key" to "unknown")

        assertEquals(listOf(true), statuses)
        assertEquals(listOf<String?>("token-1"), tokens)
        assertEquals("token-1", FeedbackHelper.accountToken)
    }
}
