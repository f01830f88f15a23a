/*
 * Reads one global config list from a fixed product in the global region, whatever the business
 * id. isTest only switches between the test key and the release key, and random-time requests stay
 * off.
 */
package remoteconfig

import com.heytap.nearx.tangramconfig.observable.Disposable
import com.heytap.nearx.tangramconfig.observable.Scheduler
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.GlobalConfigEntity
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.IGlobalConfigService
import core.AppConfig
import app.support2.LogManager

class GlobalConfigControl(businessId: Long, isTest: Boolean) : BaseControl(businessId = businessId, productId = "50351", region = AppConfig.getGlobalRegion()) {

    private val configKey = if (isTest) "TrackGlobalConfig3_test" else "TrackGlobalConfig3"

    private var globalConfigDisposable: Disposable? = null

    override fun getDefaultConfigKeys(): ArrayList<String> {
        return arrayListOf(configKey)
    }

    /**
     * If the service's data is null, nothing is subscribed and the handle becomes null; errors are
     * logged and not passed to the subscriber.
     */
    fun subscribeConfig(subscriber: Function1<List<GlobalConfigEntity>, Unit>) {
        globalConfigDisposable = tangramConfigCtrl.create(IGlobalConfigService::class.java, configKey, 1)
                .data
                ?.subscribeOn(Scheduler.io())
                ?.subscribe(subscriber) { error ->
                    LogManager.getLogger().log("GlobalConfigControl", "subscribe error: ${error.message}")
                }
    }

    companion object
}
