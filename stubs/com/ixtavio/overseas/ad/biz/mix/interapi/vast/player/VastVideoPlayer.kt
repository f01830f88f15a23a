// Stand-in for the VAST player's video view (the VAST player is not rebuilt): the platform's video view.
package com.ixtavio.overseas.ad.biz.mix.interapi.vast.player

import android.content.Context
import android.util.AttributeSet
import android.widget.VideoView

class VastVideoPlayer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : VideoView(context, attrs)
