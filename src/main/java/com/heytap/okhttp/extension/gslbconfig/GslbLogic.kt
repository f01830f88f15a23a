package com.heytap.okhttp.extension.gslbconfig

import app.net.plugin.StatisticsReporter
import app.network.NetworkClient
import com.heytap.nearx.tangramconfig.TangramConfigCtrl
import httpdns.HttpDnsCore

/** Runs the GSLB commands of the cloud config on a client's HTTP DNS, as a TAP-GSLB header would. */
class GslbLogic {

    @Volatile
    private var hasInit = false

    /** Only the first call subscribes, even if later calls pass another controller. */
    fun setCloudConfigCtrl(cloudConfigCtrl: TangramConfigCtrl, client: NetworkClient) {
        synchronized(this) {
            if (hasInit) return
            hasInit = true
        }
        cloudConfigCtrl.create(GslbUpdate::class.java).getCommands().subscribe { commands ->
            // A client without HTTP DNS has no GSLB to command.
            val httpDns = client.getService(StatisticsReporter::class.java) as? HttpDnsCore ?: return@subscribe
            commands.filter { it.host.isNotEmpty() && it.command.isNotEmpty() }.forEach { row ->
                httpDns.handleGslbHeaders("https://${row.host}") { name -> row.command.takeIf { name == "TAP-GSLB" } }
            }
        }
    }
}
