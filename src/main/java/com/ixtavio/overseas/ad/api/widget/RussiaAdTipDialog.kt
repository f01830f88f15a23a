package com.ixtavio.overseas.ad.api.widget

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

/**
 * The advertiser details that Russian rules ask an ad label to show: the ad's registration id
 * (erid) and the advertiser's link, in a small dialog next to the label.
 */
class RussiaAdTipDialog(
    private val activity: Activity,
    private val anchorView: View,
    private val erid: String,
    private val link: String
) : Dialog(activity) {
    private var contentHeight = 0

    init {
        val content = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            val pad = (12 * activity.resources.displayMetrics.density).toInt()
            setPadding(pad, pad, pad, pad)
            addView(TextView(activity).apply { text = "erid: $erid" })
            addView(TextView(activity).apply {
                text = link
                setOnClickListener {
                    runCatching { activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link))) }
                    dismiss()
                }
            })
        }
        setContentView(content)
    }

    /** Measures the content and places the dialog below the anchor, or above it when there is no room. */
    fun measureHeight() {
        val content = window?.decorView ?: return
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        contentHeight = content.measuredHeight
        val location = IntArray(2)
        anchorView.getLocationOnScreen(location)
        val screenHeight = activity.resources.displayMetrics.heightPixels
        val below = location[1] + anchorView.height
        window?.attributes = window?.attributes?.apply {
            gravity = Gravity.TOP or Gravity.START
            x = location[0]
            y = if (below + contentHeight <= screenHeight) below else (location[1] - contentHeight).coerceAtLeast(0)
        }
    }
}
