package com.oplus.filemanager

import advert.AdvertSwitch
import app.callbacks.EnabledChangeListener

/**
 * The app's ad switch, bound by the ad module; ads are off in this build. The settings and the
 * start reach the same switch as EnabledChangeListener.
 */
object AdvertSwitchHelper : AdvertSwitch, EnabledChangeListener {
    override var enabled: Boolean = false

    override fun onEnabledChanged(enabled: Boolean) {
        this.enabled = enabled
    }
}
