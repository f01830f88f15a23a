package com.heytap.okhttp.trace

import com.heytap.nearx.tangramconfig.anotation.FieldIndex
import com.heytap.nearx.tangramconfig.observable.Observable

/** The cloud config of call tracing (its code is the app's trace config code): the share of calls traced. */
interface SettingUpdate {
    fun getSetting(): Observable<TraceSetting>

    class TraceSetting {
        /** In percent. */
        @FieldIndex(index = 1)
        var samplingRatio: Int = 100
    }
}
