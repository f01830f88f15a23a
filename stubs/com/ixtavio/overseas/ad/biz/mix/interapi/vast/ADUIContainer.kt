// Stand-in for the VAST player's ad overlay (the VAST player is not in the tree and is not rebuilt):
// a plain frame that passes a tap on it to the click listener when the screen asks it to intercept.
package com.ixtavio.overseas.ad.biz.mix.interapi.vast

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class ADUIContainer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private var needIntercept = false

    fun setNeedIntercept(needIntercept: Boolean) {
        this.needIntercept = needIntercept
    }

    fun setVideoClickListener(listener: () -> Unit) {
        setOnClickListener { if (needIntercept) listener() }
    }
}
