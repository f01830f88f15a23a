/*
 * Calls the recycle bin component's methods by reflection, addressed by the component name
 * "RecycleBin" and a method name. Each of the six component calls repeats one pipeline: check the
 * cached component flag, build an ActionRequest, resolve the class, let ActionInterceptor claim
 * the call, look up the method, resolve an instance only for non-static methods, invoke it, and
 * accept the return value only if it has the expected type. Each failure the pipeline checks for
 * becomes a negative code on a per-call ActionResult, most with a log line. Without the component,
 * each call returns null, false or nothing before any reflection.
 */
package com.oplus.filemanager.action

import android.content.Context
import androidx.lifecycle.Lifecycle
import invoker.StitchInvoker
import request.ActionRequest
import request.ActionResult
import app.base.BaseFileBean
import com.velvatra.common.base.BaseListViewModel
import com.velvatra.common.base.FileListState
import com.inno.ostitch.OsStitchHelper
import app.fileaction.ResultListener
import ui.hooks.ActionHandle
import com.velvatra.recyclebin.controller.RecycleFileOperatorController
import logger.StitchLogger
import resolver.ClassResolver
import resolver.InstanceResolver
import interceptor.ActionInterceptor
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Modifier

/**
 * Holds no state besides the cached component flag. Each call builds its own request and result,
 * so no operation depends on another having run first.
 */
object RecycleBinAction {

    fun hasComponent(): Boolean { return mHasComponent }

    /**
     * Because of lazy evaluation, OsStitchHelper.checkComponent runs at most once, on the first
     * call of any operation, and all of them reuse its answer afterwards.
     */
    private val mHasComponent by lazy { OsStitchHelper.checkComponent("RecycleBin") }

    /**
     * Asks the component's doAutoClean to run with the given context. The Boolean it returns is
     * type-checked and kept in the local result, and callers receive nothing back.
     */
    fun autoClean(context: Context) {
        if (!hasComponent()) {
            return
        }

        val request = ActionRequest.ActionRequestBuilder("RecycleBin", "doAutoClean").args(context).build()
        // The class is resolved before the interceptor runs, so resolution happens even for calls
        // the interceptor ends up handling.
        val bClass = ClassResolver.resolve(request.className)
        // The result is local to this call, and its generic type fixes which return value is
        // accepted below.
        val result = ActionResult<Boolean>()
        // If the interceptor reports true, the lookup and invocation below are skipped.
        if (!ActionInterceptor.intercept(request, result)) {
            val actionMethod = StitchInvoker.findMethod(bClass, request.methodName)
            // A null method means StitchInvoker found no method named doAutoClean on the resolved
            // class. Code -100 is recorded and nothing is invoked.
            if (actionMethod == null) {
                StitchLogger.info("StitchManager", "actionMethod is null " + request.className + ",action = " + request.methodName)
                result.setCode(-100)
            } else {
                var actionInstance: Any? = null
                // Method.modifiers is a bit mask of java.lang.reflect.Modifier flags. Masking it
                // with STATIC isolates the one bit that decides whether a receiver is needed.
                val modifiers = actionMethod.modifiers
                /*method if modifiers is not static ,instance should be init*/
                if ((modifiers and Modifier.STATIC) == 0) {
                    // Only an instance method needs a receiver. A static one is invoked with a
                    // null receiver, so InstanceResolver is never consulted for it.
                    actionInstance = InstanceResolver.resolve(request.className, bClass)
                    if (actionInstance == null) {
                        result.setCode(-2)
                        StitchLogger.warn("StitchManager", "instance is null execptoin, return")
                        // Leaving early here skips the try block, so doAutoClean is not called at
                        // all when no instance can be resolved.
                        return
                    }
                }
                try {
                    val actionArgs = request.args
                    var actionResult: Any? = null
                    // Arguments set through the builder go through StitchInvoker.invoke. The
                    // branch that calls Method.invoke with no arguments is reached only if
                    // request.args is null.
                    if (actionArgs != null) {
                        actionResult = StitchInvoker.invoke(actionMethod, actionInstance, actionArgs, null)
                        if (actionResult is Boolean) {
                            result.setResult(actionResult)
                            result.setCode(0)
                        } else {
                            result.setCode(-3)
                        }
                    } else {
                        actionResult = actionMethod.invoke(actionInstance)
                        if (actionResult is Boolean) {
                            result.setResult(actionResult)
                            result.setCode(0)
                        } else {
                            result.setCode(-3)
                        }
                    }
                } catch (e: IllegalAccessException) {
                    // The specific catches come before the Exception catch. Access failures
                    // therefore get -101, exceptions thrown inside the target method (wrapped in
                    // InvocationTargetException) get -102, and anything else falls to -999.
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
        return
    }

    /**
     * Asks the component to build a RecycleFileOperatorController from the lifecycle and view
     * model, passed in that order. It returns null when the component is missing; otherwise it
     * returns whatever the result holds, which this method sets only when the returned object is a
     * RecycleFileOperatorController.
     */
    fun getRecycleFileOperatorController(lifecycle: Lifecycle, viewModel: BaseListViewModel<out BaseFileBean, out FileListState<out BaseFileBean>>): RecycleFileOperatorController? {
        if (!hasComponent()) {
            return null
        }

        val request = ActionRequest.ActionRequestBuilder("RecycleBin", "getRecycleFileOperatorController").args(lifecycle, viewModel).build()
        val bClass = ClassResolver.resolve(request.className)
        val result = ActionResult<RecycleFileOperatorController>()
        if (!ActionInterceptor.intercept(request, result)) {
            // findMethod receives the class resolved from "RecycleBin" and the name
            // getRecycleFileOperatorController. If it finds no match, -100 is recorded and the
            // result stays unset.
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
                        // Returns before this method has stored any value, so the caller sees the
                        // result in its initial state.
                        return result.getResult()
                    }
                }
                try {
                    val actionArgs = request.args
                    var actionResult: Any? = null
                    if (actionArgs != null) {
                        actionResult = StitchInvoker.invoke(actionMethod, actionInstance, actionArgs, null)
                        // A null return also fails this check, so a component that yields no
                        // controller produces code -3 rather than a success.
                        if (actionResult is RecycleFileOperatorController) {
                            result.setResult(actionResult)
                            result.setCode(0)
                        } else {
                            result.setCode(-3)
                        }
                    } else {
                        actionResult = actionMethod.invoke(actionInstance)
                        if (actionResult is RecycleFileOperatorController) {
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

        // The controller reaches the caller only when the invocation path above stored it.
        return result.getResult()
    }

    /**
     * The four values are forwarded in the order selectFiles, from, path, status. When a caller
     * omits the last three, the defaults false, 0 and 0 are sent.
     */
    fun getFileActionDelete(selectFiles: List<BaseFileBean>, from: Boolean = false, path: Int = 0, status: Int = 0): ActionHandle? {
        if (!hasComponent()) {
            return null
        }

        val request = ActionRequest.ActionRequestBuilder("RecycleBin", "getFileActionDelete").args(selectFiles, from, path, status).build()
        val bClass = ClassResolver.resolve(request.className)
        val result = ActionResult<ActionHandle>()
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
                    if (actionArgs != null) {
                        actionResult = StitchInvoker.invoke(actionMethod, actionInstance, actionArgs, null)
                        // The component hands back its delete action as an ActionHandle.
                        if (actionResult is ActionHandle) {
                            // Only an ActionHandle reaches setResult. A null or any other object
                            // leaves the result unset and records -3.
                            result.setResult(actionResult as ActionHandle)
                            result.setCode(0)
                        } else {
                            result.setCode(-3)
                        }
                    } else {
                        actionResult = actionMethod.invoke(actionInstance)
                        if (actionResult is ActionHandle) {
                            result.setResult(actionResult as ActionHandle)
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

    /**
     * Forwards the tag, the nullable file and the callback to the component's loadRecycleBinSize
     * and returns its String directly. This method passes the listener along and never calls it
     * itself.
     */
    fun loadRecycleBinSize(requestTag: String, file: String?, callback: ResultListener): String? {
        if (!hasComponent()) {
            return null
        }

        val request = ActionRequest.ActionRequestBuilder("RecycleBin", "loadRecycleBinSize").args(requestTag, file, callback).build()
        val bClass = ClassResolver.resolve(request.className)
        val result = ActionResult<String>()
        if (!ActionInterceptor.intercept(request, result)) {
            // Lookup is by name only; the arguments are not part of what is passed to findMethod.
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
                    if (actionArgs != null) {
                        actionResult = StitchInvoker.invoke(actionMethod, actionInstance, actionArgs, null)
                        // Unlike the other typed checks, null counts as success here. A null
                        // return stores null with code 0, while an Integer return, for example,
                        // records -3.
                        if (actionResult == null || actionResult is String) {
                            result.setResult(actionResult as String?)
                            result.setCode(0)
                        } else {
                            result.setCode(-3)
                        }
                    } else {
                        actionResult = actionMethod.invoke(actionInstance)
                        if (actionResult == null || actionResult is String) {
                            result.setResult(actionResult as String?)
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

    /**
     * Asks the component whether f is its fragment. f may be null and is forwarded unchanged.
     */
    fun isRecycleBinFragment(f: Any?): Boolean {
        if (!hasComponent()) {
            return false
        }

        val request = ActionRequest.ActionRequestBuilder("RecycleBin", "isRecycleBinFragment").args(f).build()
        val bClass = ClassResolver.resolve(request.className)
        val result = ActionResult<Boolean>()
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
                        // The Elvis fallback keeps the non-null Boolean return type on this early
                        // exit, since nothing has been stored yet.
                        return result.getResult() ?: false
                    }
                }
                try {
                    val actionArgs = request.args
                    var actionResult: Any? = null
                    if (actionArgs != null) {
                        actionResult = StitchInvoker.invoke(actionMethod, actionInstance, actionArgs, null)
                        // A true or false returned by the call is stored. A null or any other type
                        // records -3 and leaves the result unset.
                        if (actionResult is Boolean) {
                            result.setResult(actionResult)
                            result.setCode(0)
                        } else {
                            result.setCode(-3)
                        }
                    } else {
                        actionResult = actionMethod.invoke(actionInstance)
                        if (actionResult is Boolean) {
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

        // When getResult yields null, for instance after the method returned a non-Boolean and -3
        // was recorded, the answer is false.
        return result.getResult() ?: false
    }

    /**
     * Starts the recycle bin screen through the component's startRecycleBinActivity with the given
     * context. Callers receive nothing either way.
     */
    fun startRecycleBinActivity(context: Context) {
        if (!hasComponent()) {
            return
        }

        val request = ActionRequest.ActionRequestBuilder("RecycleBin", "startRecycleBinActivity").args(context).build()
        val bClass = ClassResolver.resolve(request.className)
        // String is the expected type here. Combined with the null allowance below, both a void
        // target (whose reflective call yields null) and one returning a String count as success
        // with code 0.
        val result = ActionResult<String>()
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
                        return
                    }
                }
                try {
                    val actionArgs = request.args
                    var actionResult: Any? = null
                    if (actionArgs != null) {
                        actionResult = StitchInvoker.invoke(actionMethod, actionInstance, actionArgs, null)
                        if (actionResult == null || actionResult is String) {
                            result.setResult(actionResult as String?)
                            result.setCode(0)
                        } else {
                            result.setCode(-3)
                        }
                    } else {
                        actionResult = actionMethod.invoke(actionInstance)
                        if (actionResult == null || actionResult is String) {
                            result.setResult(actionResult as String?)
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

        return
    }
}
