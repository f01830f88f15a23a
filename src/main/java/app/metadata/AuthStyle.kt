/*
 * Reads the auth-style meta-data entry through AppMetaData.
 */
package app.metadata

import android.content.Context

object AuthStyle {

    @JvmStatic
    fun getAuthStyle(context: Context): String {
        return AppMetaData.getMetaData(context, "com.oplus.rensalia.auth_style")
    }

    @JvmStatic
    fun isAuthStyleZero(context: Context): Boolean {
        // The result is false when the key is absent, because the empty string is not "0".
        return AppMetaData.getMetaData(context, "com.oplus.rensalia.auth_style") == "0"
    }
}
