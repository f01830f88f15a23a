package app.support2

import android.content.Context
import android.provider.Settings
import android.telephony.TelephonyManager
import client.api.AppConfig2

/** The phone's id and mobile operator, which event rules sample and filter by. */
object DeviceInfo2 {
    /** The operator's MCC+MNC, "" without a SIM. */
    @JvmStatic
    fun getNetworkOperator(): String = runCatching {
        (AppConfig2.getContext().getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.networkOperator
    }.getOrNull().orEmpty()

    @JvmStatic
    fun getDeviceId(): String =
        Settings.Secure.getString(AppConfig2.getContext().contentResolver, Settings.Secure.ANDROID_ID).orEmpty()
}
