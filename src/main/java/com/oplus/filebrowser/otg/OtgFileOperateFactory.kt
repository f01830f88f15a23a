/*
 * Exposes a supplier that builds a new FadeSlideItemAnimator on every call.
 */
package com.oplus.filebrowser.otg

import app.animation2.FadeSlideItemAnimator

internal val OtgFileOperateFactory: () -> FadeSlideItemAnimator
    get() {
        return {
            FadeSlideItemAnimator()
        }
    }
