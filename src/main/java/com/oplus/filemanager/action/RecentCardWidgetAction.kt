/*
 * Fetches the widget's clicked file from the "RecentCardWidgetApi" component by reflection and
 * returns it as a BaseFileBean. A lazily cached component check gates the call. After it passes,
 * the request is built, the target class resolved, and the interceptor given first refusal; then
 * the method is looked up, an instance is resolved when the method is not static, and the return
 * value is type-checked before it is stored. Every failure path records a numeric code on the
 * ActionResult and returns whatever that result holds.
 */
package com.oplus.filemanager.action

import invoker.StitchInvoker
import request.ActionRequest
import request.ActionResult
import app.base.BaseFileBean
import com.inno.ostitch.OsStitchHelper
import logger.StitchLogger
import resolver.ClassResolver
import resolver.InstanceResolver
import interceptor.ActionInterceptor
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Modifier

object RecentCardWidgetAction {

    fun hasComponent(): Boolean { return mHasComponent }

    /**
     * Computed once on first access and reused for the lifetime of the object, so a component that
     * becomes available later is not picked up.
     */
    private val mHasComponent by lazy { OsStitchHelper.checkComponent("RecentCardWidgetApi") }

    fun getClickedFile(): BaseFileBean? {
        if (!hasComponent()) {
            return null
        }

        val request = ActionRequest.ActionRequestBuilder("RecentCardWidgetApi", "getClickedFile").build()
        val bClass = ClassResolver.resolve(request.className)
        val result = ActionResult<BaseFileBean>()
        // When the interceptor returns true, reflection is skipped entirely and the result is
        // returned as the interceptor left it.
        if (!ActionInterceptor.intercept(request, result)) {
            val actionMethod = StitchInvoker.findMethod(bClass, request.methodName)
            if (actionMethod == null) {
                StitchLogger.info("StitchManager", "actionMethod is null " + request.className + ",action = " + request.methodName)
                result.setCode(-100)
            } else {
                var actionInstance: Any? = null
                val modifiers = actionMethod.modifiers
                /*method if modifiers is not static ,instance should be init*/
                if ((modifiers and Modifier.STATIC) == 0) {
                    actionInstance = InstanceResolver.resolve(request.className, bClass)
                    if (actionInstance == null) {
                        result.setCode(-2)
                        StitchLogger.warn("StitchManager", "instance is null execptoin, return")
                        return result.getResult()
                    }
                }
                try {
                    val actionArgs = request.args
                    var actionResult: Any? = null
                    // The builder here is given no arguments, so if request.args is null the
                    // method is called with no parameters. Any return that is not a BaseFileBean,
                    // including null, sets -3 and leaves the result unset.
                    if (actionArgs != null) {
                        actionResult = StitchInvoker.invoke(actionMethod, actionInstance, actionArgs, null)
                        if (actionResult is BaseFileBean) {
                            result.setResult(actionResult)
                            result.setCode(0)
                        } else {
                            result.setCode(-3)
                        }
                    } else {
                        actionResult = actionMethod.invoke(actionInstance)
                        if (actionResult is BaseFileBean) {
                            result.setResult(actionResult)
                            result.setCode(0)
                        } else {
                            result.setCode(-3)
                        }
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

        return result.getResult()
    }
}
