package com.heytap.nearx.tangramconfig

import com.heytap.nearx.tangramconfig.observable.Observable

/* Stand-in for the cloud-config SDK's area host service (vendor SDK, not served by a registry): the domain rows of a config, stored and then each update. */
interface AreaHostService {
    fun observeHosts(): Observable<List<AreaHostEntity>>
}
