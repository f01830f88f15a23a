package market

import android.app.Activity
import android.content.Context

/**
 * The app store's entry on the home screen: whether it is offered, how many apps it can update,
 * and opening it.
 */
interface AppMarketApi {
    fun getUpdateNumber(context: Context): Int

    fun isAppMarketManagerEnabled(context: Context): Boolean

    fun enterMarket(activity: Activity)
}
