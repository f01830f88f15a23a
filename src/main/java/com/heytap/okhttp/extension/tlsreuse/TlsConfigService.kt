package com.heytap.okhttp.extension.tlsreuse

import com.heytap.nearx.tangramconfig.anotation.Config
import com.heytap.nearx.tangramconfig.anotation.FieldIndex
import com.heytap.nearx.tangramconfig.observable.Observable

/** The cloud config of TLS session reuse: one row per host, whether its TLS sessions are reused. */
@Config(configCode = "TlsReuseConfig")
interface TlsConfigService {
    fun getHosts(): Observable<List<TlsHost>>

    class TlsHost {
        @FieldIndex(index = 1)
        var host: String = ""

        @FieldIndex(index = 2)
        var reuse: Boolean = false
    }
}
