package com.heytap.okhttp.extension.retry

import com.heytap.nearx.tangramconfig.anotation.Config
import com.heytap.nearx.tangramconfig.observable.Observable

/** The cloud config of call retries: one row per host with the number of retries it gets. */
@Config(configCode = "RetryUrl")
interface RetryUpdate {
    val urlOb: Observable<List<RetryEntity>>
}
