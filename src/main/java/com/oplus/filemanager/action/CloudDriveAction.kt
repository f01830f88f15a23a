/*
 * Bridges the file manager to a CloudDrive stitch component that may be absent, using one
 * reflective pattern for five actions: fetching a cloud package name, starting an activity, two
 * capability checks and uploading files. Each public method checks isComponentAvailable, builds an
 * ActionRequest with the component name, the action name and any arguments, and gives
 * ActionInterceptor first claim on it. If the request is not intercepted, ClassResolver finds the
 * class and StitchInvoker finds the method. A receiver is then chosen (null for static methods,
 * otherwise InstanceResolver's) and the method is invoked, with every outcome coded in a per-call
 * ActionResult. The value-returning methods never return null: absence yields "" or false, and a
 * null result is replaced by the same defaults.
 */
package com.oplus.filemanager.action

import android.content.Context
import android.net.Uri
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

object CloudDriveAction {
    /** 是否支持组件能力*/
    private val hasComponent = lazy {
        // Computed once and cached for the life of this object, so the availability answer does
        // not change after the first query.
        OsStitchHelper.hasComponent("CloudDrive")
    }

    fun resolveCloudPackageName(context: Context): String {
        // Returning "" keeps the non-null String signature when the component is missing.
        if (!isComponentAvailable()) return ""
        // The action is getCloudPackageName while this function is resolveCloudPackageName; the
        // string is what StitchInvoker.getMethod receives.
        val request = ActionRequest.ActionRequestBuilder("CloudDrive", "getCloudPackageName")
            .params(context)
            .build()
        val cls = ClassResolver.resolve(request.getComponentName())
        val result = ActionResult<Any?>()
        // An intercepting ActionInterceptor replaces the whole reflective call, and the package
        // name then comes from whatever it put in result.
        if (!ActionInterceptor.instance.intercept(request, result)) {
            val method = StitchInvoker.getMethod(cls, request.getActionName())
            if (method == null) {
                StitchLogger.debug(
                    "StitchManager",
                    "actionMethod is null " + request.getComponentName()
                        .toString() + ",action = " + request.getActionName()
                )
                // -100: no method was found for the action, so nothing is invoked and the final
                // elvis supplies the return value.
                result.setCode(-100)
            } else {
                // Receiver chosen by modifier bits: for a method whose modifiers are 0x1 (public
                // only), 0x1 and 0x8 is 0, so an instance is fetched from InstanceResolver.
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
                                // Early exit after -2 without invoking; the elvis keeps the return
                                // non-null whatever the untouched result holds.
                                return result.getResult() as String? ?: ""
                            }
                    }
                try {
                    // A request with params goes through StitchInvoker.invokeMethod with the
                    // method, receiver, params and a null fourth argument; one without params uses
                    // a plain no-argument invoke.
                    val value = if (request.getParams() != null) {
                        val params = request.getParams()!!
                        StitchInvoker.invokeMethod(method, instance, params, null)
                    } else {
                        method.invoke(instance)
                    }
                    // Unlike CloudConfigAction's String? test, this requires a non-null String: a
                    // component returning null records -3, and the function then falls back to ""
                    // if result holds nothing.
                    if (value is String) {
                        result.setResult(value)
                        result.setCode(0)
                    } else {
                        result.setCode(-3)
                    }
                } catch (e: IllegalAccessException) {
                    // -101 and -102 separate a method that could not be accessed from one that ran
                    // and threw; InvocationTargetException wraps the component's own exception.
                    result.setCode(-101)
                    StitchLogger.error("StitchManager", "execute", e)
                } catch (e: InvocationTargetException) {
                    result.setCode(-102)
                    StitchLogger.error("StitchManager", "execute", e)
                } catch (e: java.lang.Exception) {
                    // Any other exception becomes -999; placing it last keeps the narrower catches
                    // reachable.
                    result.setCode(-999)
                    StitchLogger.error("StitchManager", "execute", e)
                }
            }
        }
        // Whatever path was taken, a null result is replaced by "", so the caller never sees null.
        return result.getResult() as String? ?: ""
    }

    fun startDalneTiaActivity(context: Context) {
        // Does nothing when the component is absent, and there is no return value to tell the
        // caller whether an activity was started.
        if (!isComponentAvailable()) return
        val request = ActionRequest.ActionRequestBuilder("CloudDrive", "startDalneTiaActivity")
            .params(context)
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
                                // Returning here abandons the launch after recording -2; nothing
                                // reaches the caller.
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
                    // Success requires the invoked method to hand back a Unit instance; any other
                    // value, null included, is recorded as -3.
                    if (value is Unit) {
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

    fun supportsDalneTia(): Boolean {
        // false doubles as the answer for a missing component, so false means either not supported
        // or unable to ask.
        if (!isComponentAvailable()) return false
        // The action string is supportDalneTia, without the trailing s of this function's name;
        // the string is the lookup key, not the Kotlin name.
        val request = ActionRequest.ActionRequestBuilder("CloudDrive", "supportDalneTia")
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
                                // On the -2 path the elvis turns an empty result into false, so a
                                // missing instance reads as not supported.
                                return result.getResult() as Boolean? ?: false
                            }
                    }
                try {
                    val value = if (request.getParams() != null) {
                        val params = request.getParams()!!
                        StitchInvoker.invokeMethod(method, instance, params, null)
                    } else {
                        method.invoke(instance)
                    }
                    // Reflection boxes primitive returns, and a boxed Boolean matches here; for
                    // example, a component returning true gives code 0 and result true.
                    if (value is Boolean) {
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
        // Cast, then elvis: a stored Boolean is returned as is, and a null result becomes false.
        return result.getResult() as Boolean? ?: false
    }

    /**
     * Same contract as supportsDalneTia, for the supportDalneTiaAndIsPepProject action: false
     * whenever the component is absent or the call fails.
     */
    fun supportsDalneTiaAndPepProject(): Boolean {
        if (!isComponentAvailable()) return false
        // Like supportsDalneTia this request carries no parameters; only the action name differs.
        val request = ActionRequest.ActionRequestBuilder("CloudDrive", "supportDalneTiaAndIsPepProject")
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
                                return result.getResult() as Boolean? ?: false
                            }
                    }
                try {
                    val value = if (request.getParams() != null) {
                        val params = request.getParams()!!
                        StitchInvoker.invokeMethod(method, instance, params, null)
                    } else {
                        method.invoke(instance)
                    }
                    // Same Boolean test as supportsDalneTia: a non-Boolean return leaves result
                    // unset, so the final elvis yields false.
                    if (value is Boolean) {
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
        return result.getResult() as Boolean? ?: false
    }

    fun uploadFiles(context: Context, paths: ArrayList<Uri?>) {
        if (!isComponentAvailable()) return
        // paths may contain null Uri entries; this method passes the list on with context and does
        // not filter or check it.
        val request = ActionRequest.ActionRequestBuilder("CloudDrive", "uploadFiles")
            .params(context, paths)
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
                                // A missing instance ends the upload attempt before invocation,
                                // with -2 recorded.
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
                    // Unit is the success test, as in startDalneTiaActivity, and the upload's
                    // outcome is not reported back because the function returns nothing.
                    if (value is Unit) {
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
     * Each public method calls this first; the OsStitchHelper query behind it runs only on the
     * first call.
     */
    fun isComponentAvailable() = hasComponent.value
}
