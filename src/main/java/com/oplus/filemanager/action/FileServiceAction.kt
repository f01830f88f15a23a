/*
 * Forwards an operation code and a set of paths to the optional "FileServiceSync" component by
 * reflection, and only does so when that component is present. syncOperate builds an ActionRequest
 * and lets ActionInterceptor claim it first. It then looks up the method named by the action, gets
 * an instance unless that method is static, invokes it, and records an outcome code in a local
 * ActionResult that is not handed back to the caller.
 */
package com.oplus.filemanager.action

import com.inno.ostitch.OsStitchHelper
import interceptor.ActionInterceptor
import invoker.StitchInvoker
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Modifier
import logging.StitchLogger
import request.ActionRequest
import request.ActionResult
import resolver.ClassResolver
import resolver.InstanceResolver

/**
 * Reflective bridge to the optional "FileServiceSync" component. It follows the same resolve,
 * intercept, invoke and swallow-errors sequence as SelroNorAction.
 */
object FileServiceAction {

    /**
     * Checked once on first access and then cached by lazy for the life of the process, so a
     * component that appears later is not seen.
     */
    val hasFileServiceComponent: Boolean by lazy {
        OsStitchHelper.hasComponent("FileServiceSync")
    }

    fun syncOperate(operation: Int, paths: HashSet<String>) {
        if (!hasFileServiceComponent) return

        // The action string, not this Kotlin function's name, selects the target method, and
        // operation and paths are passed in that order as the call's arguments.
        val request = ActionRequest.ActionRequestBuilder(
            "FileServiceSync",
            "syncOperate",
        ).params(operation, paths).build()
        val clazz = ClassResolver.findClass(request.componentName)
        val actionResult = ActionResult<Void>()
        if (ActionInterceptor.intercept(request, actionResult)) return
        val method = StitchInvoker.findMethod(clazz, request.actionName)
        if (method == null) {
            StitchLogger.debug("StitchManager", "actionMethod is null " + request.componentName + ",action = " + request.actionName)
            actionResult.code = -100
            return
        }
        val instance: Any?
        // Non-static actions need an instance of the component class
        if (!Modifier.isStatic(method.modifiers)) {
            instance = InstanceResolver.getInstance(request.componentName, clazz!!)
            if (instance == null) {
                actionResult.code = -2
                StitchLogger.warn("StitchManager", "instance is null execptoin, return")
                return
            }
        } else {
            instance = null
        }
        try {
            val value = if (request.params != null) {
                StitchInvoker.invokeMethod(method, instance, request.params!!, null)
            } else {
                method.invoke(instance)
            }
            if (value is Void) {
                actionResult.result = value
                actionResult.code = 0
            } else {
                actionResult.code = -3
            }
        } catch (e: IllegalAccessException) {
            actionResult.code = -101
            StitchLogger.error("StitchManager", "execute", e)
        } catch (e: InvocationTargetException) {
            actionResult.code = -102
            StitchLogger.error("StitchManager", "execute", e)
        } catch (e: Exception) {
            actionResult.code = -999
            StitchLogger.error("StitchManager", "execute", e)
        }
    }
}
