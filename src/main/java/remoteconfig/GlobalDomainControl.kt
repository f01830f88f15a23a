/*
 * Fetches the per-business list of domain hosts from a fixed global product, subscribing through
 * the area-host service on the IO scheduler and keeping the handle.
 */
package remoteconfig

import com.heytap.nearx.tangramconfig.AreaHostEntity
import com.heytap.nearx.tangramconfig.AreaHostService
import com.heytap.nearx.tangramconfig.observable.Disposable
import com.heytap.nearx.tangramconfig.observable.Scheduler
import core.AppConfig
import app.support2.LogManager

class GlobalDomainControl(businessId: Long, isTest: Boolean) : BaseControl(businessId = businessId, productId = "global-domain_1281",
        region = AppConfig.getGlobalRegion()) {

    /**
     * For example, business 42 reads "BUSINESS_42_DOMAIN", or "BUSINESS_42_DOMAIN_TEST" when
     * isTest is true.
     */
    private val domainKey: String = if (isTest) String.format("BUSINESS_%s_DOMAIN_TEST", businessId) else String.format("BUSINESS_%s_DOMAIN", businessId)

    private var domainDisposable: Disposable? = null

    override fun getDefaultConfigKeys(): ArrayList<String> {
        return arrayListOf(domainKey)
    }

    /**
     * The list handed to the subscriber may be null, and subscription errors are only logged.
     */
    fun subscribeDomain(subscriber: Function1<List<AreaHostEntity>?, Unit>) {
        domainDisposable = tangramConfigCtrl.create(AreaHostService::class.java, domainKey, 1)
                .observeHosts()
                .subscribeOn(Scheduler.io())
                .subscribe(subscriber) { error ->
                    LogManager.getLogger().log("GlobalDomainControl", "subscribe error: ${error.message}")
                }
    }

    companion object

}
