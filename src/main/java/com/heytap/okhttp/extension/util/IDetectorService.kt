package com.heytap.okhttp.extension.util

import com.heytap.nearx.tangramconfig.observable.Observable

/** The cloud-config service that serves the detector's rows (its config code is given at create). */
interface IDetectorService {
    fun getData(): Observable<List<CDetectorEntity>>
}
