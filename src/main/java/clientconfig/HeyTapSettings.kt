package clientconfig

import android.content.Context
import netcore.Logger2

/** Where one product's HTTP DNS state is kept: its preferences file and database suffix. */
class HeyTapSettings(private val context: Context, private val logger: Logger2, private val productId: String) {
    fun getPrefsName(): String = if (productId.isEmpty()) "httpdns_settings" else "httpdns_settings_$productId"

    fun getDbName(): String = productId
}
