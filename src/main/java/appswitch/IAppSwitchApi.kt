package appswitch

import java.util.function.Consumer

/** The app-switch feature as the export build offers it (ExportAppSwitchApi, ExportAppSwitchLibDI). */
interface IAppSwitchApi {
    fun initAppSwitch(startInitSdk: Boolean)

    fun isAppSwitchSupported(): Boolean

    fun setAppSwitchEnabled(enabled: Boolean)

    fun setAppSwitchCallback(callback: Consumer<Any>?)
}
