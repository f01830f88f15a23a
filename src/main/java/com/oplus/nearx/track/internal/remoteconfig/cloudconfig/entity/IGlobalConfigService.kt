package com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity

import com.heytap.nearx.tangramconfig.observable.Observable

/** The config service (TangramConfigCtrl.create) that serves the global config rows, stored and then each update. */
interface IGlobalConfigService {
    val data: Observable<List<GlobalConfigEntity>>
}
