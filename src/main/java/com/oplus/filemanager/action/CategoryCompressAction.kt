/*
 * Starts the compress category in one of two ways. One is through the separate CategoryCompress
 * component, using the same reflective OsStitch pipeline as the other category actions:
 * interceptor check, method lookup, receiver resolution, invocation and an outcome code. The other
 * opens it directly as a fragment through MainAction. Only the component path depends on
 * mHasComponent.
 */
package com.oplus.filemanager.action

import android.app.Activity
import android.os.Bundle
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

object CategoryCompressAction {

    /**
     * Checked lazily once and then cached; while it is false, startCategoryCompressActivity does
     * nothing.
     */
    val mHasComponent: Boolean by lazy { OsStitchHelper.hasComponent("CategoryCompress") }

    fun startCategoryCompressActivity(activity: Activity, title: String?) {
        if (mHasComponent) {
            // The activity and the possibly null title are forwarded to the component method in
            // that order.
            val action = ActionRequest.Builder("CategoryCompress", "startCategoryCompressActivity").param(activity, title).build()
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
                        // Only reached for non-static methods; a null instance sets -2 and makes
                        // the whole call return without invoking anything.
                        instance = InstanceResolver.resolve(action.getComponentName(), clazz!!)
                        if (instance == null) {
                            result.setCode(-2)
                            StitchLogger.warn("StitchManager", "instance is null execptoin, return")
                            return
                        }
                    } else {
                        instance = null
                    }
                    try {
                        // Non-null params go through StitchInvoker, so both arguments reach the
                        // method; the no-argument branch would call it without the activity or
                        // title.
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
                        // -102 means the target method itself threw; that exception is wrapped in
                        // the one being logged.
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

    /**
     * Bypasses the component check. A null title is stored as a null TITLE entry, and
     * CATEGORY_TYPE 32 matches the fragment type passed to startFragment.
     */
    fun showCompressCategory(activity: Activity, title: String?) {
        val bundle = Bundle()
        bundle.putString("TITLE", title)
        bundle.putInt("CATEGORY_TYPE", 32)
        MainAction.startFragment(activity, 32, bundle)
    }
}
