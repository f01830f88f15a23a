/*
 * Connects the app to the optional "WeChatSdk" component for authorization, opening a file,
 * checking whether WeChat is installed, and registering or unregistering with a context. Each
 * method first checks the cached availability flag. Then, inside runCatching, it builds an
 * ActionRequest for one action, resolves the component class and lets ActionInterceptor take the
 * request. Otherwise it finds the named method by reflection and calls it statically or on a
 * resolved instance. Codes go into a local ActionResult: 0 for an expected return, negative values
 * for lookup, instance, type or invocation failures. Only isWxInstalled reads a value back; the
 * other four methods surface failures solely through logging.
 */
package com.oplus.filemanager.action

import android.content.Context
import com.velvatra.common.utils.Logger
import a6.StitchInvoker
import b6.ActionRequest
import b6.ActionResult
import com.inno.ostitch.OsStitchHelper
import i6.StitchLogger
import u5.ClassResolver
import u5.InstanceResolver
import z5.ActionInterceptor
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Modifier

object WeChatSdkAction {
    /**
     * OsStitchHelper.hasComponent is evaluated once, on first use, and the answer is cached for
     * the process. Every method below returns early when it is false.
     */
    private val hasComponent by lazy { OsStitchHelper.hasComponent("WeChatSdk") }

    /**
     * Sends authUrl as the single argument of the "authorization" action. findMethod looks up that
     * action string, not this function's name.
     */
    fun authorize(authUrl: String) {
        if (!isWeChatSdkAvailable()) {
            return
        }
        // runCatching catches any Throwable raised in the block, including an Error or a
        // NullPointerException from actionClass!!, so nothing propagates to the caller. onFailure
        // logs only the throwable's message.
        runCatching {
            val request = ActionRequest.Builder("WeChatSdk", "authorization").param(authUrl).build()
            val actionClass = ClassResolver.findClass(request.componentName)
            val result = ActionResult<Unit>()
            // A true return from intercept skips the lookup and the invocation.
            if (!ActionInterceptor.intercept(request, result)) {
                val method = StitchInvoker.findMethod(actionClass, request.actionName)
                if (method == null) {
                    StitchLogger.debug("StitchManager", "actionMethod is null ${request.componentName},action = ${request.actionName}")
                    // Code -100 means no method with this action name exists on the resolved
                    // class.
                    result.code = -100
                } else {
                    // Non-static action methods are invoked on an instance of the component class
                    val isStatic = Modifier.isStatic(method.modifiers)
                    // Static actions get a null receiver; instance actions need InstanceResolver
                    // to supply one.
                    val target = if (isStatic) null else InstanceResolver.getInstance(request.componentName, actionClass!!)
                    if (!isStatic && target == null) {
                        // Code -2 means an instance action has no instance, so it is not invoked.
                        result.code = -2
                        StitchLogger.warn("StitchManager", "instance is null execptoin, return")
                    } else {
                        try {
                            // Arguments go through StitchInvoker.invokeMethod when present;
                            // otherwise the method is invoked with none.
                            val value = if (request.params != null) {
                                StitchInvoker.invokeMethod(method, target, request.params!!, null)
                            } else {
                                method.invoke(target)
                            }
                            // Success requires the returned value to be Unit; null or any other
                            // value sets the code to -3.
                            if (value is Unit) {
                                result.data = value
                                result.code = 0
                            } else {
                                result.code = -3
                            }
                        } catch (e: IllegalAccessException) {
                            // The specific reflective exceptions sit before Exception, which would
                            // otherwise catch them first. Code -101 is access denial, -102 means
                            // the action itself threw, and -999 covers anything else.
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
            result
        }.onFailure { Logger.d("WeChatSdkAction", "authorization -> failure cause ${it.message}") }
    }

    /**
     * Returns true only when the action runs and yields a Boolean true. Unavailability, any
     * negative code, a null data value or a thrown Throwable all give false.
     */
    fun isWxInstalled(context: Context): Boolean {
        if (!isWeChatSdkAvailable()) {
            return false
        }
        // getOrElse turns any Throwable from the block into false, so callers never see an
        // exception from this check.
        return runCatching {
            val request = ActionRequest.Builder("WeChatSdk", "isWxInstalled").param(context).build()
            val actionClass = ClassResolver.findClass(request.componentName)
            val result = ActionResult<Boolean>()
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
                            // A boxed java.lang.Boolean passes this check. For example, a true
                            // return stores data = true with code 0, while a String return sets -3
                            // and leaves data null.
                            if (value is Boolean) {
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
            // Data is assigned here only on the success path; when it is still null, the elvis
            // gives false. For example, code -100 returns false.
            result.data ?: false
        }.getOrElse { false }
    }

    /**
     * Passes fileUrl to the "openFile" action. Apart from the action name and argument, the
     * dispatch, codes and failure logging match authorize.
     */
    fun openFile(fileUrl: String) {
        if (!isWeChatSdkAvailable()) {
            return
        }
        // Any throwable is caught and logged under the "openFile" label; the caller gets no
        // indication of the outcome either way.
        runCatching {
            val request = ActionRequest.Builder("WeChatSdk", "openFile").param(fileUrl).build()
            val actionClass = ClassResolver.findClass(request.componentName)
            val result = ActionResult<Unit>()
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
                            // As in authorize, only a Unit return sets the code to 0.
                            if (value is Unit) {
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
            result
        }.onFailure { Logger.d("WeChatSdkAction", "openFile -> failure cause ${it.message}") }
    }

    /**
     * Passes the context to the "register" action using the same dispatch as authorize. Nothing is
     * returned to show whether the action ran.
     */
    fun register(context: Context) {
        if (!isWeChatSdkAvailable()) {
            return
        }
        // The wrapper keeps any throwable from escaping register; its message is logged with the
        // "register" label.
        runCatching {
            val request = ActionRequest.Builder("WeChatSdk", "register").param(context).build()
            val actionClass = ClassResolver.findClass(request.componentName)
            val result = ActionResult<Unit>()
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
                            if (value is Unit) {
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
            result
        }.onFailure { Logger.d("WeChatSdkAction", "register -> failure cause ${it.message}") }
    }

    /**
     * Passes the context to the "unregister" action; failures are logged, never thrown.
     */
    fun unregister(context: Context) {
        if (!isWeChatSdkAvailable()) {
            return
        }
        // Failures inside this block reach only the debug log, under the "unregister" label.
        runCatching {
            val request = ActionRequest.Builder("WeChatSdk", "unregister").param(context).build()
            val actionClass = ClassResolver.findClass(request.componentName)
            val result = ActionResult<Unit>()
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
                            if (value is Unit) {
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
                            // Code -999 also covers argument mismatches raised as
                            // IllegalArgumentException, when the context does not fit the action's
                            // parameters.
                            result.code = -999
                            StitchLogger.error("StitchManager", "execute", e)
                        }
                    }
                }
            }
            result
        }.onFailure { Logger.d("WeChatSdkAction", "unregister -> failure cause ${it.message}") }
    }

    /**
     * Returns the cached flag. It is fixed after first access, so a component added later is not
     * seen until the process restarts.
     */
    fun isWeChatSdkAvailable() = hasComponent
}
