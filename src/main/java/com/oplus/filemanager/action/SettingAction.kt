/*
 * Forwards three settings-related UI calls to the "Setting" component through reflection: closing
 * a flexible activity, colouring a toolbar and app bar, and opening the settings screen. Each
 * method returns at once when the component is absent. Otherwise it builds an ActionRequest naming
 * the component, the action and the call's arguments, and resolves the component class. If
 * ActionInterceptor does not claim the request, it finds the named method and invokes it. The
 * outcome is written as an integer code into a local ActionResult typed for SettingResult, where 0
 * means the call returned a SettingResult.
 */
package com.oplus.filemanager.action

import android.app.Activity
import android.content.res.Configuration
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.garberex.appcompat.toolbar.COUIToolbar
import com.inno.ostitch.OsStitchHelper
import a6.StitchInvoker
import b6.ActionRequest
import b6.ActionResult
import f3.SettingResult
import i6.StitchLogger
import u5.ClassResolver
import u5.InstanceResolver
import z5.ActionInterceptor
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Modifier

object SettingAction {

    /**
     * OsStitchHelper.hasComponent runs once, on first access, under lazy's default synchronized
     * initialization. The answer is then cached for the life of the process, so a component that
     * appears or disappears later is not noticed.
     */
    private val hasComponent by lazy { OsStitchHelper.hasComponent("Setting") }

    /**
     * Hands the decor view and the activity, in that order, to the component's
     * setActionCloseFlexibleActivity action. Arguments are passed on in the order given to param,
     * so that order must match the target method's parameters.
     */
    fun closeFlexibleActivity(decorView: View, activity: Activity) {
        if (!isSettingAvailable()) return
        val request = ActionRequest.Builder("Setting", "setActionCloseFlexibleActivity").param(decorView, activity).build()
        val actionClass = ClassResolver.findClass(request.componentName)
        val result = ActionResult<SettingResult>()
        // When intercept returns true, the reflective lookup and call are skipped entirely for
        // this request.
        if (!ActionInterceptor.intercept(request, result)) {
            val method = StitchInvoker.findMethod(actionClass, request.actionName)
            // Code -100 means StitchInvoker.findMethod found no method with this action name on
            // the resolved class, so nothing is invoked.
            if (method == null) {
                StitchLogger.debug("StitchManager", "actionMethod is null ${request.componentName},action = ${request.actionName}")
                result.code = -100
            } else {
                // Non-static action methods are invoked on an instance of the component class
                val isStatic = Modifier.isStatic(method.modifiers)
                // A static method is invoked with a null receiver, as Method.invoke allows.
                // Otherwise InstanceResolver supplies the receiver, and the !! assumes the class
                // was resolved whenever a non-static method was found.
                val target = if (isStatic) null else InstanceResolver.getInstance(request.componentName, actionClass!!)
                // Code -2 means an instance method has no instance to run on, so the call is
                // abandoned before any invocation.
                if (!isStatic && target == null) {
                    result.code = -2
                    StitchLogger.warn("StitchManager", "instance is null execptoin, return")
                } else {
                    try {
                        // When params are present, the arguments go through
                        // StitchInvoker.invokeMethod; without them the method is called with no
                        // arguments.
                        val value = if (request.params != null) {
                            StitchInvoker.invokeMethod(method, target, request.params!!, null)
                        } else {
                            method.invoke(target)
                        }
                        // Only a SettingResult return counts as success. Any other value,
                        // including null, leaves data unset and sets the code to -3.
                        if (value is SettingResult) {
                            result.data = value
                            result.code = 0
                        } else {
                            result.code = -3
                        }
                    } catch (e: IllegalAccessException) {
                        // The two reflective exceptions are caught before the general Exception,
                        // which would otherwise absorb them. Code -101 is an access failure, and
                        // -102 means the invoked action itself threw, wrapped in
                        // InvocationTargetException.
                        result.code = -101
                        StitchLogger.error("StitchManager", "execute", e)
                    } catch (e: InvocationTargetException) {
                        result.code = -102
                        StitchLogger.error("StitchManager", "execute", e)
                    } catch (e: Exception) {
                        // Code -999 covers any other Exception, such as an argument mismatch
                        // reported as IllegalArgumentException. Each exception is logged and not
                        // rethrown to the caller.
                        result.code = -999
                        StitchLogger.error("StitchManager", "execute", e)
                    }
                }
            }
        }
    }

    /**
     * Passes the toolbar, app bar layout, decor view, configuration and activity, in that order,
     * to the setBarBackgroundColor action. Dispatch and result codes follow closeFlexibleActivity
     * exactly.
     */
    fun setBarBackgroundColor(toolbar: COUIToolbar, appBarLayout: View, decorView: View, configuration: Configuration, activity: AppCompatActivity) {
        if (!isSettingAvailable()) return
        val request = ActionRequest.Builder("Setting", "setBarBackgroundColor").param(toolbar, appBarLayout, decorView, configuration, activity).build()
        val actionClass = ClassResolver.findClass(request.componentName)
        val result = ActionResult<SettingResult>()
        if (!ActionInterceptor.intercept(request, result)) {
            val method = StitchInvoker.findMethod(actionClass, request.actionName)
            if (method == null) {
                StitchLogger.debug("StitchManager", "actionMethod is null ${request.componentName},action = ${request.actionName}")
                result.code = -100
            } else {
                // Non-static action methods are invoked on an instance of the component class
                val isStatic = Modifier.isStatic(method.modifiers)
                val target = if (isStatic) null else InstanceResolver.getInstance(request.componentName, actionClass!!)
                if (!isStatic && target == null) {
                    result.code = -2
                    StitchLogger.warn("StitchManager", "instance is null execptoin, return")
                } else {
                    try {
                        val value = if (request.params != null) {
                            StitchInvoker.invokeMethod(method, target, request.params!!, null)
                        } else {
                            method.invoke(target)
                        }
                        if (value is SettingResult) {
                            result.data = value
                            result.code = 0
                        } else {
                            result.code = -3
                        }
                    } catch (e: IllegalAccessException) {
                        result.code = -101
                        StitchLogger.error("StitchManager", "execute", e)
                    } catch (e: InvocationTargetException) {
                        result.code = -102
                        StitchLogger.error("StitchManager", "execute", e)
                    } catch (e: Exception) {
                        result.code = -999
                        StitchLogger.error("StitchManager", "execute", e)
                    }
                }
            }
        }
    }

    /**
     * The nullable activity is handed to param as it is; this method does not check it for null
     * itself.
     */
    fun startSettingActivity(activity: Activity?) {
        if (!isSettingAvailable()) return
        val request = ActionRequest.Builder("Setting", "startSettingActivity").param(activity).build()
        val actionClass = ClassResolver.findClass(request.componentName)
        val result = ActionResult<SettingResult>()
        if (!ActionInterceptor.intercept(request, result)) {
            val method = StitchInvoker.findMethod(actionClass, request.actionName)
            if (method == null) {
                StitchLogger.debug("StitchManager", "actionMethod is null ${request.componentName},action = ${request.actionName}")
                result.code = -100
            } else {
                // Non-static action methods are invoked on an instance of the component class
                val isStatic = Modifier.isStatic(method.modifiers)
                val target = if (isStatic) null else InstanceResolver.getInstance(request.componentName, actionClass!!)
                if (!isStatic && target == null) {
                    result.code = -2
                    StitchLogger.warn("StitchManager", "instance is null execptoin, return")
                } else {
                    try {
                        val value = if (request.params != null) {
                            StitchInvoker.invokeMethod(method, target, request.params!!, null)
                        } else {
                            method.invoke(target)
                        }
                        if (value is SettingResult) {
                            result.data = value
                            result.code = 0
                        } else {
                            result.code = -3
                        }
                    } catch (e: IllegalAccessException) {
                        result.code = -101
                        StitchLogger.error("StitchManager", "execute", e)
                    } catch (e: InvocationTargetException) {
                        result.code = -102
                        StitchLogger.error("StitchManager", "execute", e)
                    } catch (e: Exception) {
                        result.code = -999
                        StitchLogger.error("StitchManager", "execute", e)
                    }
                }
            }
        }
    }

    /**
     * Reads the lazily cached flag; each method above returns immediately, doing nothing, when it
     * is false.
     */
    fun isSettingAvailable() = hasComponent
}
