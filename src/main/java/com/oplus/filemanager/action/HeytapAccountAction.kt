/*
 * Exposes four account actions backed by an optional component, and each action first checks, once
 * per process, whether that component is present. When it is absent, an action does nothing or
 * returns a default. When it is present, the action builds an ActionRequest from the component
 * name, the action name and the caller's arguments, and offers it to ActionInterceptor. If the
 * request is not intercepted, the action resolves the matching method on the component class and
 * calls it reflectively. The outcome goes into a local ActionResult as a numeric code, and the two
 * getters return its data or fall back to an empty string or false.
 */
package com.oplus.filemanager.action

import android.content.Context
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

object HeytapAccountAction {
    /**
     * Computed on first use and then reused, so the component lookup runs at most once per
     * process; Kotlin's default lazy is synchronized, so concurrent first calls see the same
     * value.
     */
    private val hasComponentLazy: Lazy<Boolean> = lazy {
        OsStitchHelper.hasComponent("HeytapAccount")
    }

    /**
     * Every action below calls this first; while it is false, no request is built and no
     * reflection happens.
     */
    fun hasComponent(): Boolean {
        return hasComponentLazy.value
    }

    /**
     * The outcome code stays in a local result and is not handed back, so callers of this method
     * cannot tell whether initialization ran.
     */
    fun initAccountClient(context: Context) {
        if(hasComponent()){
            val request = ActionRequest.Builder("HeytapAccount", "initAccountClient")
                .params(context).build()
            // The class is looked up before the interceptor is consulted, so the lookup happens
            // even for requests that end up intercepted.
            val clazz = ClassResolver.findClass(request.componentName)
            val result = ActionResult<Unit>()
            // Resolve the component method and invoke it reflectively, recording the outcome code
            if (!ActionInterceptor.intercept(request, result)) {
                // Reached only when intercept returned false; a true return skips the whole
                // reflective path and leaves result as the interceptor left it.
                val method = StitchInvoker.findMethod(clazz, request.actionName)
                if (method == null) {
                    StitchLogger.d("StitchManager", "actionMethod is null ${request.componentName},action = ${request.actionName}")
                    // Code -100 is set when findMethod finds no method named after the action, and
                    // no invocation is attempted.
                    result.code = -100
                } else {
                    // Tests the STATIC bit of the method's modifiers; a static method is invoked
                    // with a null receiver, so no instance has to be resolved.
                    val isStatic = (method.modifiers and Modifier.STATIC) != 0
                    val instance = if (isStatic) null else InstanceResolver.getInstance(request.componentName, clazz!!)
                    // A non-static method with no resolvable instance gets code -2; here the early
                    // return exits initAccountClient entirely, while the getters use an else
                    // branch so they still reach their fallback value.
                    if (!isStatic && instance == null) {
                        result.code = -2
                        StitchLogger.w("StitchManager", "instance is null execptoin, return")
                        return
                    }
                    // IllegalAccessException and InvocationTargetException are caught ahead of the
                    // general Exception handler so each keeps its own code (-101, -102); anything
                    // else thrown during invocation is logged and becomes -999.
                    try {
                        // When the request carries params they are passed through StitchInvoker;
                        // otherwise the method is invoked with no arguments.
                        val value = if (request.params != null) {
                            StitchInvoker.invokeMethod(method, instance, request.params!!, null)
                        } else {
                            method.invoke(instance)
                        }
                        // Success (code 0) requires the returned value to match the action's
                        // declared type; any other value, including null, gets -3.
                        if (value is Unit) {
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
    }

    /**
     * Returns the token string from the component, or an empty string when the component is
     * absent, the call is skipped or fails, or the return value is not a String.
     */
    fun getUserToken(context: Context): String {
        return if (hasComponent()) {
            val request = ActionRequest.Builder("HeytapAccount", "getUserToken")
                .params(context).build()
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
            // Within this method data is only assigned together with code 0, so every failure code
            // falls back to "" here.
            result.data ?: ""
        } else {
            ""
        }
    }

    /**
     * Follows the same flow as getUserToken with a Boolean result; absence, failure or a
     * non-Boolean return all read as false.
     */
    fun isLogin(context: Context): Boolean {
        return if (hasComponent()) {
            val request = ActionRequest.Builder("HeytapAccount", "isLogin")
                .params(context).build()
            val clazz = ClassResolver.findClass(request.componentName)
            val result = ActionResult<Boolean>()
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
                            if (value is Boolean) {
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
            // A real false from the component and every failure both yield false here, so the
            // caller cannot tell them apart.
            result.data ?: false
        } else {
            false
        }
    }
    /**
     * Hands context, isAutoOpen and callback to the component as three params; whether callback
     * runs is up to the component, and this code never calls callback itself when the component is
     * absent or the call is skipped or fails.
     */
    fun login(context: Context, isAutoOpen: Boolean, callback: (Boolean) -> Unit) {
        if (hasComponent()) {
            val request = ActionRequest.Builder("HeytapAccount", "login")
                .params(context, isAutoOpen, callback).build()
            val clazz = ClassResolver.findClass(request.componentName)
            val result = ActionResult<Unit>()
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
                        // This return leaves login without invoking anything, so callback is never
                        // reached when no instance can be resolved.
                        return
                    }
                    try {
                        val value = if (request.params != null) {
                            StitchInvoker.invokeMethod(method, instance, request.params!!, null)
                        } else {
                            method.invoke(instance)
                        }
                        if (value is Unit) {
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
    }
}
