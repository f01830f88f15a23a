package com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity

import androidx.annotation.Keep
import com.heytap.nearx.tangramconfig.anotation.FieldIndex

/** An app's flexible cloud settings (its BUSINESS_<id>_CONFIG_FLEXIBLE config): whether its events upload at all. */
@Keep
data class AppConfigFlexibleEntity(
    @FieldIndex(index = 1)
    val enableUploadTrack: Boolean = true
)
