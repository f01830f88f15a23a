/*
 * Exposes document-type helpers (format lists, extension arrays, search and SQL query strings, a
 * filter test, an open test, and list sorting and classifying) whose work is done by methods of
 * the component registered as "OpenAnyFile". Each public method checks the cached availability
 * flag, builds an ActionRequest from the component name and an action string, resolves the
 * component class, and lets ActionInterceptor handle the request first. If the request is not
 * intercepted, the method is looked up by the action name and invoked reflectively, with a null
 * receiver for static methods or an InstanceResolver instance otherwise. The return value is
 * stored in an ActionResult only when it has the expected type. Value-returning methods then read
 * that result and substitute a fixed default when it is null, while the three sort and classify
 * methods ignore it.
 */
package com.oplus.filemanager.action

import action.ActionRequest
import action.ActionResult
import android.content.Context
import app.base.BaseFileBean
import com.inno.ostitch.OsStitchHelper
import interceptor.ActionInterceptor
import invoker.StitchInvoker
import logger.StitchLogger
import resolver.ClassResolver
import resolver.InstanceResolver
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Modifier

/**
 * Forwards document related calls to the "OpenAnyFile" component by reflection,
 * falling back to default values when the component is missing or the call fails.
 */
object DocumentExtensionTypeAction {

    /**
     * Computed on first access and then cached for the life of this object, so a component that
     * appears or disappears later in the process is not noticed. Kotlin's default lazy is
     * synchronized, so concurrent first calls evaluate hasComponent once.
     */
    val mHasComponent: Boolean by lazy { OsStitchHelper.hasComponent("OpenAnyFile") }

    /**
     * Every public method checks this first. When it is false, no request is built, nothing is
     * resolved, and the method returns its default straight away or does nothing.
     */
    fun isAvailable(): Boolean {
        return mHasComponent
    }

    /**
     * The list comes from the component's "getDocumentFormat" method, called with the context as
     * its only argument. If the component is missing, the call is intercepted without a value, the
     * method is absent, or the return is not an ArrayList, the result is an empty list.
     */
    fun getDocumentFormat(context: Context): ArrayList<String> {
        if (isAvailable()) {
            // The action string, not this Kotlin function's name, is what findMethod searches for,
            // so it must match the component's method name exactly.
            val request = ActionRequest.ActionRequestBuilder("OpenAnyFile", "getDocumentFormat")
                .param(context).build()
            val invoker = StitchInvoker
            // Resolution goes by the component name held in the request. The same class is used
            // both to find the method and, for instance methods, to obtain a receiver.
            val javaClass = ClassResolver.resolve(request.componentName)
            // A new result is created on each call, so no value carries over between calls. The
            // interceptor gets this object before the reflective path runs.
            val result: ActionResult<Any> = ActionResult()
            // The labelled block lets the missing-instance branch leave early with return@execute
            // and still reach the result extraction and default below. A plain return there would
            // exit the whole function without a value.
            run execute@{
                // When the interceptor returns true, the lookup and invocation are skipped
                // entirely. The value read after the block is whatever the interceptor left in
                // result, or the default if that is null.
                if (!ActionInterceptor.intercept(request, result)) {
                    // The method is found by name only. The argument list built into the request
                    // must therefore line up with that method's parameters, or the invocation
                    // fails into one of the catch branches.
                    val method = invoker.findMethod(javaClass, request.actionName)
                    if (method == null) {
                        StitchLogger.debug(
                            "StitchManager",
                            "actionMethod is null ${request.componentName},action = ${request.actionName}"
                        )
                        // Codes set in this method are not read again before it returns. They
                        // reach the caller only as the default value, because no result was
                        // stored.
                        result.setCode(-100)
                    } else {
                        var instance: Any? = null
                        // Reflection ignores the receiver for static methods, so no instance is
                        // needed or requested in that case.
                        if (Modifier.isStatic(method.modifiers)) {
                            instance = null
                        } else {
                            // For an instance method the resolved class must be non-null here. The
                            // !! is evaluated before the try block, so its exception is not caught
                            // by this method.
                            instance = InstanceResolver.getInstance(request.componentName, javaClass!!)
                            if (instance == null) {
                                result.setCode(-2)
                                StitchLogger.warn(
                                    "StitchManager",
                                    "instance is null execptoin, return"
                                )
                                // Jumps to the end of the labelled block. Only the success branch
                                // calls setResult, so this path ends in the empty-list default.
                                return@execute
                            }
                        }

                        try {
                            // When params are present, the call goes through the invoker's
                            // argument handling. Otherwise the method is invoked with no
                            // arguments.
                            val returnValue = if (request.params != null) invoker.invokeMethod(
                                method,
                                instance,
                                request.params!!,
                                null
                            ) else method.invoke(instance)
                            // Only the outer type is tested. For example, an ArrayList of Integers
                            // would pass this check, because generic element types are erased at
                            // run time.
                            if (returnValue is ArrayList<*>) {
                                result.setResult(returnValue)
                                result.setCode(0)
                            } else {
                                result.setCode(-3)
                            }
                        } catch (e: IllegalAccessException) {
                            // Raised when reflection is not permitted to call the method, for
                            // example because it is not accessible from this class.
                            result.setCode(-101)
                            StitchLogger.error("StitchManager", "execute", e)
                        } catch (e: InvocationTargetException) {
                            // Wraps an exception thrown inside the component's own method, so
                            // failures of the document logic land here, not in the branch below.
                            result.setCode(-102)
                            StitchLogger.error("StitchManager", "execute", e)
                        } catch (e: Exception) {
                            // This catch must stay last: both branches above are subclasses of
                            // Exception and would never be reached if it came first.
                            result.setCode(-999)
                            StitchLogger.error("StitchManager", "execute", e)
                        }
                    }
                }
            }
            // The cast is unchecked for the element type. If the component returned a list whose
            // elements are not Strings, the failure appears only where the caller reads an
            // element.
            val value = result.getResult() as ArrayList<String>?
            if (value != null) {
                return value
            }
        }
        // A fresh empty list is returned on each fallback, so callers may add to it without
        // affecting later calls.
        return ArrayList<String>()
    }

    /**
     * isDesc has a default but ignoreHeadLabel after it does not, so a caller that omits isDesc
     * must pass ignoreHeadLabel by name. Nothing is returned: any effect comes from the component
     * acting on the passed files list.
     */
    fun sortFiles(
        files: List<BaseFileBean>,
        sortType: Int,
        sortOrder: Int,
        isDesc: Boolean = false,
        ignoreHeadLabel: Boolean
    ) {
        if (isAvailable()) {
            // The five arguments are passed in this order and must match the parameter order of
            // the component's "sortFiles" method.
            val request = ActionRequest.ActionRequestBuilder("OpenAnyFile", "sortFiles").param(
                files,
                sortType,
                sortOrder,
                isDesc,
                ignoreHeadLabel
            ).build()
            val invoker = StitchInvoker
            val javaClass = ClassResolver.resolve(request.componentName)
            val result: ActionResult<Any> = ActionResult()
            // No labelled block is needed here, because nothing follows the reflective call. The
            // early return at the missing-instance branch simply ends the function.
            if (!ActionInterceptor.intercept(request, result)) {
                val method = invoker.findMethod(javaClass, request.actionName)
                if (method == null) {
                    StitchLogger.debug(
                        "StitchManager",
                        "actionMethod is null ${request.componentName},action = ${request.actionName}"
                    )
                    result.setCode(-100)
                } else {
                    var instance: Any? = null
                    if (Modifier.isStatic(method.modifiers)) {
                        instance = null
                    } else {
                        instance = InstanceResolver.getInstance(request.componentName, javaClass!!)
                        if (instance == null) {
                            result.setCode(-2)
                            StitchLogger.warn(
                                "StitchManager",
                                "instance is null execptoin, return"
                            )
                            // Exits the whole function. The files list is left untouched by this
                            // method.
                            return
                        }
                    }

                    try {
                        val returnValue = if (request.params != null) invoker.invokeMethod(
                            method,
                            instance,
                            request.params!!,
                            null
                        ) else method.invoke(instance)
                        // Whichever branch runs, result is never read after this point. The code
                        // set here therefore does not change what the caller of sortFiles
                        // observes.
                        if (returnValue is Void) {
                            result.setResult(returnValue)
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
                    } catch (e: Exception) {
                        // An unexpected failure in the component is logged and swallowed, so
                        // callers cannot tell a failed sort from a successful one.
                        result.setCode(-999)
                        StitchLogger.error("StitchManager", "execute", e)
                    }
                }
            }
        }
    }

    /**
     * The Kotlin name differs from the action string "getArrayExtByFilterItem", which is what the
     * component must define. Without the component, or on any failure, it returns a one-element
     * array holding an empty string.
     */
    fun getExtArrayByFilterItem(filterItem: Int): Array<String> {
        if (isAvailable()) {
            // The Int is boxed into the request parameters. The component method must accept it in
            // that form through the invoker.
            val request = ActionRequest.ActionRequestBuilder("OpenAnyFile", "getArrayExtByFilterItem")
                .param(filterItem).build()
            val invoker = StitchInvoker
            val javaClass = ClassResolver.resolve(request.componentName)
            val result: ActionResult<Any> = ActionResult()
            run execute@{
                if (!ActionInterceptor.intercept(request, result)) {
                    val method = invoker.findMethod(javaClass, request.actionName)
                    if (method == null) {
                        StitchLogger.debug(
                            "StitchManager",
                            "actionMethod is null ${request.componentName},action = ${request.actionName}"
                        )
                        result.setCode(-100)
                    } else {
                        var instance: Any? = null
                        if (Modifier.isStatic(method.modifiers)) {
                            instance = null
                        } else {
                            instance = InstanceResolver.getInstance(request.componentName, javaClass!!)
                            if (instance == null) {
                                result.setCode(-2)
                                StitchLogger.warn(
                                    "StitchManager",
                                    "instance is null execptoin, return"
                                )
                                return@execute
                            }
                        }

                        try {
                            val returnValue = if (request.params != null) invoker.invokeMethod(
                                method,
                                instance,
                                request.params!!,
                                null
                            ) else method.invoke(instance)
                            // Any array type passes this test, including an array of non-String
                            // objects.
                            if (returnValue is Array<*>) {
                                result.setResult(returnValue)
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
                        } catch (e: Exception) {
                            result.setCode(-999)
                            StitchLogger.error("StitchManager", "execute", e)
                        }
                    }
                }
            }
            // Unlike the list casts, this cast checks the array's run-time class, so the component
            // must return an actual String array for the cast to succeed.
            val value = result.getResult() as Array<String>?
            if (value != null) {
                return value
            }
        }
        // This is a one-element array, not an empty one, so callers iterating it see one entry on
        // fallback.
        return arrayOf("")
    }

    /**
     * The oldArray is passed through as the single argument, and a Pair of an Int array and a
     * String array is expected back. For example, with the component missing the result is ([0],
     * [""]).
     */
    fun getSearchArrayForDoc(oldArray: Array<Int>): Pair<Array<Int>, Array<String>> {
        if (isAvailable()) {
            val request =
                ActionRequest.ActionRequestBuilder("OpenAnyFile", "getSearchArrayForDoc").param(oldArray)
                    .build()
            val invoker = StitchInvoker
            val javaClass = ClassResolver.resolve(request.componentName)
            val result: ActionResult<Any> = ActionResult()
            run execute@{
                if (!ActionInterceptor.intercept(request, result)) {
                    val method = invoker.findMethod(javaClass, request.actionName)
                    if (method == null) {
                        StitchLogger.debug(
                            "StitchManager",
                            "actionMethod is null ${request.componentName},action = ${request.actionName}"
                        )
                        result.setCode(-100)
                    } else {
                        var instance: Any? = null
                        if (Modifier.isStatic(method.modifiers)) {
                            instance = null
                        } else {
                            instance = InstanceResolver.getInstance(request.componentName, javaClass!!)
                            if (instance == null) {
                                result.setCode(-2)
                                StitchLogger.warn(
                                    "StitchManager",
                                    "instance is null execptoin, return"
                                )
                                return@execute
                            }
                        }

                        try {
                            val returnValue = if (request.params != null) invoker.invokeMethod(
                                method,
                                instance,
                                request.params!!,
                                null
                            ) else method.invoke(instance)
                            // Only the Pair type is checked. The types of its two components are
                            // not verified here.
                            if (returnValue is Pair<*, *>) {
                                result.setResult(returnValue)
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
                        } catch (e: Exception) {
                            result.setCode(-999)
                            StitchLogger.error("StitchManager", "execute", e)
                        }
                    }
                }
            }
            // Because of erasure, neither element type of the Pair is checked by this cast. A
            // mismatch surfaces only when the caller reads first or second as an array of the
            // declared type.
            val value = result.getResult() as Pair<Array<Int>, Array<String>>?
            if (value != null) {
                return value
            }
        }
        // Both arrays in the fallback hold exactly one element, so the two sides have equal
        // length.
        return arrayOf(0) to arrayOf("")
    }

    /**
     * A null list is allowed and is handed to the component as the argument as-is. How the
     * component treats null is up to its own method.
     */
    fun getAllSelectionArgs(list: ArrayList<String>?): ArrayList<String> {
        if (isAvailable()) {
            val request =
                ActionRequest.ActionRequestBuilder("OpenAnyFile", "getAllSelectionArgs").param(list)
                    .build()
            val invoker = StitchInvoker
            val javaClass = ClassResolver.resolve(request.componentName)
            val result: ActionResult<Any> = ActionResult()
            run execute@{
                if (!ActionInterceptor.intercept(request, result)) {
                    val method = invoker.findMethod(javaClass, request.actionName)
                    if (method == null) {
                        StitchLogger.debug(
                            "StitchManager",
                            "actionMethod is null ${request.componentName},action = ${request.actionName}"
                        )
                        result.setCode(-100)
                    } else {
                        var instance: Any? = null
                        if (Modifier.isStatic(method.modifiers)) {
                            instance = null
                        } else {
                            instance = InstanceResolver.getInstance(request.componentName, javaClass!!)
                            if (instance == null) {
                                result.setCode(-2)
                                StitchLogger.warn(
                                    "StitchManager",
                                    "instance is null execptoin, return"
                                )
                                return@execute
                            }
                        }

                        try {
                            val returnValue = if (request.params != null) invoker.invokeMethod(
                                method,
                                instance,
                                request.params!!,
                                null
                            ) else method.invoke(instance)
                            // As in getDocumentFormat, only the ArrayList type is tested, not its
                            // elements.
                            if (returnValue is ArrayList<*>) {
                                result.setResult(returnValue)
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
                        } catch (e: Exception) {
                            result.setCode(-999)
                            StitchLogger.error("StitchManager", "execute", e)
                        }
                    }
                }
            }
            // An empty list from the component is non-null and is returned as-is. Only a missing
            // result falls back to a new empty list.
            val value = result.getResult() as ArrayList<String>?
            if (value != null) {
                return value
            }
        }
        // Callers receive a new empty list on fallback and cannot tell it apart from an empty list
        // returned by the component.
        return ArrayList<String>()
    }

    /**
     * The selection arguments are passed to the component's "getDocumentSqlQuery", and the query
     * String it returns is passed back unchanged. On any failure path the result is an empty
     * string.
     */
    fun getDocumentSqlQuery(selectionArg: ArrayList<String>): String {
        if (isAvailable()) {
            val request =
                ActionRequest.ActionRequestBuilder("OpenAnyFile", "getDocumentSqlQuery").param(selectionArg)
                    .build()
            val invoker = StitchInvoker
            val javaClass = ClassResolver.resolve(request.componentName)
            val result: ActionResult<Any> = ActionResult()
            run execute@{
                if (!ActionInterceptor.intercept(request, result)) {
                    val method = invoker.findMethod(javaClass, request.actionName)
                    if (method == null) {
                        StitchLogger.debug(
                            "StitchManager",
                            "actionMethod is null ${request.componentName},action = ${request.actionName}"
                        )
                        result.setCode(-100)
                    } else {
                        var instance: Any? = null
                        if (Modifier.isStatic(method.modifiers)) {
                            instance = null
                        } else {
                            instance = InstanceResolver.getInstance(request.componentName, javaClass!!)
                            if (instance == null) {
                                result.setCode(-2)
                                StitchLogger.warn(
                                    "StitchManager",
                                    "instance is null execptoin, return"
                                )
                                return@execute
                            }
                        }

                        try {
                            val returnValue = if (request.params != null) invoker.invokeMethod(
                                method,
                                instance,
                                request.params!!,
                                null
                            ) else method.invoke(instance)
                            // A String result is accepted even if it is empty, so an empty query
                            // from the component is indistinguishable from the fallback.
                            if (returnValue is String) {
                                result.setResult(returnValue)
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
                        } catch (e: Exception) {
                            result.setCode(-999)
                            StitchLogger.error("StitchManager", "execute", e)
                        }
                    }
                }
            }
            // This cast is checked at run time, and the test at 405 already ensured that any
            // stored value is a String.
            val value = result.getResult() as String?
            if (value != null) {
                return value
            }
        }
        return ""
    }

    /**
     * The same String flow as getDocumentSqlQuery, but the component's "getDocumentCountSqlQuery"
     * receives the context instead of selection arguments.
     */
    fun getDocumentCountSqlQuery(context: Context): String {
        if (isAvailable()) {
            val request =
                ActionRequest.ActionRequestBuilder("OpenAnyFile", "getDocumentCountSqlQuery")
                    .param(context).build()
            val invoker = StitchInvoker
            val javaClass = ClassResolver.resolve(request.componentName)
            val result: ActionResult<Any> = ActionResult()
            run execute@{
                if (!ActionInterceptor.intercept(request, result)) {
                    val method = invoker.findMethod(javaClass, request.actionName)
                    if (method == null) {
                        StitchLogger.debug(
                            "StitchManager",
                            "actionMethod is null ${request.componentName},action = ${request.actionName}"
                        )
                        result.setCode(-100)
                    } else {
                        var instance: Any? = null
                        if (Modifier.isStatic(method.modifiers)) {
                            instance = null
                        } else {
                            instance = InstanceResolver.getInstance(request.componentName, javaClass!!)
                            if (instance == null) {
                                result.setCode(-2)
                                StitchLogger.warn(
                                    "StitchManager",
                                    "instance is null execptoin, return"
                                )
                                return@execute
                            }
                        }

                        try {
                            val returnValue = if (request.params != null) invoker.invokeMethod(
                                method,
                                instance,
                                request.params!!,
                                null
                            ) else method.invoke(instance)
                            // Any other return type, including a number, is rejected with code -3
                            // and leads to the empty-string default.
                            if (returnValue is String) {
                                result.setResult(returnValue)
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
                        } catch (e: Exception) {
                            result.setCode(-999)
                            StitchLogger.error("StitchManager", "execute", e)
                        }
                    }
                }
            }
            val value = result.getResult() as String?
            if (value != null) {
                return value
            }
        }
        // The fallback is the same as in getDocumentSqlQuery, so callers must handle an empty
        // string from either method.
        return ""
    }

    /**
     * Both lists are passed to the component's "classifyOtherFileByMimeType" action, whose name
     * differs from this function's. Nothing is returned, so any change to the lists is made by the
     * component itself.
     */
    fun classifyOtherFiles(docFiles: ArrayList<BaseFileBean>, otherFiles: ArrayList<BaseFileBean>) {
        if (isAvailable()) {
            val request =
                ActionRequest.ActionRequestBuilder("OpenAnyFile", "classifyOtherFileByMimeType")
                    .param(docFiles, otherFiles).build()
            val invoker = StitchInvoker
            val javaClass = ClassResolver.resolve(request.componentName)
            val result: ActionResult<Any> = ActionResult()
            // No labelled block is used, because nothing follows this branch. The early return at
            // the missing-instance check ends the function.
            if (!ActionInterceptor.intercept(request, result)) {
                val method = invoker.findMethod(javaClass, request.actionName)
                if (method == null) {
                    StitchLogger.debug(
                        "StitchManager",
                        "actionMethod is null ${request.componentName},action = ${request.actionName}"
                    )
                    result.setCode(-100)
                } else {
                    var instance: Any? = null
                    if (Modifier.isStatic(method.modifiers)) {
                        instance = null
                    } else {
                        instance = InstanceResolver.getInstance(request.componentName, javaClass!!)
                        if (instance == null) {
                            result.setCode(-2)
                            StitchLogger.warn(
                                "StitchManager",
                                "instance is null execptoin, return"
                            )
                            return
                        }
                    }

                    try {
                        val returnValue = if (request.params != null) invoker.invokeMethod(
                            method,
                            instance,
                            request.params!!,
                            null
                        ) else method.invoke(instance)
                        // The result object is not read afterwards, so neither this branch nor the
                        // -3 branch changes the two lists or the caller's view.
                        if (returnValue is Void) {
                            result.setResult(returnValue)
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
                    } catch (e: Exception) {
                        result.setCode(-999)
                        StitchLogger.error("StitchManager", "execute", e)
                    }
                }
            }
        }
    }

    /**
     * The fallback is true. For example, with the component missing, every file is reported as
     * needing the document filter, and likewise when the call fails or returns a non-Boolean.
     */
    fun isNeedDocFilter(file: BaseFileBean): Boolean {
        if (isAvailable()) {
            val request = ActionRequest.ActionRequestBuilder("OpenAnyFile", "isNeedDocFilter").param(file)
                .build()
            val invoker = StitchInvoker
            val javaClass = ClassResolver.resolve(request.componentName)
            val result: ActionResult<Any> = ActionResult()
            run execute@{
                if (!ActionInterceptor.intercept(request, result)) {
                    val method = invoker.findMethod(javaClass, request.actionName)
                    if (method == null) {
                        StitchLogger.debug(
                            "StitchManager",
                            "actionMethod is null ${request.componentName},action = ${request.actionName}"
                        )
                        result.setCode(-100)
                    } else {
                        var instance: Any? = null
                        if (Modifier.isStatic(method.modifiers)) {
                            instance = null
                        } else {
                            instance = InstanceResolver.getInstance(request.componentName, javaClass!!)
                            if (instance == null) {
                                result.setCode(-2)
                                StitchLogger.warn(
                                    "StitchManager",
                                    "instance is null execptoin, return"
                                )
                                return@execute
                            }
                        }

                        try {
                            val returnValue = if (request.params != null) invoker.invokeMethod(
                                method,
                                instance,
                                request.params!!,
                                null
                            ) else method.invoke(instance)
                            // A boxed Boolean from the reflective call passes this test. Any other
                            // type is rejected with code -3.
                            if (returnValue is Boolean) {
                                result.setResult(returnValue)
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
                        } catch (e: Exception) {
                            result.setCode(-999)
                            StitchLogger.error("StitchManager", "execute", e)
                        }
                    }
                }
            }
            // Only a stored Boolean is returned. A null result leads to the true default at the
            // end of the method.
            val value = result.getResult() as Boolean?
            if (value != null) {
                return value
            }
        }
        // This default is the opposite of canOpenFile's, so on failure this method treats every
        // file as filtered.
        return true
    }

    /**
     * The path may be null and is passed through unchanged to the component's
     * "canOpenByFileManager" action. The fallback is false, so without the component no file is
     * reported as openable here.
     */
    fun canOpenFile(path: String?): Boolean {
        if (isAvailable()) {
            val request =
                ActionRequest.ActionRequestBuilder("OpenAnyFile", "canOpenByFileManager").param(path)
                    .build()
            val invoker = StitchInvoker
            val javaClass = ClassResolver.resolve(request.componentName)
            val result: ActionResult<Any> = ActionResult()
            run execute@{
                if (!ActionInterceptor.intercept(request, result)) {
                    val method = invoker.findMethod(javaClass, request.actionName)
                    if (method == null) {
                        StitchLogger.debug(
                            "StitchManager",
                            "actionMethod is null ${request.componentName},action = ${request.actionName}"
                        )
                        result.setCode(-100)
                    } else {
                        var instance: Any? = null
                        if (Modifier.isStatic(method.modifiers)) {
                            instance = null
                        } else {
                            instance = InstanceResolver.getInstance(request.componentName, javaClass!!)
                            if (instance == null) {
                                result.setCode(-2)
                                StitchLogger.warn(
                                    "StitchManager",
                                    "instance is null execptoin, return"
                                )
                                return@execute
                            }
                        }

                        try {
                            val returnValue = if (request.params != null) invoker.invokeMethod(
                                method,
                                instance,
                                request.params!!,
                                null
                            ) else method.invoke(instance)
                            // Both true and false are stored as valid results. Only a non-Boolean
                            // return is rejected.
                            if (returnValue is Boolean) {
                                result.setResult(returnValue)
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
                        } catch (e: Exception) {
                            result.setCode(-999)
                            StitchLogger.error("StitchManager", "execute", e)
                        }
                    }
                }
            }
            // A false returned by the component is a stored value and is returned as-is. It is not
            // treated as missing.
            val value = result.getResult() as Boolean?
            if (value != null) {
                return value
            }
        }
        // The same false is returned whether the component is absent, the call was intercepted
        // without a value, or the invocation failed.
        return false
    }

    /**
     * It takes the same arguments as sortFiles minus ignoreHeadLabel, and isDesc has no default
     * here. It calls the separate "sortFileIgnoreHeadLabel" action, whose parameter list must
     * match these four arguments.
     */
    fun sortFileIgnoreHeadLabel(files: List<BaseFileBean>, sortType: Int, sortOrder: Int, isDesc: Boolean) {
        if (isAvailable()) {
            val request =
                ActionRequest.ActionRequestBuilder("OpenAnyFile", "sortFileIgnoreHeadLabel").param(files, sortType, sortOrder, isDesc).build()
            val invoker = StitchInvoker
            val javaClass = ClassResolver.resolve(request.componentName)
            val result: ActionResult<Any> = ActionResult()
            // The labelled block is not needed here, because the missing-instance return at 719
            // already ends the function.
            if (!ActionInterceptor.intercept(request, result)) {
                val method = invoker.findMethod(javaClass, request.actionName)
                if (method == null) {
                    StitchLogger.debug(
                        "StitchManager",
                        "actionMethod is null ${request.componentName},action = ${request.actionName}"
                    )
                    result.setCode(-100)
                } else {
                    var instance: Any? = null
                    if (Modifier.isStatic(method.modifiers)) {
                        instance = null
                    } else {
                        instance = InstanceResolver.getInstance(request.componentName, javaClass!!)
                        if (instance == null) {
                            result.setCode(-2)
                            StitchLogger.warn(
                                "StitchManager",
                                "instance is null execptoin, return"
                            )
                            return
                        }
                    }

                    try {
                        val returnValue = if (request.params != null) invoker.invokeMethod(
                            method,
                            instance,
                            request.params!!,
                            null
                        ) else method.invoke(instance)
                        // The result is not read after this check, so the outcome of the sort is
                        // known only through the component's effect on the files list.
                        if (returnValue is Void) {
                            result.setResult(returnValue)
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
                    } catch (e: Exception) {
                        // As in sortFiles, any other exception is logged and swallowed, and the
                        // caller gets no signal that the sort failed.
                        result.setCode(-999)
                        StitchLogger.error("StitchManager", "execute", e)
                    }
                }
            }
        }
    }
}
