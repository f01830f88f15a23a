/*
 * Stand-in for the vendor feedback SDK's feedback page: the real one is a web page of the feedback
 * server (another program); this one is a plain page with its title.
 */
package com.customer.feedback.sdk.activity

import android.app.Activity
import android.os.Bundle
import android.widget.TextView

class FeedbackActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intent.getIntExtra(EXTRA_ORIENTATION, -1).takeIf { it != -1 }?.let { requestedOrientation = it }
        setContentView(TextView(this).apply { text = "Help and feedback" })
    }

    companion object {
        const val EXTRA_ORIENTATION = "orientation"
    }
}
