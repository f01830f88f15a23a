/*
 * Pairs a package name with an extra string, read from config by field index; both default empty.
 */
package com.oplus.cloudconfig.bean

import androidx.annotation.Keep
import com.heytap.nearx.tangramconfig.anotation.FieldIndex

@Keep
data class PickerBlackBean(
    @FieldIndex(index = 1)
    val packageName: String = "",

    @FieldIndex(index = 2)
    val extra: String = ""
)
