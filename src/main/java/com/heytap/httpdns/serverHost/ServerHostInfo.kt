package com.heytap.httpdns.serverHost

import app.net.plugin.WeightedItem

/**
 * One DNS server host listed for a preset host: scheme, host and port to call, the carrier it was
 * listed for, and its weight when a host is picked at random.
 */
class ServerHostInfo @JvmOverloads constructor(
    var presetHost: String = "",
    var scheme: String = "",
    var host: String = "",
    var port: Int = 0,
    var carrier: String = "",
    var weight: Int = 0
) : WeightedItem {
    override fun weight(): Int = weight
}
