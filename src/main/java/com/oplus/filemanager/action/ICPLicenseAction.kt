/*
 * Fetches an optional license View from a separately packaged component by reflection. It follows
 * a check, intercept, resolve and invoke sequence, records an outcome code, and returns null
 * whenever the component is absent or no View is produced.
 */
package com.oplus.filemanager.action

import android.content.Context
import android.view.View
import com.inno.ostitch.OsStitchHelper
import intercept.ActionInterceptor
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Modifier
import log.StitchLogger
import model.ActionRequest
import model.ActionResult
import reflect.StitchInvoker
import resolve.ClassResolver
import resolve.InstanceResolver

object ICPLicenseAction {
    /**
     * The presence check uses exactly the same component name as the request below and is cached
     * after its first run.
     */
    private val hasComponentLazy: Lazy<Boolean> = lazy {
        OsStitchHelper.hasComponent("ICPLicense:License")
    }

    fun hasComponent(): Boolean {
        return hasComponentLazy.value
    }

    /**
     * Returns null when the component is missing, when the call is skipped or fails, and also when
     * the component itself returns null.
     */
    fun getLicenseView(context: Context): View? {
        return if (hasComponent()) {
            val request = ActionRequest.Builder("ICPLicense:License", "getLicenseView")
                .params(context).build()
            val clazz = ClassResolver.findClass(request.componentName)
            val result = ActionResult<View?>()
            // Resolve the component method and invoke it reflectively, recording the outcome code
            if (!ActionInterceptor.intercept(request, result)) {
                val method = StitchInvoker.findMethod(clazz, request.actionName)
                if (method == null) {
                    StitchLogger.d("StitchManager", "actionMethod is null ${request.componentName},action = ${request.actionName}")
                    result.code = -100
                } else {
                    val isStatic = (method.modifiers and Modifier.STATIC) != 0
                    val instance = if (isStatic) null else InstanceResolver.getInstance(request.componentName, clazz!!)
                    if (!isStatic && instance == null) {
                        result.code = -2
                        StitchLogger.w("StitchManager", "instance is null execptoin, return")
                    } else {
                        try {
                            val value = if (request.params != null) {
                                StitchInvoker.invokeMethod(method, instance, request.params!!, null)
                            } else {
                                method.invoke(instance)
                            }
                            // Because the check is against View?, a null return also passes and is
                            // stored with code 0, so success does not guarantee a non-null View;
                            // an object of any other type gets -3.
                            if (value is View?) {
                                result.data = value
                                result.code = 0
                            } else {
                                result.code = -3
                            }
                        } catch (e: IllegalAccessException) {
                            result.code = -101
                            StitchLogger.e("StitchManager", "execute", e)
                        } catch (e: InvocationTargetException) {
                            result.code = -102
                            StitchLogger.e("StitchManager", "execute", e)
                        } catch (e: Exception) {
                            result.code = -999
                            StitchLogger.e("StitchManager", "execute", e)
                        }
                    }
                }
            }
            // Returned without a default; failure codes leave data unassigned here, which the
            // caller sees as null.
            result.data
        } else {
            null
        }
    }
}
