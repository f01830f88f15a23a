package com.heytap.nearx.tangramconfig

import com.heytap.nearx.tangramconfig.anotation.FieldIndex

/* Stand-in for the cloud-config SDK's area host row (vendor SDK, not served by a registry): a domain and its tag (BIZ, TECH, ...). */
data class AreaHostEntity(
    @FieldIndex(index = 1)
    val tag: String = "",

    @FieldIndex(index = 2)
    val host: String = ""
)
