package com.oplus.filemanager

import advert.AdvertSwitch

/** The app's ad switch, bound by the ad module; ads are off in this build. */
object AdvertSwitchHelper : AdvertSwitch
