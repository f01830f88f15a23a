/*
 * Obtains a device identifier. initSdk starts CloudIdHelper and, by reflection, stores an
 * IdProviderImpl instance and its getVAID and getOUID methods in shared fields. getDeviceId asks
 * CloudIdHelper when it reports support and otherwise invokes the stored getOUID method. clearSdk
 * calls CloudIdHelper.clear and leaves the reflected fields as they are. initSdk must run first
 * for the fallback to have a method to call.
 */
package com.oplus.questionnaire.utils

import android.content.Context
import com.velvatra.common.utils.Logger2
import openid.CloudIdHelper
import java.lang.reflect.Method

object IdentifierManager2 {
    private var idProviderClass: Class<*>? = null
    private var idProvider: Any? = null
    private var vaidMethod: Method? = null
    private var ouidMethod: Method? = null


    fun initSdk(context: Context) {
        Logger2.debug("IdentifierManager", "initSdk")
        CloudIdHelper.init(context)

        Logger2.debug("IdentifierManager", "initInvokeMethod")
        initInvokeMethod()
    }

    fun clearSdk(context: Context) {
        Logger2.debug("IdentifierManager", "clearSdk")
        CloudIdHelper.clear(context)
    }

    fun getDeviceId(context: Context): String? = if (CloudIdHelper.isSupported()) {
        CloudIdHelper.getOuid(context)
    } else {
        invokeMethod(context, ouidMethod)
    }

    private fun initInvokeMethod() {
        // If the class or either method is missing, the exception is logged and fields set before
        // the failure keep their values, so invokeMethod may find a provider but no method.
        try {
            idProviderClass = Class.forName("com.android.id.impl.IdProviderImpl")
            idProvider = idProviderClass!!.newInstance()
            vaidMethod = idProviderClass!!.getMethod("getVAID", Context::class.java)
            ouidMethod = idProviderClass!!.getMethod("getOUID", Context::class.java)
        } catch (ex: Exception) {
            Logger2.error(
                "IdentifierManager",
                "initInvokeMethod error: " + ex.message
            )
        }
    }

    private fun invokeMethod(context: Context, method: Method?): String? {
        try {
            if (idProvider != null && method != null) {
                // A failure inside the reflected call, or a result that is not a String, is caught
                // below and yields null.
                return method.invoke(idProvider, context) as String?
            } else {
                Logger2.warn(
                    "IdentifierManager",
                    "invokeMethod -> IdProviderImpl =  $idProvider or method = $method is null!!"
                )
            }
        } catch (ex: Exception) {
            Logger2.error(
                "IdentifierManager",
                "invokeMethod error: " + ex.message
            )
        }
        return null
    }
}
