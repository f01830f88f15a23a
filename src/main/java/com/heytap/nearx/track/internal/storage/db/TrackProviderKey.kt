package com.heytap.nearx.track.internal.storage.db

import com.heytap.nearx.track.internal.common.content.AppContext

internal object TrackProviderKey {
    /**
     * Reading this needs AppContext's context to be available on first access.
     */
    val ConfigProviderURI by lazy { "content://$ConfigProviderName" }
    val DataProviderURI by lazy { "content://$DataProviderName" }
    private val ConfigProviderName by lazy {
        "${AppContext.instance.context().packageName}.Track.ConfigProvider"
    }
    private val DataProviderName by lazy {
        "${AppContext.instance.context().packageName}.Track.DataProvider"
    }

}
