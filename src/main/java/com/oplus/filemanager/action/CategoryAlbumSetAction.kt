/*
 * Exposes entry points that reach the optional "CategoryAlbumSet" component by reflection. Each
 * reflective call first checks that the component is present, builds an ActionRequest naming the
 * target method and its arguments, and offers it to ActionInterceptor. When the interceptor
 * declines, the call resolves the component class, looks up the named method, obtains a receiver
 * unless the method is static, and invokes it, writing the outcome into an ActionResult code. Only
 * isAlbumSetViewModel reads that result back; the other reflective calls return nothing.
 * openAlbumSetPage bypasses the component and opens a page through MainAction instead.
 */
package com.oplus.filemanager.action

import android.app.Activity
import android.os.Bundle
import b6.ActionRequest
import b6.ActionResult
import com.inno.ostitch.OsStitchHelper
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Modifier
import a6.StitchInvoker
import u5.ClassResolver
import u5.InstanceResolver
import z5.ActionInterceptor
import i6.StitchLogger

object CategoryAlbumSetAction {
    /**
     * Evaluated once on first access and cached for the life of the object, so later calls reuse
     * the same answer without asking OsStitchHelper again.
     */
    private val hasComponent = lazy { OsStitchHelper.hasComponent("CategoryAlbumSet") }

    fun isComponentAvailable(): Boolean {
        return hasComponent.value
    }
    /**
     * Returns true only when the interceptor or the reflective call stores true in the result; an
     * absent component, a null result or any failure code all come back as false.
     */
    fun isAlbumSetViewModel(obj: Any?): Boolean {
        if (!isComponentAvailable()) {
            return false
        }
        // obj is forwarded as the single argument and may be null.
        val request = ActionRequest.ActionRequestBuilder("CategoryAlbumSet", "isAlbumSetFragmentViewModel").args(
            obj
        ).build()
        val invoker = StitchInvoker
        val clazz = ClassResolver.getClass(request.componentName)
        val actionResult = ActionResult<Boolean>()
        // Codes: -100 no method, -2 no instance, -3 unexpected return type, 0 success
        if (!ActionInterceptor.intercept(request, actionResult)) {
            val method = StitchInvoker.findMethod(clazz, request.actionName)
            if (method == null) {
                StitchLogger.d("StitchManager", "actionMethod is null " + request.componentName + ",action = " + request.actionName)
                actionResult.code = -100
            } else {
                // Modifier.STATIC is one bit of the modifiers mask: for a public static method
                // (0x9), 0x9 and 0x8 gives 8, which is non-zero, so the method is called with a
                // null receiver and InstanceResolver is never consulted.
                val isStatic = (method.modifiers and Modifier.STATIC) != 0
                val instance: Any? = if (isStatic) null else InstanceResolver.getInstance(request.componentName, clazz!!)
                // Here a missing instance only records -2 and falls through to the final return,
                // which yields false because no result was set.
                if (!isStatic && instance == null) {
                    actionResult.code = -2
                    StitchLogger.w("StitchManager", "instance is null execptoin, return")
                } else {
                    try {
                        // With no params the method is invoked with an empty argument list;
                        // otherwise the params are handed to StitchInvoker.invokeMethod together
                        // with the chosen receiver.
                        val value = if (request.params != null) {
                            invoker.invokeMethod(method, instance, request.params!!, null)
                        } else {
                            method.invoke(instance)
                        }
                        // Any return that is not a Boolean, including null, records -3 and leaves
                        // the result unset.
                        if (value is Boolean) {
                            actionResult.result = value
                            actionResult.code = 0
                        } else {
                            actionResult.code = -3
                        }
                    } catch (e: IllegalAccessException) {
                        // The codes -101, -102 and -999 distinguish an access failure, an
                        // exception thrown inside the target method, and any other failure; each
                        // is logged and swallowed, so no exception reaches the caller.
                        actionResult.code = -101
                        StitchLogger.e("StitchManager", "execute", e)
                    } catch (e: InvocationTargetException) {
                        actionResult.code = -102
                        StitchLogger.e("StitchManager", "execute", e)
                    } catch (e: Exception) {
                        actionResult.code = -999
                        StitchLogger.e("StitchManager", "execute", e)
                    }
                }
            }
        }
        return actionResult.result ?: false
    }
    /**
     * Forwards obj and flag, in that order, to the component method; with no return value, the
     * caller cannot tell whether the call ran or failed.
     */
    fun loadData(obj: Any?, flag: Boolean) {
        if (!isComponentAvailable()) {
            return
        }
        val request = ActionRequest.ActionRequestBuilder("CategoryAlbumSet", "loadData").args(
            obj, flag
        ).build()
        val invoker = StitchInvoker
        val clazz = ClassResolver.getClass(request.componentName)
        val actionResult = ActionResult<Void>()
        // Codes: -100 no method, -2 no instance, -3 unexpected return type, 0 success
        if (!ActionInterceptor.intercept(request, actionResult)) {
            val method = StitchInvoker.findMethod(clazz, request.actionName)
            if (method == null) {
                StitchLogger.d("StitchManager", "actionMethod is null " + request.componentName + ",action = " + request.actionName)
                actionResult.code = -100
            } else {
                val isStatic = (method.modifiers and Modifier.STATIC) != 0
                val instance: Any? = if (isStatic) null else InstanceResolver.getInstance(request.componentName, clazz!!)
                if (!isStatic && instance == null) {
                    actionResult.code = -2
                    StitchLogger.w("StitchManager", "instance is null execptoin, return")
                    // Unlike isAlbumSetViewModel, a missing instance leaves the method
                    // immediately, and the -2 code stays in a result that is local to this call.
                    return
                }
                try {
                    val value = if (request.params != null) {
                        invoker.invokeMethod(method, instance, request.params!!, null)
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
                    StitchLogger.e("StitchManager", "execute", e)
                } catch (e: InvocationTargetException) {
                    actionResult.code = -102
                    StitchLogger.e("StitchManager", "execute", e)
                } catch (e: Exception) {
                    actionResult.code = -999
                    StitchLogger.e("StitchManager", "execute", e)
                }
            }
        }
    }
    /**
     * Passes the Activity as the only argument and, like loadData, does nothing when the component
     * is absent.
     */
    fun startCategoryAlbumSetActivity(activity: Activity) {
        if (!isComponentAvailable()) {
            return
        }
        val request = ActionRequest.ActionRequestBuilder("CategoryAlbumSet", "startCategoryAlbumSetActivity").args(
            activity
        ).build()
        val invoker = StitchInvoker
        val clazz = ClassResolver.getClass(request.componentName)
        val actionResult = ActionResult<Void>()
        // Codes: -100 no method, -2 no instance, -3 unexpected return type, 0 success
        if (!ActionInterceptor.intercept(request, actionResult)) {
            val method = StitchInvoker.findMethod(clazz, request.actionName)
            if (method == null) {
                StitchLogger.d("StitchManager", "actionMethod is null " + request.componentName + ",action = " + request.actionName)
                actionResult.code = -100
            } else {
                val isStatic = (method.modifiers and Modifier.STATIC) != 0
                val instance: Any? = if (isStatic) null else InstanceResolver.getInstance(request.componentName, clazz!!)
                if (!isStatic && instance == null) {
                    actionResult.code = -2
                    StitchLogger.w("StitchManager", "instance is null execptoin, return")
                    return
                }
                try {
                    val value = if (request.params != null) {
                        invoker.invokeMethod(method, instance, request.params!!, null)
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
                    StitchLogger.e("StitchManager", "execute", e)
                } catch (e: InvocationTargetException) {
                    actionResult.code = -102
                    StitchLogger.e("StitchManager", "execute", e)
                } catch (e: Exception) {
                    actionResult.code = -999
                    StitchLogger.e("StitchManager", "execute", e)
                }
            }
        }
    }
    /**
     * Does not consult isComponentAvailable; it asks MainAction to open fragment 1 with a Bundle
     * whose TITLE_RES_ID is the photos string resource.
     */
    fun openAlbumSetPage(activity: Activity) {
        MainAction.startFragment(activity, 1, Bundle().apply {
            putInt("TITLE_RES_ID", R.string.string_photos)
        })
    }
}
