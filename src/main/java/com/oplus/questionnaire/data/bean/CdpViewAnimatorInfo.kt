package com.oplus.questionnaire.data.bean

import android.view.animation.Interpolator

/**
 * Show and hide animation values for the card container that the host may set in CdpConfig; a
 * null value keeps AnimatorUtils' default.
 */
data class CdpViewAnimatorInfo(
    var showAlpha: Float? = null,
    var hideAlpha: Float? = null,
    var showScaleX: Float? = null,
    var hideScaleX: Float? = null,
    var showScaleY: Float? = null,
    var hideScaleY: Float? = null,
    var showDuration: Long? = null,
    var hideDuration: Long? = null,
    var showPathInterpolator: Interpolator? = null,
    var hidePathInterpolator: Interpolator? = null
)
