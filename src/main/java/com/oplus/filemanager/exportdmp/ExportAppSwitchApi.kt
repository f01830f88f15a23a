package com.oplus.filemanager.exportdmp

import android.util.Log
import appswitch.IAppSwitchApi
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.Injector
import dmp.DmpSearchApi
import kotlinx.coroutines.Dispatchers
import java.util.function.Consumer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

object ExportAppSwitchApi : IAppSwitchApi {

    private const val TAG = "ExportAppSwitchApi"

    override fun initAppSwitch(
        startInitSdk: Boolean
    ) {
        Log.i(TAG, "initAppSwitchManager $startInitSdk")
        // DMP setup runs off the caller's thread
        CoroutineScope(Dispatchers.Default).launch {
            Log.i(TAG, "initDmpAndAppSwitch start")
            initDmp()
            Log.i(TAG, "initDmpAndAppSwitch end")
        }
    }

    /**
     * Always reports unsupported, and the two setters below ignore their arguments.
     */
    override fun isAppSwitchSupported(): Boolean = false

    override fun setAppSwitchEnabled(enabled: Boolean) {}

    override fun setAppSwitchCallback(callback: Consumer<Any>?) {}

    /**
     * Synchronized so launches from repeated initAppSwitch calls run init one at a time; when no
     * DmpSearchApi is injected, nothing happens.
     */
    @Synchronized
    fun initDmp() {
        val dmpApi: DmpSearchApi? = Injector.injectFactory<DmpSearchApi>()
        dmpApi?.initDmpSdk(MyApplication.appContext)
    }
}
