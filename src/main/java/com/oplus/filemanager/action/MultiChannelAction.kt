/*
 * Reads two URI strings from an optional component through reflection, and returns an empty string
 * when the component is unavailable or the call does not produce a String. Availability is decided
 * once per process, and overseas builds treat the component as missing without looking it up. Both
 * getters build a request without params and pass it to ActionInterceptor. For a request that is
 * not intercepted, they find, invoke and type-check the component method, storing an outcome code
 * alongside the data.
 */
package com.oplus.filemanager.action

import app.compat2.FeatureCompat as EnvUtils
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

object MultiChannelAction {
    /**
     * The overseas check runs first and returns false from the lazy block, so on those builds
     * OsStitchHelper is never consulted and false is cached for the process.
     */
    private val hasComponentLazy: Lazy<Boolean> = lazy {
        if (EnvUtils.isOverseas()) {
            return@lazy false
        }
        OsStitchHelper.hasComponent("MultiChannel")
    }

    /**
     * Both getters call this first, so on overseas builds they always return "" without building a
     * request.
     */
    fun hasComponent(): Boolean {
        return hasComponentLazy.value
    }

    @JvmStatic
    fun getInAdsUri(): String {
        return if (hasComponent()) {
            // No params are added to this request; if the builder leaves params null, the branch
            // below invokes the method with no arguments.
            val request = ActionRequest.Builder("MultiChannel", "getInAdsUri").build()
            val clazz = ClassResolver.findClass(request.componentName)
            val result = ActionResult<String>()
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
                            // Only an actual String counts as success; null or another type yields
                            // -3, and the getter falls back to "".
                            if (value is String) {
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
            // Failure codes never assign data, so every failure path, including a missing method
            // (-100) or a missing instance (-2), returns an empty string.
            result.data ?: ""
        } else {
            ""
        }
    }

    /**
     * Works exactly like getInAdsUri except for the action name, which must match a method name on
     * the component class for findMethod to succeed.
     */
    @JvmStatic
    fun getIdAdsUri(): String {
        return if (hasComponent()) {
            val request = ActionRequest.Builder("MultiChannel", "getIdAdsUri").build()
            val clazz = ClassResolver.findClass(request.componentName)
            val result = ActionResult<String>()
            // Resolve the component method and invoke it reflectively, recording the outcome code
            if (!ActionInterceptor.intercept(request, result)) {
                val method = StitchInvoker.findMethod(clazz, request.actionName)
                if (method == null) {
                    StitchLogger.d("StitchManager", "actionMethod is null ${request.componentName},action = ${request.actionName}")
                    result.code = -100
                } else {
                    val isStatic = (method.modifiers and Modifier.STATIC) != 0
                    val instance = if (isStatic) null else InstanceResolver.getInstance(request.componentName, clazz!!)
                    // Unlike initAccountClient, this branch does not return early, so the -2 case
                    // still reaches the empty-string fallback.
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
                            if (value is String) {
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
            // An empty string stands for both an absent component and any failed call, so callers
            // cannot tell the two apart from the return value.
            result.data ?: ""
        } else {
            ""
        }
    }
}
