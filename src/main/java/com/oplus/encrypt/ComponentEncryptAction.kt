/*
 * Runs two actions of an optional encryption component through reflection: it fetches an encrypt
 * controller, or it opens the encrypted-file viewer. Each action first checks whether the
 * component is present. It then builds a Request for the action and gives InterceptorManager the
 * first chance to fill the Response. If the interceptor does not handle it, the action finds the
 * component class, looks up a method named after the action and calls it. Every outcome is
 * recorded as a numeric code in the Response, and only a result of the expected type is stored.
 */
package com.oplus.encrypt

import android.app.Activity
import com.velvatra.common.base.BaseVMActivity
import com.velvatra.common.controller.FileEncryptController
import com.inno.ostitch.OStitch
import interceptor.InterceptorManager
import loader.ComponentClassFinder
import loader.ComponentInstanceFactory
import logging.StitchLog
import reflection.MethodInvoker
import stitch.Request
import stitch.Response
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Modifier

object ComponentEncryptAction {

    private const val NAME_COMPONENT_ENCRYPT_FACTOR = "NAME_COMPONENT_ENCRYPT_FACTOR"//加密模块组件替身ID名

    private const val ACTION_GET_ENCRYPT_CONTROLLER = "ACTION_GET_ENCRYPT_CONTROLLER"//获取加密 Controller

    private const val ACTION_JUMP_TO_ENCRYPT = "ACTION_JUMP_TO_ENCRYPT"//跳转至加密阅览类型文件

    /**
     * The presence check runs once, on first access, and is cached for the life of the object, so
     * a component added later is not seen.
     */
    private val hasComponent: Boolean by lazy {
        OStitch.hasComponent(NAME_COMPONENT_ENCRYPT_FACTOR)
    }

    val isComponentAvailable: Boolean get() = hasComponent

    /**
     * 获取加密 Controller
     */
    fun getEncryptController(activity: BaseVMActivity): FileEncryptController? {
        // With no component, null is returned before any request is built.
        if (!isComponentAvailable) return null

        val request = Request.Builder(NAME_COMPONENT_ENCRYPT_FACTOR, ACTION_GET_ENCRYPT_CONTROLLER)
            .setContext(activity).build()

        val clazz: Class<*>? = ComponentClassFinder.find(request.getComponentName())
        val response = Response<FileEncryptController>()
        // A true return means the interceptor handled the request, so reflection is skipped and
        // the Response is returned as the interceptor left it.
        if (!InterceptorManager.intercept(request, response)) {
            // The method is found by the action name string, so the component must declare a
            // method whose name matches the action constant.
            val method = MethodInvoker.findMethod(clazz, request.getActionName())
            if (method == null) {
                StitchLog.d(TAG, "actionMethod is null ${request.getComponentName()},action = ${request.getActionName()}"); response.setCode(
                    -100
                )
            } else {
                var instance: Any? = null
                // A static method is called with a null receiver; only an instance method needs an
                // object from the factory.
                if (!Modifier.isStatic(method.modifiers)) {
                    instance = ComponentInstanceFactory.getInstance(request.getComponentName(), clazz!!)
                    if (instance == null) {
                        response.setCode(-2)
                        // Returns early with code -2, so no invocation is attempted.
                        StitchLog.w(TAG, "instance is null execptoin, return"); return response.getResult()
                    }
                }
                try {
                    val params = request.getParams()
                    // Request params, when present, are forwarded through MethodInvoker; otherwise
                    // the method is called with no arguments.
                    val result = if (params != null) {
                        MethodInvoker.invoke(method, instance, params, null)
                    } else {
                        method.invoke(instance)
                    }

                    // Any other value, including null, gives code -3 and leaves the result unset.
                    if (result is FileEncryptController) {
                        response.setResult(result)
                        response.setCode(0)
                    } else {
                        response.setCode(-3)
                    }
                } catch (e: IllegalAccessException) {
                    response.setCode(-101)
                    StitchLog.e(TAG, "execute", e)
                } catch (e: java.lang.reflect.InvocationTargetException) {
                    response.setCode(-102)
                    StitchLog.e(TAG, "execute", e)
                } catch (e: java.lang.Exception) {
                    response.setCode(-999)
                    StitchLog.e(TAG, "execute", e)
                }
            }
        }
        // A result is present only when the type check passed or an interceptor supplied one.
        return response.getResult()
    }

    /**
     * 跳转至加密阅览类型文件
     */
    fun jumpToEncrypt(activity: Activity): Boolean {
        // Stays false when the component is missing.
        var result = false
        if (isComponentAvailable) {
            val request = Request.Builder(NAME_COMPONENT_ENCRYPT_FACTOR, ACTION_JUMP_TO_ENCRYPT)
                .setContext(activity).build()
            val clazz: Class<*>? = ComponentClassFinder.find(request.getComponentName())
            val response = Response<Boolean>()
            // Follows the same steps as getEncryptController, but expects a Boolean from the
            // component method.
            if (!InterceptorManager.intercept(request, response)) {
                val method = MethodInvoker.findMethod(clazz, request.getActionName())
                if (method == null) {
                    StitchLog.d(TAG, "actionMethod is null ${request.getComponentName()},action = ${request.getActionName()}"); response.setCode(
                    -100
                )
                } else {
                    var instance: Any? = null
                    if (!Modifier.isStatic(method.modifiers)) {
                        instance = ComponentInstanceFactory.getInstance(request.getComponentName(), clazz!!)
                        if (instance == null) {
                            response.setCode(-2)
                            // Comparing with true turns a nullable result into a plain Boolean, so
                            // a missing result counts as false.
                            StitchLog.w(TAG, "instance is null execptoin, return"); return response.getResult() == true
                        }
                    }
                    try {
                        val params = request.getParams()
                        val c = if (params != null) {
                            MethodInvoker.invoke(method, instance, params, null)
                        } else {
                            method.invoke(instance)
                        }


                        // For example, a method returning true stores true with code 0, and a
                        // method returning a String gives code -3 and a final false.
                        if (c is Boolean) {
                            response.setResult(c)
                            response.setCode(0)
                        } else {
                            response.setCode(-3)
                        }
                    } catch (e: IllegalAccessException) {
                        response.setCode(-101)
                        StitchLog.e(TAG, "execute", e)
                    } catch (e: java.lang.reflect.InvocationTargetException) {
                        response.setCode(-102)
                        StitchLog.e(TAG, "execute", e)
                    } catch (e: java.lang.Exception) {
                        response.setCode(-999)
                        StitchLog.e(TAG, "execute", e)
                    }
                }
            }
            // Every path that does not return early ends here, and an unset result becomes false.
            result = response.getResult() == true
        }
        return result
    }

    /**
     * Tag shared by every log call in both actions.
     */
    private const val TAG = "StitchManager"
}
