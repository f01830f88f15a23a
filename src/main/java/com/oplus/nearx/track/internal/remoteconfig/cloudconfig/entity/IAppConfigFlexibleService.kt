package com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity

import com.heytap.nearx.tangramconfig.observable.Observable

/** The config service (TangramConfigCtrl.create) that serves an app's flexible settings, stored and then each update. */
interface IAppConfigFlexibleService {
    val data: Observable<AppConfigFlexibleEntity>
}
