/*
 * Bridges to the optional "Questionnaire" component through the same reflective sequence: a
 * presence check, a request, interception, method lookup, receiver choice and invocation, with
 * outcomes recorded as numeric codes. isSupported exposes the cached presence flag so callers can
 * test it before calling. getCdpView is the only method that returns the component's value, a
 * possibly null View. initSDK, releaseSpace and updateSpace return nothing even though each one
 * records a Boolean result internally, so their outcome reaches callers only through logging.
 */
package com.oplus.filemanager.action

import android.app.Application
import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.inno.ostitch.OsStitchHelper
import interceptor.ActionInterceptor
import invoker.StitchInvoker
import kotlinx.coroutines.CoroutineScope
import logger.StitchLogger
import request.ActionRequest
import request.ActionResult
import resolver.ClassResolver
import resolver.InstanceResolver
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Modifier

object QuestionnaireAction {
    /**
     * Evaluated once on the first read, whether by isSupported or by any action, and cached from
     * then on.
     */
    private val mHasComponent: Boolean by lazy { OsStitchHelper.hasComponent("Questionnaire") }

    /**
     * Reads the same flag that gates every action here, so false means each other method returns
     * null or does nothing.
     */
    fun isSupported(): Boolean {
        return mHasComponent
    }

    /**
     * Both arguments may be null and are passed through unchanged as the two parameters. Returns
     * null when the component is absent, the method or instance is missing, the target throws, or
     * it returns a non-View object.
     */
    fun getCdpView(context: Context?, group: ViewGroup?): View? {
        if (!mHasComponent) {
            return null
        }
        val actionRequest = ActionRequest.ActionRequestBuilder("Questionnaire", "getCdpView").params(context, group).build()
        val cls = ClassResolver.findClass(actionRequest.component())
        val actionResult = ActionResult<View>()
        // An interceptor that claims the call alone decides the View; if it stores none, null is
        // returned.
        if (!ActionInterceptor.intercept(actionRequest, actionResult)) {
            val method = StitchInvoker.findMethod(cls, actionRequest.action())
            if (method == null) {
                StitchLogger.log("StitchManager", "actionMethod is null " + actionRequest.component() + ",action = " + actionRequest.action())
                actionResult.setCode(-100)
            } else {
                val isStatic = Modifier.isStatic(method.modifiers)
                // Non-static actions are invoked on the component's instance
                val instance = if (isStatic) null else InstanceResolver.getInstance(actionRequest.component(), cls!!)
                // -2 applies when the target is an instance method but no instance of the
                // component class can be resolved.
                if (!isStatic && instance == null) {
                    actionResult.setCode(-2)
                    StitchLogger.warn("StitchManager", "instance is null execptoin, return")
                } else {
                    try {
                        // Both arguments form the parameter list, even when they are null.
                        val obj = if (actionRequest.params() != null) {
                            StitchInvoker.invokeMethod(method, instance, actionRequest.params()!!, null)
                        } else {
                            method.invoke(instance)
                        }
                        // A null view is accepted as a valid result
                        if (obj is View?) {
                            actionResult.setResult(obj)
                            actionResult.setCode(0)
                        } else {
                            // Only a non-null object that is not a View reaches this branch, such
                            // as a String. The result then stays null and the code is -3.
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
        // No fallback is applied here: an unset result is returned as null, unlike the Boolean
        // queries in OapsAction.
        return actionResult.getResult()
    }

    /**
     * Passes the Application as the single argument. A Boolean return is recorded with code 0 but
     * is not handed back to the caller.
     */
    fun initSDK(context: Application) {
        if (!mHasComponent) {
            return
        }
        val actionRequest = ActionRequest.ActionRequestBuilder("Questionnaire", "initSDK").params(context).build()
        val cls = ClassResolver.findClass(actionRequest.component())
        val actionResult = ActionResult<Boolean>()
        // An interceptor that handles initSDK stops the call before any method lookup.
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
        try {
            val obj = if (actionRequest.params() != null) {
                StitchInvoker.invokeMethod(method, instance, actionRequest.params()!!, null)
            } else {
                method.invoke(instance)
            }
            // Any non-Boolean return, including null, is recorded as -3.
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

    /**
     * The view may be null and is forwarded as is. With the component absent, the call is a no-op.
     */
    fun releaseSpace(view: View?) {
        if (!mHasComponent) {
            return
        }
        val actionRequest = ActionRequest.ActionRequestBuilder("Questionnaire", "releaseSpace").params(view).build()
        val cls = ClassResolver.findClass(actionRequest.component())
        val actionResult = ActionResult<Boolean>()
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
        // The !! on cls above throws outside the try block if the class lookup gave null for an
        // instance method.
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

    /**
     * Forwards the coroutine scope first and the view second, so the target's parameter order must
     * match. The method returns as soon as the reflective call returns.
     */
    fun updateSpace(scope: CoroutineScope, view: View?) {
        if (!mHasComponent) {
            return
        }
        val actionRequest = ActionRequest.ActionRequestBuilder("Questionnaire", "updateSpace").params(scope, view).build()
        val cls = ClassResolver.findClass(actionRequest.component())
        val actionResult = ActionResult<Boolean>()
        // Interception ends the call here without any lookup, and nothing is reported back.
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
        // As in the other actions here, -101, -102 and -999 separate access failures, exceptions
        // from the target and all other exceptions; none of them is rethrown.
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
