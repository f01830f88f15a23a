/*
 * Starts the feedback screen through the stitch component named FeedBack, doing the reflective
 * dispatch inline. It builds a request and lets ActionInterceptor claim it. Otherwise it looks up
 * the method on the resolved class, obtains an instance when that method is not static, and
 * invokes it with the activity. Every outcome is only recorded as a code on a local ActionResult
 * and logged; nothing is returned to the caller.
 */
package com.oplus.filemanager.action

import stitchinvoker.StitchInvoker
import android.app.Activity
import stitchaction.ActionRequest.ActionRequestBuilder
import stitchaction.ActionResult
import com.inno.ostitch.OsStitchHelper
import java.lang.reflect.InvocationTargetException
import stitchresolver.ClassResolver
import stitchresolver.InstanceResolver
import stitchlog.StitchLogger
import stitchinterceptor.ActionInterceptor

object FeedbackAction {
    /**
     * Looked up once on first use and cached for the life of this object, so a component that
     * appears later is not seen.
     */
    private val hasComponent by lazy {
        OsStitchHelper.hasComponent("FeedBack")
    }

    fun hasComponent(): Boolean {
        return hasComponent
    }

    fun isSupported(): Boolean {
        return hasComponent()
    }

    fun launch(activity: Activity) {
        if (!hasComponent()) return
        val request = ActionRequestBuilder("FeedBack", "launchFeedBack")
            .withArgs(activity)
            .build()
        val stitchInvoker = StitchInvoker
        val clazz = ClassResolver.resolve(request.className)
        val result = ActionResult<Void>()
        // A true return from the interceptor ends the launch before any method lookup or call.
        if (ActionInterceptor.intercept(request, result)) return

        val actionMethod = StitchInvoker.findMethod(clazz, request.methodName)
        if (actionMethod == null) {
            StitchLogger.log("StitchManager", "actionMethod is null ${request.className},action = ${request.methodName}")
            result.setCode(-100)
        } else {
            var instance: Any? = null
            // Tests the static bit (value 8 in java.lang.reflect.Modifier) of the method's
            // modifiers; static methods are called with a null instance.
            val isStatic = 0 != actionMethod.modifiers and 8
            if (!isStatic) {
                instance = InstanceResolver.resolve(request.className, clazz!!)
                if (instance == null) {
                    result.setCode(-2)
                    StitchLogger.logWarning("StitchManager", "instance is null execptoin, return")
                    return
                }
            }
            try {
                val data = if (request.args != null) {
                    stitchInvoker.invoke(actionMethod, instance, request.args!!, null)
                } else {
                    actionMethod.invoke(instance)
                }
                if (data is Void) {
                    result.setData(data)
                    result.setCode(0)
                } else {
                    result.setCode(-3)
                }
            } catch (e: IllegalAccessException) {
                result.setCode(-101)
                StitchLogger.logException("StitchManager", "execute", e)
            } catch (e: InvocationTargetException) {
                result.setCode(-102)
                StitchLogger.logException("StitchManager", "execute", e)
            } catch (e: Exception) {
                result.setCode(-999)
                StitchLogger.logException("StitchManager", "execute", e)
            }
        }
    }
}
