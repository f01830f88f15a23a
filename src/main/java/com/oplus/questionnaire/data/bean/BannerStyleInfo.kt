package com.oplus.questionnaire.data.bean

import android.graphics.drawable.Drawable

/**
 * Banner layout values (pixels, or a RelativeLayout verb for contentGravity) the host may set in
 * CdpConfig; a null value keeps the layout's own.
 */
data class BannerStyleInfo(
    var contentGravity: Float? = null,
    var bgImgHeight: Float? = null,
    var iconWidth: Float? = null,
    var iconHeight: Float? = null,
    var textMargin: Float? = null,
    var textContentMarginStart: Float? = null,
    var closeDrawable: Drawable? = null
)
