package com.heytap.nearx.track.internal.cloudctrl

import com.heytap.nearx.tangramconfig.observable.Observable
import com.heytap.nearx.track.internal.utils.runTask
import core.AppConfig
import remoteconfig.BaseControl
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A cloud-controlled product of the tracking SDK (an app's "compass_<id>" rules, the SDK's own
 * settings), fetched through the config client as the remote-config controls are. Registered
 * products send their versions with each upload and hear of newer ones from its answer.
 */
internal abstract class BaseControlService(private val productId: String, private val moduleId: Long) :
    BaseControl(moduleId, productId, AppConfig.getRegion()) {

    override fun getDefaultConfigKeys(): List<String> = emptyList()

    fun getModuleId(): Long = moduleId

    fun productVersion(): Pair<String, Int> = tangramConfigCtrl.productVersion()

    fun updateVersion(version: Int) = onProductUpdated(productId, version)

    /** Asks the config server for newer versions, at most every two minutes, off the caller's thread. */
    fun ensureInitialized() {
        runTask { checkUpdate() }
    }

    fun <T> getService(service: Class<T>, configCode: String): T? = tangramConfigCtrl.create(service, configCode, 1)

    /** Delivers the first value only. */
    protected fun <T> Observable<T>.subscribeOnce(onNext: (T) -> Unit) {
        val delivered = AtomicBoolean(false)
        subscribe { if (delivered.compareAndSet(false, true)) onNext(it) }
    }

    companion object {
        val productMap = ConcurrentHashMap<String, BaseControlService>()

        fun register(service: BaseControlService) {
            productMap[service.productId] = service
        }
    }
}
