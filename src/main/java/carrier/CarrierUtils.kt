package carrier

import android.content.Context
import android.telephony.TelephonyManager

object CarrierUtils {
    /** Operator code of the SIM (MCC+MNC); empty without one. */
    @JvmStatic
    fun getCarrier(context: Context): String =
        (context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.simOperator ?: ""
}
