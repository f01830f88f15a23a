package com.heytap.ipswitcher.config

import com.heytap.nearx.tangramconfig.anotation.Config
import com.heytap.nearx.tangramconfig.anotation.FieldIndex
import com.heytap.nearx.tangramconfig.observable.Observable

/** The cloud config of the IPv4/IPv6 switcher: one row per host with the strategy it uses. */
@Config(configCode = HostService.CONFIG_CODE)
interface HostService {
    fun getHostStrategies(): Observable<List<HostStrategy>>

    class HostStrategy {
        @FieldIndex(index = 1)
        var host: String = ""

        @FieldIndex(index = 2)
        var strategy: String = ""
    }

    companion object {
        const val CONFIG_CODE = "ipv6_host_strategy"
    }
}
