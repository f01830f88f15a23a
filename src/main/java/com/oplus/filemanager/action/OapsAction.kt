/*
 * Exposes six entry points that call into the optional "Oaps" component by reflection, so each one
 * falls back to false or to doing nothing when that component is absent. Each method first checks
 * the cached presence flag and then builds an ActionRequest that names the component, the action
 * and any arguments. It resolves the component class and lets ActionInterceptor claim the call.
 * Otherwise it finds the target method, picks a static or instance receiver, invokes it and
 * records the outcome as a numeric code in a fresh ActionResult. The three Boolean queries read
 * that result back and default to false, while the three Unit methods return nothing.
 */
package com.oplus.filemanager.action

import android.app.Activity
import android.content.Context
import com.velvatra.common.utils.Callback
import com.inno.ostitch.OsStitchHelper
import interceptor.ActionInterceptor
import invoker.StitchInvoker
import logger.StitchLogger
import request.ActionRequest
import request.ActionResult
import resolver.ClassResolver
import resolver.InstanceResolver
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Modifier

object OapsAction {
    /**
     * Evaluated only on first access and reused for every later call. Kotlin's default lazy
     * synchronizes that first evaluation, so concurrent first callers see one value, and a
     * component that appears later is not picked up.
     */
    private val mHasComponent: Boolean by lazy { OsStitchHelper.hasComponent("Oaps") }

    /**
     * Returns true only when the checkAppStoreEnabledWithDialog action ran and returned Boolean
     * true, or when an interceptor stored true. Every other path ends in false.
     */
    fun checkAppStoreEnabled(context: Context): Boolean {
        // An absent component short-circuits before any class lookup or reflection.
        if (!mHasComponent) {
            return false
        }
        // The context is the single argument passed through to the target method.
        val actionRequest = ActionRequest.ActionRequestBuilder("Oaps", "checkAppStoreEnabledWithDialog").params(context).build()
        // Resolved before interception, although it is only used by the method lookup and instance
        // resolution after the interceptor declines.
        val cls = ClassResolver.findClass(actionRequest.component())
        val actionResult = ActionResult<Boolean>()
        // When intercept returns true, the call is treated as handled and the method returns
        // whatever the interceptor left in actionResult, or false if it stored nothing.
        if (!ActionInterceptor.intercept(actionRequest, actionResult)) {
            val method = StitchInvoker.findMethod(cls, actionRequest.action())
            if (method == null) {
                StitchLogger.log("StitchManager", "actionMethod is null " + actionRequest.component() + ",action = " + actionRequest.action())
                // -100 marks an action name with no matching method; the result stays unset, so
                // the caller gets false.
                actionResult.setCode(-100)
            } else {
                // Static targets are invoked with a null receiver; instance targets need the
                // component's instance from InstanceResolver.
                val isStatic = Modifier.isStatic(method.modifiers)
                // Non-static actions are invoked on the component's instance
                val instance = if (isStatic) null else InstanceResolver.getInstance(actionRequest.component(), cls!!)
                // The !! on cls runs outside the try block, so a null class with a non-static
                // method surfaces as an exception to the caller rather than as a code. -2 records
                // that no instance could be resolved.
                if (!isStatic && instance == null) {
                    actionResult.setCode(-2)
                    StitchLogger.warn("StitchManager", "instance is null execptoin, return")
                } else {
                    try {
                        // With a parameter list, the call goes through StitchInvoker together with
                        // the arguments built above; a request without a list invokes the method
                        // with no arguments.
                        val obj = if (actionRequest.params() != null) {
                            StitchInvoker.invokeMethod(method, instance, actionRequest.params()!!, null)
                        } else {
                            method.invoke(instance)
                        }
                        // Only a Boolean return counts as success (code 0, result stored); any
                        // other type, such as a String, yields -3, and the query then falls back
                        // to false.
                        if (obj is Boolean) {
                            actionResult.setResult(obj)
                            actionResult.setCode(0)
                        } else {
                            actionResult.setCode(-3)
                        }
                    } catch (e: IllegalAccessException) {
                        // -101: reflection refused access to the target method.
                        actionResult.setCode(-101)
                        StitchLogger.error("StitchManager", "execute", e)
                    } catch (e2: InvocationTargetException) {
                        // -102: the target method itself threw, and the wrapped exception is
                        // logged.
                        actionResult.setCode(-102)
                        StitchLogger.error("StitchManager", "execute", e2)
                    } catch (e3: Exception) {
                        // -999 covers any other exception, such as an argument mismatch from
                        // invoke. This handler must stay after the two specific ones so they keep
                        // their own codes.
                        actionResult.setCode(-999)
                        StitchLogger.error("StitchManager", "execute", e3)
                    }
                }
            }
        }
        // Example: when the method is missing, the code is -100 and getResult() is null, so false
        // is returned.
        return actionResult.getResult() ?: false
    }

    /**
     * Forwards the activity and callback, in that order, to the initOapsData action. Nothing is
     * returned, so failures are visible only through StitchLogger output, and with the component
     * absent the callback is never handed on.
     */
    fun initOapsData(activity: Activity, callback: Callback) {
        if (!mHasComponent) {
            return
        }
        val actionRequest = ActionRequest.ActionRequestBuilder("Oaps", "initOapsData").params(activity, callback).build()
        val cls = ClassResolver.findClass(actionRequest.component())
        val actionResult = ActionResult<Void>()
        // Interception ends the call outright here, since there is no value to read back.
        if (ActionInterceptor.intercept(actionRequest, actionResult)) {
            return
        }
        val method = StitchInvoker.findMethod(cls, actionRequest.action())
        // Unlike the Boolean queries, each failure in this method returns at once instead of
        // falling through to a shared exit.
        if (method == null) {
            StitchLogger.log("StitchManager", "actionMethod is null " + actionRequest.component() + ",action = " + actionRequest.action())
            actionResult.setCode(-100)
            return
        }
        // Same receiver rule as the queries: null for static targets, the resolved component
        // instance otherwise.
        val isStatic = Modifier.isStatic(method.modifiers)
        // Non-static actions are invoked on the component's instance
        val instance = if (isStatic) null else InstanceResolver.getInstance(actionRequest.component(), cls!!)
        if (!isStatic && instance == null) {
            actionResult.setCode(-2)
            StitchLogger.warn("StitchManager", "instance is null execptoin, return")
            return
        }
        // Exceptions thrown by the target are logged and swallowed rather than passed on to the
        // caller.
        try {
            val obj = if (actionRequest.params() != null) {
                StitchInvoker.invokeMethod(method, instance, actionRequest.params()!!, null)
            } else {
                method.invoke(instance)
            }
            if (obj is Void) {
                actionResult.setResult(obj)
                actionResult.setCode(0)
            } else {
                actionResult.setCode(-3)
            }
        } catch (e: IllegalAccessException) {
            actionResult.setCode(-101)
            StitchLogger.error("StitchManager", "execute", e)
        } catch (e2: InvocationTargetException) {
            actionResult.setCode(-102)
            StitchLogger.error("StitchManager", "execute", e2)
        } catch (e3: Exception) {
            actionResult.setCode(-999)
            StitchLogger.error("StitchManager", "execute", e3)
        }
    }

    /**
     * Same pipeline as checkAppStoreEnabled, but the request never calls params, so the action is
     * looked up and invoked without arguments. A missing component, missing method or thrown
     * exception all yield false.
     */
    fun isShowApkEntrance(): Boolean {
        if (!mHasComponent) {
            return false
        }
        val actionRequest = ActionRequest.ActionRequestBuilder("Oaps", "isShowApkEntrance").build()
        val cls = ClassResolver.findClass(actionRequest.component())
        val actionResult = ActionResult<Boolean>()
        // Nested form: every outcome, including interception, falls through to the single return
        // at the end.
        if (!ActionInterceptor.intercept(actionRequest, actionResult)) {
            val method = StitchInvoker.findMethod(cls, actionRequest.action())
            if (method == null) {
                StitchLogger.log("StitchManager", "actionMethod is null " + actionRequest.component() + ",action = " + actionRequest.action())
                actionResult.setCode(-100)
            } else {
                val isStatic = Modifier.isStatic(method.modifiers)
                // Non-static actions are invoked on the component's instance
                val instance = if (isStatic) null else InstanceResolver.getInstance(actionRequest.component(), cls!!)
                if (!isStatic && instance == null) {
                    actionResult.setCode(-2)
                    StitchLogger.warn("StitchManager", "instance is null execptoin, return")
                } else {
                    try {
                        val obj = if (actionRequest.params() != null) {
                            StitchInvoker.invokeMethod(method, instance, actionRequest.params()!!, null)
                        } else {
                            method.invoke(instance)
                        }
                        if (obj is Boolean) {
                            actionResult.setResult(obj)
                            actionResult.setCode(0)
                        } else {
                            actionResult.setCode(-3)
                        }
                    } catch (e: IllegalAccessException) {
                        actionResult.setCode(-101)
                        StitchLogger.error("StitchManager", "execute", e)
                    } catch (e2: InvocationTargetException) {
                        actionResult.setCode(-102)
                        StitchLogger.error("StitchManager", "execute", e2)
                    } catch (e3: Exception) {
                        actionResult.setCode(-999)
                        StitchLogger.error("StitchManager", "execute", e3)
                    }
                }
            }
        }
        return actionResult.getResult() ?: false
    }

    /**
     * Argument-free query for the isShowHomeEntrance action. A non-Boolean return, such as null,
     * gives code -3 and therefore false.
     */
    fun isShowHomeEntrance(): Boolean {
        if (!mHasComponent) {
            return false
        }
        val actionRequest = ActionRequest.ActionRequestBuilder("Oaps", "isShowHomeEntrance").build()
        val cls = ClassResolver.findClass(actionRequest.component())
        val actionResult = ActionResult<Boolean>()
        if (!ActionInterceptor.intercept(actionRequest, actionResult)) {
            val method = StitchInvoker.findMethod(cls, actionRequest.action())
            if (method == null) {
                StitchLogger.log("StitchManager", "actionMethod is null " + actionRequest.component() + ",action = " + actionRequest.action())
                actionResult.setCode(-100)
            } else {
                val isStatic = Modifier.isStatic(method.modifiers)
                // Non-static actions are invoked on the component's instance
                val instance = if (isStatic) null else InstanceResolver.getInstance(actionRequest.component(), cls!!)
                if (!isStatic && instance == null) {
                    actionResult.setCode(-2)
                    StitchLogger.warn("StitchManager", "instance is null execptoin, return")
                } else {
                    try {
                        val obj = if (actionRequest.params() != null) {
                            StitchInvoker.invokeMethod(method, instance, actionRequest.params()!!, null)
                        } else {
                            method.invoke(instance)
                        }
                        if (obj is Boolean) {
                            actionResult.setResult(obj)
                            actionResult.setCode(0)
                        } else {
                            actionResult.setCode(-3)
                        }
                    } catch (e: IllegalAccessException) {
                        actionResult.setCode(-101)
                        StitchLogger.error("StitchManager", "execute", e)
                    } catch (e2: InvocationTargetException) {
                        actionResult.setCode(-102)
                        StitchLogger.error("StitchManager", "execute", e2)
                    } catch (e3: Exception) {
                        actionResult.setCode(-999)
                        StitchLogger.error("StitchManager", "execute", e3)
                    }
                }
            }
        }
        return actionResult.getResult() ?: false
    }

    /**
     * Passes the context and the flag, in that order, as two arguments, with the Boolean boxed
     * into the parameter list. It returns nothing and logs failures instead of throwing them.
     */
    fun openAppStoreDetail(context: Context, flag: Boolean) {
        if (!mHasComponent) {
            return
        }
        val actionRequest = ActionRequest.ActionRequestBuilder("Oaps", "openAppStoreDetail").params(context, flag).build()
        val cls = ClassResolver.findClass(actionRequest.component())
        val actionResult = ActionResult<Void>()
        if (ActionInterceptor.intercept(actionRequest, actionResult)) {
            return
        }
        val method = StitchInvoker.findMethod(cls, actionRequest.action())
        if (method == null) {
            StitchLogger.log("StitchManager", "actionMethod is null " + actionRequest.component() + ",action = " + actionRequest.action())
            actionResult.setCode(-100)
            return
        }
        // An instance method with no resolvable instance stops here with code -2 and a warning.
        val isStatic = Modifier.isStatic(method.modifiers)
        // Non-static actions are invoked on the component's instance
        val instance = if (isStatic) null else InstanceResolver.getInstance(actionRequest.component(), cls!!)
        if (!isStatic && instance == null) {
            actionResult.setCode(-2)
            StitchLogger.warn("StitchManager", "instance is null execptoin, return")
            return
        }
        try {
            val obj = if (actionRequest.params() != null) {
                StitchInvoker.invokeMethod(method, instance, actionRequest.params()!!, null)
            } else {
                method.invoke(instance)
            }
            if (obj is Void) {
                actionResult.setResult(obj)
                actionResult.setCode(0)
            } else {
                actionResult.setCode(-3)
            }
        } catch (e: IllegalAccessException) {
            actionResult.setCode(-101)
            StitchLogger.error("StitchManager", "execute", e)
        } catch (e2: InvocationTargetException) {
            actionResult.setCode(-102)
            StitchLogger.error("StitchManager", "execute", e2)
        } catch (e3: Exception) {
            actionResult.setCode(-999)
            StitchLogger.error("StitchManager", "execute", e3)
        }
    }

    /**
     * Hands the activity to the startOaps action as its only argument. It does nothing when the
     * component is absent or when an interceptor claims the request.
     */
    fun startOaps(activity: Activity) {
        if (!mHasComponent) {
            return
        }
        val actionRequest = ActionRequest.ActionRequestBuilder("Oaps", "startOaps").params(activity).build()
        val cls = ClassResolver.findClass(actionRequest.component())
        val actionResult = ActionResult<Void>()
        if (ActionInterceptor.intercept(actionRequest, actionResult)) {
            return
        }
        val method = StitchInvoker.findMethod(cls, actionRequest.action())
        if (method == null) {
            StitchLogger.log("StitchManager", "actionMethod is null " + actionRequest.component() + ",action = " + actionRequest.action())
            actionResult.setCode(-100)
            return
        }
        val isStatic = Modifier.isStatic(method.modifiers)
        // Non-static actions are invoked on the component's instance
        val instance = if (isStatic) null else InstanceResolver.getInstance(actionRequest.component(), cls!!)
        if (!isStatic && instance == null) {
            actionResult.setCode(-2)
            StitchLogger.warn("StitchManager", "instance is null execptoin, return")
            return
        }
        // The three catch blocks map access failures, target exceptions and all other exceptions
        // to -101, -102 and -999 respectively.
        try {
            val obj = if (actionRequest.params() != null) {
                StitchInvoker.invokeMethod(method, instance, actionRequest.params()!!, null)
            } else {
                method.invoke(instance)
            }
            if (obj is Void) {
                actionResult.setResult(obj)
                actionResult.setCode(0)
            } else {
                actionResult.setCode(-3)
            }
        } catch (e: IllegalAccessException) {
            actionResult.setCode(-101)
            StitchLogger.error("StitchManager", "execute", e)
        } catch (e2: InvocationTargetException) {
            actionResult.setCode(-102)
            StitchLogger.error("StitchManager", "execute", e2)
        } catch (e3: Exception) {
            actionResult.setCode(-999)
            StitchLogger.error("StitchManager", "execute", e3)
        }
    }
}
