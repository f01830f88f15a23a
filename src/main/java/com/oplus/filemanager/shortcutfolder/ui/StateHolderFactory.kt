/*
 * Returns a new FadeSlideItemAnimator on every call; the companion keeps one shared factory
 * instance.
 */
package com.oplus.filemanager.shortcutfolder.ui

import app.animation2.FadeSlideItemAnimator

class StateHolderFactory : Function0<FadeSlideItemAnimator> {
    override fun invoke(): FadeSlideItemAnimator = FadeSlideItemAnimator()

    companion object {
        val instance: StateHolderFactory = StateHolderFactory()
    }
}
