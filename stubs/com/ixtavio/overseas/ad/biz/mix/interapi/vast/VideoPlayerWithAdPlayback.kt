// Stand-in for the VAST player's frame around the video view (the VAST player is not rebuilt).
package com.ixtavio.overseas.ad.biz.mix.interapi.vast

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class VideoPlayerWithAdPlayback @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs)
