/*
 * Singleton factory that returns a fresh FadeSlideItemAnimator on each call, one per caller.
 */
package com.oplus.filebrowser

import app.animation2.FadeSlideItemAnimator

internal object StateHolderFactory : () -> FadeSlideItemAnimator {

    override fun invoke(): FadeSlideItemAnimator {
        return FadeSlideItemAnimator()
    }
}
