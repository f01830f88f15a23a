package com.heytap.okhttp.extension.gslbconfig

import com.heytap.nearx.tangramconfig.anotation.Config
import com.heytap.nearx.tangramconfig.anotation.FieldIndex
import com.heytap.nearx.tangramconfig.observable.Observable

/**
 * The cloud config of GSLB commands: one row per host with the commands it gets, in the form of
 * the TAP-GSLB response header ("cmd,version[,args];...").
 */
@Config(configCode = "GSLB")
interface GslbUpdate {
    fun getCommands(): Observable<List<GslbCommand>>

    class GslbCommand {
        @FieldIndex(index = 1)
        var host: String = ""

        @FieldIndex(index = 2)
        var command: String = ""
    }
}
