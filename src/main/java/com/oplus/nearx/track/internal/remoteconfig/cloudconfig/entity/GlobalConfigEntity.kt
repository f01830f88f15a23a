package com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity

import androidx.annotation.Keep
import com.heytap.nearx.tangramconfig.anotation.FieldIndex

/** One row of the tracking SDK's global config (TrackGlobalConfig3): a named setting and its value. */
@Keep
data class GlobalConfigEntity(
    @FieldIndex(index = 1)
    val key: String = "",

    @FieldIndex(index = 2)
    val value: String = ""
)
