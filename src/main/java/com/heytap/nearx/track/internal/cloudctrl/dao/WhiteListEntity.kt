package com.heytap.nearx.track.internal.cloudctrl.dao

import androidx.annotation.Keep
import com.heytap.nearx.tangramconfig.anotation.FieldIndex

/** A row of the visual white list: the event a view's operation is tracked as. */
@Keep
data class WhiteListEntity(
    @FieldIndex(index = 1) val viewId: String = "",
    @FieldIndex(index = 2) val operationId: String = "",
    @FieldIndex(index = 3) val eventId: String = "",
    @FieldIndex(index = 4) val eventType: String = "",
    @FieldIndex(index = 5) val extend: String = ""
)
