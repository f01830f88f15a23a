/*
 * Forwards each StateListener callback to AppSwitchManager, logging it first; it keeps no state of
 * its own, so any order needed between initialisation, config updates and index syncs is up to
 * AppSwitchManager and the callers.
 */
package com.coloros.filemanager.appswitch

import android.util.Log
import java.util.function.Consumer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import state.callbacks.StateListener

object AppSwitchApiImpl : StateListener {

    override fun setLoading(loading: Boolean) {
        Log.i("AppSwitchApi", "initAppSwitchManager " + loading)
        AppSwitchManager.initDmpAndAppSwitch(loading)
    }

    override fun setMessage(thirdAppConfigJsonString: String) {
        Log.i("AppSwitchApi", "updateThirdAppListenConfig")
        AppSwitchManager.updateThirdAppListenConfig(thirdAppConfigJsonString)
    }

    override fun setEnabled(useWorkerThread: Boolean) {
        Log.i("AppSwitchApi", "trigDbSync useWorkerThread " + useWorkerThread)
        // When true, the sync runs in a GlobalScope coroutine on the IO dispatcher and this call
        // returns at once; otherwise it runs on the caller's thread.
        if (useWorkerThread) {
            val scope = GlobalScope
            scope.launch(Dispatchers.IO) {
                AppSwitchManager.startIndexSync()
            }
        } else {
            AppSwitchManager.startIndexSync()
        }
    }

    override fun isVisible(): Boolean {
        val appConfig = AppSwitchManager.getCurrentThirdAppConfig()
        // A missing config counts as off, so this reports false until a config exists.
        val validConfig = appConfig?.isFeatureOn() ?: false
        Log.i(
            "AppSwitchApi",
            "getCurrentThirdAppListenConfig " + validConfig + " " + (AppSwitchManager.getCurrentThirdAppConfig() == null)
        )
        return validConfig
    }

    override fun setResultListener(consumer: Consumer<*>?) {
        // The unchecked cast does not check the type argument, so the consumer only has to accept
        // the Boolean values AppSwitchManager passes it.
        @Suppress("UNCHECKED_CAST")
        AppSwitchManager.setFeatureListener(consumer as Consumer<Boolean>?)
    }
}
