/*
 * Hands out a new FadeSlideItemAnimator on every call, so no caller shares one.
 */
package com.oplus.filemanager.category.remotedevice

import app.animation2.FadeSlideItemAnimator

object ComponentCreator : () -> FadeSlideItemAnimator {
    override fun invoke(): FadeSlideItemAnimator = FadeSlideItemAnimator()
}
