/*
 * Stand-in for the vendor feedback SDK's registry of the app's upload and web-page callbacks.
 */
package com.customer.feedback.sdk.util

object CallbackRegistry {
    interface UploadListener {
        fun onUploaded(success: Boolean)
    }

    interface H5Callback {
        fun callback(code: Int, msg: String?, data: String?)
    }

    @JvmStatic
    var uploadListener: UploadListener? = null

    @JvmStatic
    var h5Callback: H5Callback? = null
}
