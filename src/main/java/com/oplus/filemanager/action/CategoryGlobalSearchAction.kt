/*
 * Exposes the separate GlobalSearch component to the rest of the app. It can fetch the component's
 * fragment view model, ask whether a fragment belongs to the component, and launch a search. Each
 * method runs the same reflective OsStitch pipeline: interceptor, method lookup, receiver
 * resolution, invocation, type check of the returned value, and an outcome code in an
 * ActionResult. The two query methods wrap that pipeline in a labelled run block, so early exits
 * still fall through to reading the result. They return null or false when the component is
 * absent.
 */
package com.oplus.filemanager.action

import android.app.Activity
import androidx.lifecycle.ViewModel
import com.inno.ostitch.OsStitchHelper
import interceptor.ActionInterceptor
import invoker.StitchInvoker
import logging.StitchLogger
import model.ActionRequest
import model.ActionResult
import resolver.ClassResolver
import resolver.InstanceResolver
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Modifier

object CategoryGlobalSearchAction {

    /**
     * Cached after the first check. While it is false, the query methods return their defaults and
     * startGlobalSearch does nothing.
     */
    val mHasComponent: Boolean by lazy { OsStitchHelper.hasComponent("GlobalSearch") }

    fun getGlobalSearchFragmentViewModel(fragment: Any?, clearSelectData: Boolean): ViewModel? {
        // Stays null when the component is missing; otherwise it takes whatever the ActionResult
        // holds after the dispatch.
        var viewModel: ViewModel? = null
        if (mHasComponent) {
            // fragment is typed Any?, so any object, including null, is accepted and passed
            // through unchecked together with clearSelectData, in that order.
            val action = ActionRequest.Builder("GlobalSearch", "getGlobalSearchFragmentViewModel").param(fragment, clearSelectData).build()
            // Resolve the component's action method and invoke it reflectively
            val clazz = ClassResolver.resolve(action.getComponentName())
            val result = ActionResult<ViewModel?>()
            // The labelled block lets return@execute leave only the dispatch. A plain return would
            // have to supply a return value here and would skip the result read below.
            run execute@{
                if (!ActionInterceptor.instance.intercept(action, result)) {
                    val method = StitchInvoker.findMethod(clazz, action.getActionName())
                    if (method == null) {
                        StitchLogger.debug("StitchManager", "actionMethod is null " + action.getComponentName() + ",action = " + action.getActionName())
                        result.setCode(-100)
                    } else {
                        val instance: Any?
                        if (!Modifier.isStatic(method.modifiers)) {
                            instance = InstanceResolver.resolve(action.getComponentName(), clazz!!)
                            // A non-static target with no resolvable instance sets -2 and skips
                            // invocation.
                            if (instance == null) {
                                result.setCode(-2)
                                StitchLogger.warn("StitchManager", "instance is null execptoin, return")
                                // Exits the run block only; execution continues at the getResult
                                // call.
                                return@execute
                            }
                        } else {
                            instance = null
                        }
                        try {
                            val value = if (action.getParams() != null) {
                                StitchInvoker.invoke(method, instance, action.getParams()!!, null)
                            } else {
                                method.invoke(instance)
                            }
                            // The nullable check accepts null as success. A target that returns
                            // null sets code 0 with a null result, while a non-ViewModel value
                            // sets -3.
                            if (value is ViewModel?) {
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
                        } catch (e: Exception) {
                            result.setCode(-999)
                            StitchLogger.error("StitchManager", "execute", e)
                        }
                    }
                }
            }
            viewModel = result.getResult()
        }
        return viewModel
    }

    fun isGlobalSearchFragment(fragment: Any?): Boolean {
        // Defaults to false, so when the component is missing the method answers that the fragment
        // is not a global search fragment.
        var isFragment = false
        if (mHasComponent) {
            val action = ActionRequest.Builder("GlobalSearch", "isGlobalSearchFragment").param(fragment).build()
            // Resolve the component's action method and invoke it reflectively
            val clazz = ClassResolver.resolve(action.getComponentName())
            val result = ActionResult<Boolean>()
            run execute@{
                if (!ActionInterceptor.instance.intercept(action, result)) {
                    val method = StitchInvoker.findMethod(clazz, action.getActionName())
                    if (method == null) {
                        StitchLogger.debug("StitchManager", "actionMethod is null " + action.getComponentName() + ",action = " + action.getActionName())
                        result.setCode(-100)
                    } else {
                        val instance: Any?
                        if (!Modifier.isStatic(method.modifiers)) {
                            instance = InstanceResolver.resolve(action.getComponentName(), clazz!!)
                            if (instance == null) {
                                result.setCode(-2)
                                StitchLogger.warn("StitchManager", "instance is null execptoin, return")
                                return@execute
                            }
                        } else {
                            instance = null
                        }
                        try {
                            val value = if (action.getParams() != null) {
                                StitchInvoker.invoke(method, instance, action.getParams()!!, null)
                            } else {
                                method.invoke(instance)
                            }
                            // Unlike the view-model check, null fails here. A null return sets -3,
                            // and setResult is not called.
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
                        } catch (e: Exception) {
                            result.setCode(-999)
                            StitchLogger.error("StitchManager", "execute", e)
                        }
                    }
                }
            }
            // Any null result becomes false through the elvis default.
            isFragment = result.getResult() ?: false
        }
        return isFragment
    }

    /**
     * The defaults Int.MIN_VALUE and null are not filtered; they are forwarded to the component
     * unchanged as the type, text and path arguments.
     */
    fun startGlobalSearch(activity: Activity?, type: Int = Int.MIN_VALUE, text: String? = null, path: String? = null) {
        if (mHasComponent) {
            // activity may be null and is passed through as-is along with the other three
            // arguments.
            val action = ActionRequest.Builder("GlobalSearch", "startGlobalSearch").param(activity, type, text, path).build()
            // Resolve the component's action method and invoke it reflectively
            val clazz = ClassResolver.resolve(action.getComponentName())
            val result = ActionResult<Void>()
            if (!ActionInterceptor.instance.intercept(action, result)) {
                val method = StitchInvoker.findMethod(clazz, action.getActionName())
                if (method == null) {
                    StitchLogger.debug("StitchManager", "actionMethod is null " + action.getComponentName() + ",action = " + action.getActionName())
                    result.setCode(-100)
                } else {
                    val instance: Any?
                    if (!Modifier.isStatic(method.modifiers)) {
                        instance = InstanceResolver.resolve(action.getComponentName(), clazz!!)
                        if (instance == null) {
                            result.setCode(-2)
                            StitchLogger.warn("StitchManager", "instance is null execptoin, return")
                            // Unlike the query methods, this is a plain return, which ends
                            // startGlobalSearch immediately because there is no value to produce.
                            return
                        }
                    } else {
                        instance = null
                    }
                    // Exceptions map to -101 (reflection access denied), -102 (the target threw)
                    // and -999 (anything else), and each is logged with its stack trace.
                    try {
                        // All four parameters are bound by StitchInvoker; the no-argument branch
                        // would call the target without them.
                        val value = if (action.getParams() != null) {
                            StitchInvoker.invoke(method, instance, action.getParams()!!, null)
                        } else {
                            method.invoke(instance)
                        }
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
                    } catch (e: Exception) {
                        result.setCode(-999)
                        StitchLogger.error("StitchManager", "execute", e)
                    }
                }
            }
        }
    }
}
