/*
 * Launches the ValtaNia component's activity through the stitch reflection path. After the
 * availability check, an ActionRequest carrying the activity and file path is offered to
 * ActionInterceptor; if it is not intercepted, the method is resolved, given a static or resolved
 * receiver, and invoked. Outcomes are recorded as codes in a local ActionResult, and nothing is
 * returned to the caller.
 */
package com.oplus.filemanager.action

import android.app.Activity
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

/**
 * Reflective bridge to the ValtaNia stitch component. It offers a single action and
 * silently does nothing when the component is absent.
 */
object ValtaNiaAction {
    /** 是否支持组件能力*/
    private val mHasComponent = lazy {
        // Computed lazily, once, the first time isComponentAvailable runs.
        OsStitchHelper.hasComponent("ValtaNia")
    }

    fun startValtaNiaActivity(activity: Activity, filePath: String?) {
        if (!isComponentAvailable()) return
        val request = ActionRequest.ActionRequestBuilder("ValtaNia", "startValtaNiaActivity")
            .params(activity, filePath)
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
                // Static methods (modifier bit 0x8 set) run with a null receiver; otherwise a
                // missing instance from InstanceResolver records -2 and returns before invoking.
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
                    // Success means a Void instance came back; any other value, null included, is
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
                    // -999 covers whatever the -101 and -102 branches do not catch.
                    result.setCode(-999)
                    StitchLogger.error("StitchManager", "execute", e)
                }
            }
        }
    }

    fun isComponentAvailable() = mHasComponent.value
}
