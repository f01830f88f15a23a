/*
 * Gives one business its own remote-config product and exposes four configs from it: the app
 * config, the flexible config, the ban list and the event rules. The constructor derives the
 * product id and every key name from the business id. The inherited controller is built on first
 * use with those four keys as its defaults. Each subscribe method asks that controller for a typed
 * service under one key, subscribes to its data on the IO scheduler and keeps the returned handle
 * in a field of its own.
 */
package remoteconfig

import com.heytap.nearx.tangramconfig.observable.Disposable
import com.heytap.nearx.tangramconfig.observable.Scheduler
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.AppConfigEntity
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.AppConfigFlexibleEntity
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.EventBlackEntity
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.EventRuleEntity
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.IAppConfigFlexibleService
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.IAppConfigService
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.IEventBlackEntityService
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.IEventRuleService
import core.AppConfig
import app.support2.LogManager

/**
 * A test instance gets a separate product id and has random-time requests turned off; for example,
 * businessId 42 gives "compass_42_test" when isTest is true and "compass_42" otherwise.
 */
class AppConfigControl(
        val businessId: Long,
        isTest: Boolean
) : BaseControl(
        businessId = businessId,
        productId = if (isTest) String.format("compass_%s_test", businessId) else String.format("compass_%s", businessId),
        region = AppConfig.getRegion(),
        needRandom = !isTest
) {

    /**
     * Key names embed the business id, so business 42 reads "BUSINESS_42_CONFIG"; the keys are the
     * same for test and release, and only the product id differs.
     */
    private val appConfigKey: String = String.format("BUSINESS_%s_CONFIG", businessId)
    private val flexibleConfigKey: String = String.format("BUSINESS_%s_CONFIG_FLEXIBLE", businessId)
    private val banListKey: String = String.format("BUSINESS_%s_BanList_V3", businessId)
    private val eventRuleKey: String = String.format("BUSINESS_%s_EventRule_V3", businessId)

    private var appConfigDisposable: Disposable? = null
    private var flexibleConfigDisposable: Disposable? = null
    private var blackEntityDisposable: Disposable? = null
    private var eventRuleDisposable: Disposable? = null

    override fun getDefaultConfigKeys(): ArrayList<String> {
        return arrayListOf(eventRuleKey, appConfigKey, flexibleConfigKey, banListKey)
    }

    companion object

    fun subscribeAppConfig(subscriber: Function1<AppConfigEntity, Unit>) {
        // data is nullable, so when it is null the whole chain yields null, nothing is subscribed
        // and the stored handle becomes null. Errors are only logged and never reach the
        // subscriber.
        appConfigDisposable = tangramConfigCtrl.create(IAppConfigService::class.java, appConfigKey, 1)
                .data
                ?.subscribeOn(Scheduler.io())
                ?.subscribe(subscriber) { error ->
                    LogManager.getLogger().log("AppConfigControl", "appConfig subscribe error: ${error.message}")
                }
    }

    fun subscribeFlexibleConfig(subscriber: Function1<AppConfigFlexibleEntity, Unit>) {
        flexibleConfigDisposable = tangramConfigCtrl.create(IAppConfigFlexibleService::class.java, flexibleConfigKey, 1)
                .data
                ?.subscribeOn(Scheduler.io())
                ?.subscribe(subscriber) { error ->
                    LogManager.getLogger().log("AppConfigControl", "appFlexibleConfig subscribe error: ${error.message}")
                }
    }

    fun subscribeBlackEntity(subscriber: Function1<List<EventBlackEntity>, Unit>) {
        blackEntityDisposable = tangramConfigCtrl.create(IEventBlackEntityService::class.java, banListKey, 1)
                .data
                ?.subscribeOn(Scheduler.io())
                ?.subscribe(subscriber) { error ->
                    LogManager.getLogger().log("AppConfigControl", "blackEntity subscribe error: ${error.message}")
                }
    }

    /**
     * Unlike the other three subscriptions, failures go to the caller's error callback instead of
     * the log.
     */
    fun subscribeEventRule(subscriber: Function1<List<EventRuleEntity>, Unit>, error: Function1<Throwable, Unit>) {
        eventRuleDisposable = tangramConfigCtrl.create(IEventRuleService::class.java, eventRuleKey, 1)
                .data
                ?.subscribeOn(Scheduler.io())
                ?.subscribe(subscriber, error)
    }
}
