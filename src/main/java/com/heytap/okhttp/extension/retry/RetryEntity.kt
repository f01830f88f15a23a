/*
 * Config model pairing a URL with its retry count, both stored as strings that default to empty.
 */
package com.heytap.okhttp.extension.retry

import com.heytap.nearx.tangramconfig.anotation.FieldIndex
import config.ConfigModel

@ConfigModel
data class RetryEntity(
    @FieldIndex(1)
    val retryUrl: String = "",
    @FieldIndex(2)
    val retryCount: String = ""
)
