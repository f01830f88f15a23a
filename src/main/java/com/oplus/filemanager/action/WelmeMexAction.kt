/*
 * Provides a reflective launcher for the WelmeMex activity and a direct way to open the APK
 * category page through MainAction. The two are independent, and only the launcher depends on the
 * component being present.
 */
package com.oplus.filemanager.action

import android.app.Activity
import android.os.Bundle
import b6.ActionRequest
import b6.ActionResult
import app.compat2.MediaStoreQuery
import com.velvatra.common.fileutils.UriHelper
import com.inno.ostitch.OsStitchHelper
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Modifier
import a6.StitchInvoker
import u5.ClassResolver
import u5.InstanceResolver
import z5.ActionInterceptor
import i6.StitchLogger

/**
 * Follows the same reflective call pattern against the "WelmeMex" component, and does nothing
 * when it is absent.
 */
object WelmeMexAction {
    /**
     * Checked once on first access and reused for every later call.
     */
    private val hasComponent = lazy { OsStitchHelper.hasComponent("WelmeMex") }

    fun isComponentAvailable(): Boolean {
        return hasComponent.value
    }
    /**
     * activity and str are passed in that order, and str may be null; every failure is only logged
     * or recorded in a local result, so the caller never learns the outcome.
     */
    fun startWelmeMexActivity(activity: Activity, str: String?) {
        if (!isComponentAvailable()) {
            return
        }
        val request = ActionRequest.ActionRequestBuilder("WelmeMex", "startWelmeMexActivity").args(
            activity, str
        ).build()
        val invoker = StitchInvoker
        val clazz = ClassResolver.getClass(request.componentName)
        val actionResult = ActionResult<Void>()
        // Codes: -100 no method, -2 no instance, -3 unexpected return type, 0 success
        if (!ActionInterceptor.intercept(request, actionResult)) {
            val method = StitchInvoker.findMethod(clazz, request.actionName)
            if (method == null) {
                StitchLogger.d("StitchManager", "actionMethod is null " + request.componentName + ",action = " + request.actionName)
                actionResult.code = -100
            } else {
                // Static methods need no receiver, so InstanceResolver is asked for an instance
                // only when the found method is an instance method.
                val isStatic = (method.modifiers and Modifier.STATIC) != 0
                val instance: Any? = if (isStatic) null else InstanceResolver.getInstance(request.componentName, clazz!!)
                if (!isStatic && instance == null) {
                    actionResult.code = -2
                    StitchLogger.w("StitchManager", "instance is null execptoin, return")
                    // Leaves without invoking anything when no instance is available, with -2 left
                    // in the discarded result.
                    return
                }
                try {
                    val value = if (request.params != null) {
                        invoker.invokeMethod(method, instance, request.params!!, null)
                    } else {
                        method.invoke(instance)
                    }
                    if (value is Void) {
                        actionResult.result = value
                        actionResult.code = 0
                    } else {
                        actionResult.code = -3
                    }
                } catch (e: IllegalAccessException) {
                    actionResult.code = -101
                    StitchLogger.e("StitchManager", "execute", e)
                } catch (e: InvocationTargetException) {
                    actionResult.code = -102
                    StitchLogger.e("StitchManager", "execute", e)
                } catch (e: Exception) {
                    actionResult.code = -999
                    StitchLogger.e("StitchManager", "execute", e)
                }
            }
        }
    }
    /**
     * Uses the same value 16 as the fragment selector, for the media URI, for the count SQL and as
     * CATEGORY_TYPE, so these must change together. str becomes TITLE next to the apk TITLE_RES_ID
     * string resource, and Bundle.putString also accepts it when it is null.
     */
    fun openApkCategoryPage(activity: Activity, str: String?) {
        MainAction.startFragment(activity, 16, Bundle().apply {
            putString(
                "URI",
                UriHelper.getMediaUri(16).toString()
            )
            putString("SQL", MediaStoreQuery.getMediaCountSql(16))
            putInt("TITLE_RES_ID", R.string.string_apk)
            putString("TITLE", str)
            putInt("CATEGORY_TYPE", 16)
        })
    }
}
