/*
 * Forwards three CloudConfig operations (alias lookup, initialisation and updating a TextView by
 * alias) to a stitch component that is found at runtime and reached only through reflection. Each
 * public method first asks isComponentAvailable, then builds an ActionRequest naming the component
 * and the action, and lets ActionInterceptor claim it. If the interceptor does not claim it, the
 * method resolves the class, looks up the method, picks a static or resolved receiver and invokes
 * it. Outcomes are recorded in a per-call ActionResult as numeric codes; only resolveAlias hands a
 * value back, and the other two return nothing. The one piece of shared state is the lazily
 * computed availability flag.
 */
package com.oplus.filemanager.action

import android.widget.TextView
import com.inno.ostitch.OsStitchHelper
import interceptor.ActionInterceptor
import invoker.StitchInvoker
import logger.StitchLogger
import model.ActionRequest
import model.ActionResult
import resolver.ClassResolver
import resolver.InstanceResolver
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Modifier

object CloudConfigAction {
    /** 是否支持组件能力*/
    private val mHasComponent = lazy {
        // Evaluated once, on the first isComponentAvailable call; Kotlin's default lazy mode is
        // synchronized, so concurrent first calls still query OsStitchHelper a single time.
        OsStitchHelper.hasComponent("CloudConfig")
    }

    fun resolveAlias(originAlias: String?): String? {
        // With no component the answer is an empty string rather than null, so a caller cannot
        // tell absence apart from a component that returned an empty alias.
        if (!isComponentAvailable()) return ""
        // The action string getAlias is what gets handed to StitchInvoker.getMethod, not this
        // function's name; originAlias is passed as the single parameter, null included.
        val request = ActionRequest.ActionRequestBuilder("CloudConfig", "getAlias")
            .params(originAlias)
            .build()
        val cls = ClassResolver.resolve(request.getComponentName())
        val result = ActionResult<Any?>()
        // A true from intercept means the interceptor has taken over: reflection is skipped, and
        // the value returned at the end is whatever the interceptor left in result.
        if (!ActionInterceptor.instance.intercept(request, result)) {
            val method = StitchInvoker.getMethod(cls, request.getActionName())
            if (method == null) {
                StitchLogger.debug(
                    "StitchManager",
                    "actionMethod is null " + request.getComponentName()
                        .toString() + ",action = " + request.getActionName()
                )
                // -100 marks a missing method; nothing is invoked and control falls through to
                // return the untouched result.
                result.setCode(-100)
            } else {
                // Bitwise test of the modifier flags: a public static method has modifiers 0x9,
                // and 0x9 and Modifier.STATIC (0x8) gives 8, not 0, so it is called with a null
                // receiver; an instance method gets its receiver from InstanceResolver.
                val instance: Any? =
                    if (method.modifiers and Modifier.STATIC != 0) {
                        null
                    } else {
                        // cls is asserted non-null here; if the resolver yields no instance, code
                        // -2 is recorded and the function returns early without invoking anything.
                        InstanceResolver.getInstance(
                            request.getComponentName(),
                            cls!!
                        )
                            ?: run {
                                result.setCode(-2)
                                StitchLogger.warn(
                                    "StitchManager",
                                    "instance is null execptoin, return"
                                )
                                return result.getResult() as String?
                            }
                    }
                try {
                    // Parameters set on the builder go through StitchInvoker.invokeMethod, whose
                    // fourth argument is null; only a request reporting no params falls back to a
                    // plain no-argument Method.invoke.
                    val value = if (request.getParams() != null) {
                        val params = request.getParams()!!
                        StitchInvoker.invokeMethod(method, instance, params, null)
                    } else {
                        method.invoke(instance)
                    }
                    // String? also matches null, so a getAlias that returns null yields code 0
                    // with a null result; any non-string value yields -3 and leaves result unset.
                    if (value is String?) {
                        result.setResult(value)
                        result.setCode(0)
                    } else {
                        result.setCode(-3)
                    }
                } catch (e: IllegalAccessException) {
                    // -101: the method could not be accessed reflectively from here.
                    result.setCode(-101)
                    StitchLogger.error("StitchManager", "execute", e)
                } catch (e: InvocationTargetException) {
                    // -102: InvocationTargetException wraps an exception thrown by the component
                    // method itself.
                    result.setCode(-102)
                    StitchLogger.error("StitchManager", "execute", e)
                } catch (e: java.lang.Exception) {
                    // Catch-all for anything else, including failures inside StitchInvoker; it
                    // comes last so that the two narrower codes above still win.
                    result.setCode(-999)
                    StitchLogger.error("StitchManager", "execute", e)
                }
            }
        }
        // Shared exit for the intercepted, missing-method and invoked paths; the cast expects
        // result to hold a String or null.
        return result.getResult() as String?
    }

    fun initCloudConfig() {
        // Silently does nothing without the component; the caller gets no signal either way.
        if (!isComponentAvailable()) return
        val request = ActionRequest.ActionRequestBuilder("CloudConfig", "initCloudConfig")
            .build()
        val cls = ClassResolver.resolve(request.getComponentName())
        val result = ActionResult<Any?>()
        if (!ActionInterceptor.instance.intercept(request, result)) {
            val method = StitchInvoker.getMethod(cls, request.getActionName())
            if (method == null) {
                StitchLogger.debug(
                    "StitchManager",
                    "actionMethod is null " + request.getComponentName()
                        .toString() + ",action = " + request.getActionName()
                )
                result.setCode(-100)
            } else {
                val instance: Any? =
                    if (method.modifiers and Modifier.STATIC != 0) {
                        null
                    } else {
                        InstanceResolver.getInstance(
                            request.getComponentName(),
                            cls!!
                        )
                            ?: run {
                                result.setCode(-2)
                                StitchLogger.warn(
                                    "StitchManager",
                                    "instance is null execptoin, return"
                                )
                                // A bare return: in this Unit function the early exit simply
                                // abandons the call after recording -2.
                                return
                            }
                    }
                try {
                    val value = if (request.getParams() != null) {
                        val params = request.getParams()!!
                        StitchInvoker.invokeMethod(method, instance, params, null)
                    } else {
                        method.invoke(instance)
                    }
                    // Only a value of type Void counts as success (code 0); any other value is
                    // recorded as -3.
                    if (value is Void) {
                        result.setResult(value)
                        result.setCode(0)
                    } else {
                        result.setCode(-3)
                    }
                } catch (e: IllegalAccessException) {
                    result.setCode(-101)
                    StitchLogger.error("StitchManager", "execute", e)
                } catch (e: InvocationTargetException) {
                    result.setCode(-102)
                    StitchLogger.error("StitchManager", "execute", e)
                } catch (e: java.lang.Exception) {
                    result.setCode(-999)
                    StitchLogger.error("StitchManager", "execute", e)
                }
            }
        }
    }

    fun updateViewByAlias(textview: TextView?, originAlias: String?, imagePath: String? = null) {
        if (!isComponentAvailable()) return
        // imagePath defaults to null and is forwarded like the other two arguments, positionally,
        // in the order textview, originAlias, imagePath.
        val request = ActionRequest.ActionRequestBuilder("CloudConfig", "updateViewByAlias")
            .params(textview, originAlias, imagePath)
            .build()
        val cls = ClassResolver.resolve(request.getComponentName())
        val result = ActionResult<Any?>()
        if (!ActionInterceptor.instance.intercept(request, result)) {
            val method = StitchInvoker.getMethod(cls, request.getActionName())
            if (method == null) {
                StitchLogger.debug(
                    "StitchManager",
                    "actionMethod is null " + request.getComponentName()
                        .toString() + ",action = " + request.getActionName()
                )
                result.setCode(-100)
            } else {
                val instance: Any? =
                    if (method.modifiers and Modifier.STATIC != 0) {
                        null
                    } else {
                        InstanceResolver.getInstance(
                            request.getComponentName(),
                            cls!!
                        )
                            ?: run {
                                result.setCode(-2)
                                StitchLogger.warn(
                                    "StitchManager",
                                    "instance is null execptoin, return"
                                )
                                // Early exit after -2; the TextView is left untouched by this
                                // function.
                                return
                            }
                    }
                try {
                    val value = if (request.getParams() != null) {
                        val params = request.getParams()!!
                        StitchInvoker.invokeMethod(method, instance, params, null)
                    } else {
                        method.invoke(instance)
                    }
                    // Success is a String or null return, the same test resolveAlias uses,
                    // although nothing is returned to this function's caller.
                    if (value is String?) {
                        result.setResult(value)
                        result.setCode(0)
                    } else {
                        result.setCode(-3)
                    }
                } catch (e: IllegalAccessException) {
                    result.setCode(-101)
                    StitchLogger.error("StitchManager", "execute", e)
                } catch (e: InvocationTargetException) {
                    result.setCode(-102)
                    StitchLogger.error("StitchManager", "execute", e)
                } catch (e: java.lang.Exception) {
                    result.setCode(-999)
                    StitchLogger.error("StitchManager", "execute", e)
                }
            }
        }
    }

    /**
     * Reads the lazy flag, which triggers the OsStitchHelper lookup on first use; each public
     * method here checks it before building a request.
     */
    fun isComponentAvailable() = mHasComponent.value
}
