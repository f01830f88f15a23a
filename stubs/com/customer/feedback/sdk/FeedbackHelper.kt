/*
 * Stand-in for the vendor feedback SDK's entry (com.customer.feedback.sdk; no registry serves it).
 * The feedback server and its web page are another program: opening feedback here shows the SDK's
 * own plain page (FeedbackActivity) and reports to the app, through its RequestMadeCallback, the
 * device data that page sends along (brand, model, system version, and the account id when one is
 * set). Settings and listeners are kept as the app hands them in.
 */
package com.customer.feedback.sdk

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import com.customer.feedback.sdk.activity.FeedbackActivity
import com.customer.feedback.sdk.model.RequestData
import java.io.File

class FeedbackHelper private constructor(private val context: Context) {

    interface RequestMadeCallback {
        fun onRequestMade(list: List<RequestData?>)
    }

    interface NetworkStatusListener {
        fun returnNetworkStatus(status: Boolean)
    }

    interface OnTokenChangedListener {
        fun onTokenChanged(token: String?)
    }

    interface CustomerLogCallback {
        fun startUploadCustomerLog()
    }

    var networkStatusListener: NetworkStatusListener? = null

    var commonOrientationType: Int = -1
        private set

    fun setCommonOrientationType(type: Int) {
        commonOrientationType = type
    }

    /** Opens the feedback page and reports the device data it sends. */
    fun openFeedback(activity: Activity?) {
        activity ?: return
        val sent = mutableListOf<RequestData?>(
            RequestData.Brand(Build.BRAND ?: ""),
            RequestData.Model(Build.MODEL ?: ""),
            RequestData.Os(Build.VERSION.RELEASE ?: ""),
        )
        id?.let { sent.add(RequestData.OpenId(it)) }
        val intent = Intent(activity, FeedbackActivity::class.java)
        if (commonOrientationType != -1) intent.putExtra(FeedbackActivity.EXTRA_ORIENTATION, commonOrientationType)
        activity.startActivity(intent)
        if (networkUserAgree) requestMadeListener?.onRequestMade(sent)
    }

    companion object {
        @Volatile
        private var instance: FeedbackHelper? = null

        @JvmStatic
        var networkUserAgree = false
            private set

        @JvmStatic
        var dataSavedCountry = 0
            private set

        @JvmStatic
        var id: String? = null
            private set

        @JvmStatic
        var accountToken: String? = null

        @JvmStatic
        var requestMadeListener: RequestMadeCallback? = null
            private set

        @JvmStatic
        var onTokenChangedListener: OnTokenChangedListener? = null

        @JvmStatic
        var customerLogCallback: CustomerLogCallback? = null

        /** Where the app keeps its own logs for the feedback upload; empty for the SDK's default. */
        @JvmStatic
        var customLogPath: String = ""

        @JvmStatic
        fun getInstance(context: Context?): FeedbackHelper? {
            context ?: return null
            return instance ?: synchronized(this) {
                instance ?: FeedbackHelper(context.applicationContext).also { instance = it }
            }
        }

        @JvmStatic
        fun setNetworkUserAgree(agree: Boolean) {
            networkUserAgree = agree
        }

        @JvmStatic
        fun setDataSavedCountry(country: Int) {
            dataSavedCountry = country
        }

        @JvmStatic
        fun setId(id: String?) {
            this.id = id
        }

        @JvmStatic
        fun setRequestMadeListener(listener: RequestMadeCallback?) {
            requestMadeListener = listener
        }

        /** The feedback id the log upload is filed under. */
        @JvmStatic
        fun getFid(): String = id ?: ""

        /** The folder the compressed logs go to. */
        @JvmStatic
        fun getLogGzPath(): String =
            customLogPath.ifEmpty { File(instance?.context?.filesDir, "feedback_log").absolutePath }
    }
}
