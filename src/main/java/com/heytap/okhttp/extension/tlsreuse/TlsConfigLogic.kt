package com.heytap.okhttp.extension.tlsreuse

import android.content.Context
import com.heytap.nearx.tangramconfig.TangramConfigCtrl
import netcore.Logger2

/**
 * The hosts whose TLS sessions the cloud config lets a client reuse. Nothing in this build reads
 * them: okhttp 4 has no per-host session reuse hook (the client's session cache is SSLUtils').
 */
class TlsConfigLogic {

    @Volatile
    private var hasInit = false

    @Volatile
    private var reuseHosts: Set<String> = emptySet()

    /** Only the first call subscribes; each update replaces the whole set. */
    fun setCloudConfigCtrl(cloudConfigCtrl: TangramConfigCtrl, context: Context, logger: Logger2) {
        synchronized(this) {
            if (hasInit) return
            hasInit = true
        }
        cloudConfigCtrl.create(TlsConfigService::class.java).getHosts().subscribe { rows ->
            reuseHosts = rows.filter { it.reuse && it.host.isNotEmpty() }.map { it.host }.toSet()
            logger.info("TlsConfigLogic", "${context.packageName} reuses TLS sessions of $reuseHosts")
        }
    }
}
