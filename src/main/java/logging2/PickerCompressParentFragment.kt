package logging2

import client.api.TrackConfig
import remoteconfig.GlobalConfigControl

/**
 * Holder of the tracking config all apps share (product 50351, GlobalConfigControl): its version
 * goes with each app's product versions, and a newer version the gateway announces reaches it.
 */
class PickerCompressParentFragment private constructor() {
    private val control by lazy { GlobalConfigControl(0L, TrackConfig.isTestMode()) }

    val latestProductVersion: Pair<String, Int>?
        get() = control.productVersion

    fun notifyProductUpdated(productId: String, version: Int) = control.onProductUpdated(productId, version)

    companion object {
        val instance by lazy { PickerCompressParentFragment() }
    }
}
