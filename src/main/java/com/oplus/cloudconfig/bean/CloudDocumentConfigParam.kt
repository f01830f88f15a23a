/*
 * Config flags, read by field index, for showing two cloud document entries; both default to
 * shown.
 */
package com.oplus.cloudconfig.bean

import androidx.annotation.Keep
import com.heytap.nearx.tangramconfig.anotation.FieldIndex

@Keep
data class CloudDocumentConfigParam(
    @FieldIndex(index = 1)
    val showTencentCloudDocument: Boolean = true,
    @FieldIndex(index = 2)
    val showCalviRo: Boolean = true,
)
