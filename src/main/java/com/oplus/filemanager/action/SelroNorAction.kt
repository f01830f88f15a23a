/*
 * Exposes the optional "SelroNor" component's SQL text, cursor queries and file time and path
 * bookkeeping through reflection. Each public function returns early when mHasComponent is false,
 * then builds an ActionRequest naming "SelroNor" and an action string with optional params. It
 * resolves the component class, gives ActionInterceptor first chance at the request, finds the
 * method, gets an instance for non-static methods, invokes it and maps the outcome to a code in a
 * local ActionResult. getSelroNorSql and query return actionResult.result, while the other
 * functions return Unit, so their codes stay local. The only state this object holds is the cached
 * component check.
 */
package com.oplus.filemanager.action

import android.database.Cursor
import android.net.Uri
import androidx.lifecycle.LifecycleOwner as r0_2
import com.velvatra.common.utils.Logger
import com.inno.ostitch.OsStitchHelper
import interceptor.ActionInterceptor
import invoker.StitchInvoker
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Modifier
import logging.StitchLogger
import app.base.BaseFileBean as FileItem
import request.ActionRequest
import request.ActionResult
import resolver.ClassResolver
import resolver.InstanceResolver

/**
 * Reflective bridge to the optional "SelroNor" component. Every public call first checks that
 * the component exists, then resolves and invokes the method whose name equals the action.
 * Reflection failures are logged and swallowed rather than thrown to the caller.
 */
object SelroNorAction {
    /**
     * Evaluated on first access and then cached by lazy, so every function here sees the same
     * answer for the rest of the process; while it is false each function returns before any
     * request is built, so nothing is logged, except in query, which logs the flag first.
     */
    val mHasComponent: Boolean by lazy {
        OsStitchHelper.hasComponent("SelroNor")
    }

    /**
     * Returns the string produced by the component's method of the same action name, or null when
     * the component is absent; on the other failure paths it returns actionResult.result as it
     * stands, which this function assigns only after a String comes back.
     */
    fun getSelroNorSql(): String? {
        if (!mHasComponent) return null

        // No params are attached here, so what ActionRequestBuilder.build stores for params
        // decides whether invokeMethod or a plain method.invoke runs further down.
        val request = ActionRequest.ActionRequestBuilder(
            "SelroNor",
            "getSelroNorSql",
        ).build()
        // The class lookup happens before interception, so it runs even for requests the
        // interceptor will claim.
        val clazz = ClassResolver.findClass(request.componentName)
        val actionResult = ActionResult<String>()
        // The interceptor receives this same actionResult, so when it claims the request the
        // reflective call is skipped and the function returns whatever result the object then
        // holds.
        if (!ActionInterceptor.intercept(request, actionResult)) {
            // findMethod is given only the action name, so the string passed to the builder is
            // what binds this call to the component's method.
            val method = StitchInvoker.findMethod(clazz, request.actionName)
            if (method == null) {
                StitchLogger.debug("StitchManager", "actionMethod is null " + request.componentName + ",action = " + request.actionName)
                // Code -100 is recorded when no method matches the action name, and the function
                // then falls through to return result.
                actionResult.code = -100
            } else {
                val instance: Any?
                // Non-static actions need an instance of the component class
                if (!Modifier.isStatic(method.modifiers)) {
                    instance = InstanceResolver.getInstance(request.componentName, clazz!!)
                    if (instance == null) {
                        actionResult.code = -2
                        StitchLogger.warn("StitchManager", "instance is null execptoin, return")
                        // Returning here leaves code -2 in actionResult, but only result goes
                        // back, so the caller cannot tell this case apart from other failures.
                        return actionResult.result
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
                    // A return of any other type, and also a null return, lands in the else branch
                    // with code -3 and result left unassigned.
                    if (value is String) {
                        actionResult.result = value
                        actionResult.code = 0
                    } else {
                        actionResult.code = -3
                    }
                } catch (e: IllegalAccessException) {
                    // Catches are tried top to bottom, so these two reflective exceptions must
                    // stay above the general Exception catch or both would be coded -999.
                    actionResult.code = -101
                    StitchLogger.error("StitchManager", "execute", e)
                } catch (e: InvocationTargetException) {
                    // InvocationTargetException wraps an exception thrown inside the component's
                    // own method, so -102 separates failures inside the component from failures to
                    // reach it (-101).
                    actionResult.code = -102
                    StitchLogger.error("StitchManager", "execute", e)
                } catch (e: Exception) {
                    // Anything else ends here, such as an IllegalArgumentException from
                    // Method.invoke when the arguments do not fit the method.
                    actionResult.code = -999
                    StitchLogger.error("StitchManager", "execute", e)
                }
            }
        }
        return actionResult.result
    }

    /**
     * Asks the component to run its initFileTimeStore action with no arguments; the outcome code
     * stays in the local actionResult and nothing is returned.
     */
    fun initFileTimeStore() {
        if (!mHasComponent) return

        val request = ActionRequest.ActionRequestBuilder(
            "SelroNor",
            "initFileTimeStore",
        ).build()
        val clazz = ClassResolver.findClass(request.componentName)
        val actionResult = ActionResult<Void>()
        // Unlike getSelroNorSql and query, the Unit functions return straight away when
        // intercepted, since they have no result to pass back.
        if (ActionInterceptor.intercept(request, actionResult)) return
        val method = StitchInvoker.findMethod(clazz, request.actionName)
        if (method == null) {
            StitchLogger.debug("StitchManager", "actionMethod is null " + request.componentName + ",action = " + request.actionName)
            actionResult.code = -100
            return
        }
        // A val with one assignment per branch keeps instance definitely assigned before the try;
        // Method.invoke ignores the receiver for static methods, so null is passed for them.
        val instance: Any?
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

    /**
     * Forwards the same five arguments as ContentResolver.query, in the same order, to the
     * component and returns its Cursor, or null when the component is absent; the nullable
     * arguments are passed through unchanged.
     */
    fun query(
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?,
    ): Cursor? {
        // Logs the component flag on each call before the early return, so a missing component
        // shows up in the log for queries only.
        Logger.debug("SelroNorAction", "query mHasComponent = $mHasComponent")
        if (!mHasComponent) {
            return null
        }

        // The five values are passed by position in this order, which has to match the parameter
        // order of the component's query method.
        val request = ActionRequest.ActionRequestBuilder(
            "SelroNor",
            "query",
        ).params(
            uri,
            projection,
            selection,
            selectionArgs,
            sortOrder,
        ).build()
        val clazz = ClassResolver.findClass(request.componentName)
        val actionResult = ActionResult<Cursor>()
        if (!ActionInterceptor.intercept(request, actionResult)) {
            val method = StitchInvoker.findMethod(clazz, request.actionName)
            if (method == null) {
                StitchLogger.debug("StitchManager", "actionMethod is null " + request.componentName + ",action = " + request.actionName)
                actionResult.code = -100
            } else {
                val instance: Any?
                if (!Modifier.isStatic(method.modifiers)) {
                    instance = InstanceResolver.getInstance(request.componentName, clazz!!)
                    if (instance == null) {
                        actionResult.code = -2
                        StitchLogger.warn("StitchManager", "instance is null execptoin, return")
                        // As in getSelroNorSql, this returns the current result rather than a
                        // dedicated failure value.
                        return actionResult.result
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
                    // A null cursor is an accepted result
                    if (value == null || value is Cursor) {
                        // Unlike getSelroNorSql, a null return here counts as success with code 0,
                        // while a String return, for example, gets code -3 and leaves result
                        // unassigned.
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
        return actionResult.result
    }

    /**
     * Passes one path to the component's deleteFileByFilePath action and returns nothing, so a
     * caller cannot tell whether the component was missing, the request was intercepted or the
     * call failed.
     */
    fun deleteFileByFilePath(filePath: String) {
        if (!mHasComponent) return

        val request = ActionRequest.ActionRequestBuilder(
            "SelroNor",
            "deleteFileByFilePath",
        ).params(filePath).build()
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

    /**
     * Sends the old path and then the new path; both are String, so swapping them here would still
     * compile and reach the component unnoticed.
     */
    fun renameFilePath(oldFilePath: String, newFilePath: String) {
        if (!mHasComponent) return

        val request = ActionRequest.ActionRequestBuilder(
            "SelroNor",
            "renameFilePath",
        ).params(oldFilePath, newFilePath).build()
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

    /**
     * path, timestamp and duration go to the component in that order; the last two share the Long
     * type, so swapping them would compile and pass unnoticed.
     */
    fun addSelroNor(path: String, timestamp: Long, duration: Long) {
        if (!mHasComponent) return

        val request = ActionRequest.ActionRequestBuilder(
            "SelroNor",
            "addSelroNor",
        ).params(path, timestamp, duration).build()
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

    /**
     * Passes a single path under the action "addOrUpdateFileTime"; as in the other Unit functions,
     * failures are only logged through StitchLogger.
     */
    fun addOrUpdateFileTime(path: String) {
        if (!mHasComponent) return

        val request = ActionRequest.ActionRequestBuilder(
            "SelroNor",
            "addOrUpdateFileTime",
        ).params(path).build()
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

    /**
     * Hands the whole list to the component as a single argument; nothing is returned on this
     * side.
     */
    fun findLastOpenTime(files: List<FileItem>) {
        if (!mHasComponent) return

        val request = ActionRequest.ActionRequestBuilder(
            "SelroNor",
            "findLastOpenTime",
        ).params(files).build()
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

    /**
     * The lifecycle owner is passed through as the only argument, and the reflective call runs on
     * the caller's thread because nothing here switches threads.
     */
    fun loadAllFile(lifecycleOwner: r0_2) {
        if (!mHasComponent) return

        val request = ActionRequest.ActionRequestBuilder(
            "SelroNor",
            "loadAllFile",
        ).params(lifecycleOwner).build()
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
