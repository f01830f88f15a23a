/*
 * Forwards file-manager operations to the component registered as "Main" through reflection and
 * turns each outcome into a status code. Each forwarding method takes the same path. It checks the
 * cached presence flag, builds an ActionRequest with the module and an action string, and resolves
 * the module class. ActionInterceptor may then take over; otherwise the code finds the action
 * method by name, resolves a receiver only for instance methods, invokes it, and classifies the
 * returned value or exception. Methods that return a value read it from the ActionResult
 * afterwards and fall back to null or false. The only shared state is the lazily computed presence
 * flag.
 */
package com.oplus.filemanager.action

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModel
import com.garberex.appcompat.bottomnavigation.COUINavigationView
import app.base.BaseFileBean
import com.inno.ostitch.OsStitchHelper
import interceptor.ActionInterceptor
import invoker.StitchInvoker
import java.lang.reflect.InvocationTargetException
import logger.StitchLogger
import request.ActionRequest
import request.ActionResult
import resolver.ClassResolver
import resolver.InstanceResolver
import data.RecycleFileWrapper

/**
 * Forwards calls to the "Main" component, looking up and invoking its action methods by reflection.
 */
object MainAction {

    /**
     * Holds the presence check for "Main". OsStitchHelper.hasComponent runs on the first
     * hasComponent() call, and that answer is reused for the object's lifetime, so a later change
     * in the component's availability is not seen. Kotlin's default lazy is synchronized, so
     * concurrent first calls still produce one shared value.
     */
    private val hasComponentLazy: Lazy<Boolean> = lazy { OsStitchHelper.hasComponent("Main") }

    /**
     * Forwards to the action named "copyFileLabel", not "copyFile", with the four parameters in
     * their declared order. The Kotlin name and the action string are independent, so renaming one
     * does not change the other. Returns nothing to the caller, and does nothing when the
     * component is absent.
     */
    fun copyFile(sourcePath: String, destPath: String, copyAction: Int, mimeType: String) {
        // Every step below sits inside this check, so callers need no guard of their own before
        // calling.
        if (hasComponent()) {
            // The request carries module "Main", the action string and the positional arguments.
            // The target method must accept them in exactly this order: sourcePath, destPath,
            // copyAction, mimeType.
            val actionRequest = ActionRequest.ActionRequestBuilder("Main", "copyFileLabel").args(sourcePath, destPath, copyAction, mimeType).build()
            val stitchInvokerInstance = StitchInvoker
            val strModuleName = actionRequest.moduleName
            // The module class is resolved before the interceptor runs, so this lookup happens
            // even for calls that are then intercepted.
            val clsResolveClass = ClassResolver.resolveClass(strModuleName)
            // Local holder whose code field records which branch ended the call. The codes are:
            // -100 no method, -2 no receiver, 0 accepted return value, -3 unexpected return value,
            // -101 access failure, -102 exception inside the target, -999 anything else. The other
            // forwarders use the same scheme.
            val actionResult = ActionResult<Void>()
            // When the interceptor claims the request, no method is looked up or invoked. The
            // interceptor is given both the request and this result object.
            if (ActionInterceptor.intercept(actionRequest, actionResult)) {
                return
            }
            // The lookup uses only the resolved class and the action name; argument types play no
            // part in choosing the method.
            val methodFindMethod = StitchInvoker.findMethod(clsResolveClass, actionRequest.actionName)
            // No method of that name: the code logs at info level, sets -100 and returns without
            // invoking anything.
            if (methodFindMethod == null) {
                StitchLogger.info("StitchManager", "actionMethod is null " + actionRequest.moduleName + ",action = " + actionRequest.actionName)
                actionResult.code = -100
                return
            }
            // Stays null for a static method, because reflection calls a static method without a
            // receiver.
            var objResolveInstance: Any? = null
            // 8 is the static modifier bit: only instance methods need a receiver
            val zIsStatic = (methodFindMethod.modifiers and 8) != 0
            if (!zIsStatic) {
                // For an instance method, InstanceResolver supplies the receiver, keyed by module
                // name and resolved class.
                objResolveInstance = InstanceResolver.resolveInstance(actionRequest.moduleName, clsResolveClass!!)
                // Without a receiver the method cannot be called, so the code sets -2, logs a
                // warning and stops.
                if (objResolveInstance == null) {
                    actionResult.code = -2
                    StitchLogger.warn("StitchManager", "instance is null execptoin, return")
                    return
                }
            }
            // Each reflective failure below becomes a code and an error log, so none of these
            // exceptions reaches the caller. Only Exception subclasses are caught, so an Error
            // thrown during the call still propagates.
            try {
                // When the request has arguments, they go through StitchInvoker.invoke together
                // with the resolved receiver. A request without arguments uses Method.invoke on
                // the receiver with an empty argument list, and for a static method that receiver
                // is null.
                val objInvoke = if (actionRequest.args != null) stitchInvokerInstance.invoke(methodFindMethod, objResolveInstance, actionRequest.args!!, null) else methodFindMethod.invoke(objResolveInstance)
                // The return value is classified by its runtime type. A Void instance is stored
                // with code 0; any other outcome sets -3 and leaves data unset.
                if (objInvoke is Void) {
                    actionResult.data = objInvoke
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

    /**
     * Sends the whole path list as the argument of "operationDeleteFile". Nothing here checks the
     * list, so an empty list is forwarded like any other.
     */
    fun deleteFiles(filePathList: ArrayList<String>) {
        if (hasComponent()) {
            // Only the action string separates this request from recycleFiles and restoreFiles,
            // which build the same request shape with the same list type.
            val actionRequest = ActionRequest.ActionRequestBuilder("Main", "operationDeleteFile").args(filePathList).build()
            val stitchInvokerInstance = StitchInvoker
            val strModuleName = actionRequest.moduleName
            val clsResolveClass = ClassResolver.resolveClass(strModuleName)
            val actionResult = ActionResult<Void>()
            // Same interceptor gate and code scheme as in copyFile.
            if (ActionInterceptor.intercept(actionRequest, actionResult)) {
                return
            }
            // The lookup is again by name only, so the target must have exactly one usable method
            // called "operationDeleteFile" for the call to reach the intended method.
            val methodFindMethod = StitchInvoker.findMethod(clsResolveClass, actionRequest.actionName)
            if (methodFindMethod == null) {
                StitchLogger.info("StitchManager", "actionMethod is null " + actionRequest.moduleName + ",action = " + actionRequest.actionName)
                actionResult.code = -100
                return
            }
            var objResolveInstance: Any? = null
            // Same static-modifier test as in copyFile; for a static target, objResolveInstance
            // stays null.
            val zIsStatic = (methodFindMethod.modifiers and 8) != 0
            if (!zIsStatic) {
                objResolveInstance = InstanceResolver.resolveInstance(actionRequest.moduleName, clsResolveClass!!)
                if (objResolveInstance == null) {
                    actionResult.code = -2
                    StitchLogger.warn("StitchManager", "instance is null execptoin, return")
                    return
                }
            }
            try {
                // The arguments hold the single list, so the target method must accept one
                // parameter that the list can be passed to.
                val objInvoke = if (actionRequest.args != null) stitchInvokerInstance.invoke(methodFindMethod, objResolveInstance, actionRequest.args!!, null) else methodFindMethod.invoke(objResolveInstance)
                if (objInvoke is Void) {
                    actionResult.data = objInvoke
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

    /**
     * Has the same shape as deleteFiles; the action string "operationRecycleFile" is the only
     * thing that routes this call differently.
     */
    fun recycleFiles(filePathList: ArrayList<String>) {
        if (hasComponent()) {
            // Keep this string distinct from "operationDeleteFile" and "operationRestoreFile";
            // swapping them would silently call a different operation with the same list.
            val actionRequest = ActionRequest.ActionRequestBuilder("Main", "operationRecycleFile").args(filePathList).build()
            val stitchInvokerInstance = StitchInvoker
            val strModuleName = actionRequest.moduleName
            val clsResolveClass = ClassResolver.resolveClass(strModuleName)
            val actionResult = ActionResult<Void>()
            // An interceptor may claim this request independently of the delete and restore
            // requests, because each request carries its own action name.
            if (ActionInterceptor.intercept(actionRequest, actionResult)) {
                return
            }
            val methodFindMethod = StitchInvoker.findMethod(clsResolveClass, actionRequest.actionName)
            if (methodFindMethod == null) {
                StitchLogger.info("StitchManager", "actionMethod is null " + actionRequest.moduleName + ",action = " + actionRequest.actionName)
                actionResult.code = -100
                return
            }
            var objResolveInstance: Any? = null
            val zIsStatic = (methodFindMethod.modifiers and 8) != 0
            if (!zIsStatic) {
                objResolveInstance = InstanceResolver.resolveInstance(actionRequest.moduleName, clsResolveClass!!)
                if (objResolveInstance == null) {
                    actionResult.code = -2
                    StitchLogger.warn("StitchManager", "instance is null execptoin, return")
                    return
                }
            }
            try {
                // Failures inside the recycle operation surface only as code -102 and an error
                // log; the caller still returns normally.
                val objInvoke = if (actionRequest.args != null) stitchInvokerInstance.invoke(methodFindMethod, objResolveInstance, actionRequest.args!!, null) else methodFindMethod.invoke(objResolveInstance)
                if (objInvoke is Void) {
                    actionResult.data = objInvoke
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

    /**
     * Hands the bean list to "findFileLabelIfHad" and returns nothing. Whatever the target does
     * with the list is not read back here.
     */
    fun findFileLabel(list: List<BaseFileBean>) {
        if (hasComponent()) {
            // The list is forwarded as given, with no copy or emptiness check in this method.
            val actionRequest = ActionRequest.ActionRequestBuilder("Main", "findFileLabelIfHad").args(list).build()
            val stitchInvokerInstance = StitchInvoker
            val strModuleName = actionRequest.moduleName
            val clsResolveClass = ClassResolver.resolveClass(strModuleName)
            val actionResult = ActionResult<Void>()
            // An intercepted request ends here, before any method lookup.
            if (ActionInterceptor.intercept(actionRequest, actionResult)) {
                return
            }
            val methodFindMethod = StitchInvoker.findMethod(clsResolveClass, actionRequest.actionName)
            if (methodFindMethod == null) {
                StitchLogger.info("StitchManager", "actionMethod is null " + actionRequest.moduleName + ",action = " + actionRequest.actionName)
                actionResult.code = -100
                return
            }
            var objResolveInstance: Any? = null
            val zIsStatic = (methodFindMethod.modifiers and 8) != 0
            if (!zIsStatic) {
                objResolveInstance = InstanceResolver.resolveInstance(actionRequest.moduleName, clsResolveClass!!)
                if (objResolveInstance == null) {
                    actionResult.code = -2
                    StitchLogger.warn("StitchManager", "instance is null execptoin, return")
                    return
                }
            }
            try {
                // Any exception the target throws while working on the beans is reported as -102
                // and does not reach the caller.
                val objInvoke = if (actionRequest.args != null) stitchInvokerInstance.invoke(methodFindMethod, objResolveInstance, actionRequest.args!!, null) else methodFindMethod.invoke(objResolveInstance)
                if (objInvoke is Void) {
                    actionResult.data = objInvoke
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

    /**
     * Recycle-bin counterpart of findFileLabel: it has the same flow, but the action is
     * "findFileLabelIfHadInRecycleBin" and the argument is a list of RecycleFileWrapper.
     */
    fun findFileLabelInRecycleBin(list: List<RecycleFileWrapper>) {
        if (hasComponent()) {
            // The target method must accept the wrapper list, because a lookup by name alone
            // cannot tell it apart from an overload taking beans.
            val actionRequest = ActionRequest.ActionRequestBuilder("Main", "findFileLabelIfHadInRecycleBin").args(list).build()
            val stitchInvokerInstance = StitchInvoker
            val strModuleName = actionRequest.moduleName
            val clsResolveClass = ClassResolver.resolveClass(strModuleName)
            val actionResult = ActionResult<Void>()
            if (ActionInterceptor.intercept(actionRequest, actionResult)) {
                return
            }
            val methodFindMethod = StitchInvoker.findMethod(clsResolveClass, actionRequest.actionName)
            if (methodFindMethod == null) {
                StitchLogger.info("StitchManager", "actionMethod is null " + actionRequest.moduleName + ",action = " + actionRequest.actionName)
                actionResult.code = -100
                return
            }
            var objResolveInstance: Any? = null
            val zIsStatic = (methodFindMethod.modifiers and 8) != 0
            if (!zIsStatic) {
                objResolveInstance = InstanceResolver.resolveInstance(actionRequest.moduleName, clsResolveClass!!)
                if (objResolveInstance == null) {
                    actionResult.code = -2
                    StitchLogger.warn("StitchManager", "instance is null execptoin, return")
                    return
                }
            }
            try {
                // As in the other forwarders, a request with no arguments falls back to
                // Method.invoke with just the receiver.
                val objInvoke = if (actionRequest.args != null) stitchInvokerInstance.invoke(methodFindMethod, objResolveInstance, actionRequest.args!!, null) else methodFindMethod.invoke(objResolveInstance)
                if (objInvoke is Void) {
                    actionResult.data = objInvoke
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

    /**
     * Returns the ViewModel produced by "getMainCategoryViewModel", or null when the component is
     * absent. The obj argument is forwarded untyped, so the target decides what it accepts.
     */
    fun getMainCategoryViewModel(obj: Any?): ViewModel? {
        if (hasComponent()) {
            val actionRequest = ActionRequest.ActionRequestBuilder("Main", "getMainCategoryViewModel").args(obj).build()
            val stitchInvokerInstance = StitchInvoker
            val strModuleName = actionRequest.moduleName
            val clsResolveClass = ClassResolver.resolveClass(strModuleName)
            // The holder is typed ViewModel, so the success branch can store the returned value
            // directly.
            val actionResult = ActionResult<ViewModel>()
            // The labeled run block lets every early exit use return@execute. That leaves only the
            // block, so interception and all failure paths still end at the single read of
            // actionResult.data below.
            run execute@{
                if (ActionInterceptor.intercept(actionRequest, actionResult)) {
                    // When intercepted, no method is invoked, and the value returned below is
                    // whatever actionResult.data holds after the interceptor ran.
                    return@execute
                }
                val methodFindMethod = StitchInvoker.findMethod(clsResolveClass, actionRequest.actionName)
                if (methodFindMethod == null) {
                    StitchLogger.info("StitchManager", "actionMethod is null " + actionRequest.moduleName + ",action = " + actionRequest.actionName)
                    actionResult.code = -100
                    return@execute
                }
                var objResolveInstance: Any? = null
                val zIsStatic = (methodFindMethod.modifiers and 8) != 0
                if (!zIsStatic) {
                    // A receiver that cannot be resolved ends the block with -2, and the method
                    // then returns the unchanged data.
                    objResolveInstance = InstanceResolver.resolveInstance(actionRequest.moduleName, clsResolveClass!!)
                    if (objResolveInstance == null) {
                        actionResult.code = -2
                        StitchLogger.warn("StitchManager", "instance is null execptoin, return")
                        return@execute
                    }
                }
                try {
                    val objInvoke = if (actionRequest.args != null) stitchInvokerInstance.invoke(methodFindMethod, objResolveInstance, actionRequest.args!!, null) else methodFindMethod.invoke(objResolveInstance)
                    // Unlike the Boolean and view forwarders, this check accepts null as a
                    // success: a null or ViewModel return is stored with code 0. Any other type,
                    // for example a String, sets -3.
                    if (objInvoke == null || objInvoke is ViewModel) {
                        // The cast cannot fail, because the condition above lets through only null
                        // or a ViewModel.
                        actionResult.data = objInvoke as ViewModel?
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
            // The code is not consulted: data is returned as it stands, so null covers both a null
            // result from the target and any failed step.
            return actionResult.data
        }
        // Component absent: the method returns null without any lookup.
        return null
    }

    /**
     * Asks "getNavigationView" for a view belonging to the activity. The holder is typed
     * COUINavigationView, although this method returns the wider View?.
     */
    fun getNavigationView(activity: Activity): View? {
        if (hasComponent()) {
            val actionRequest = ActionRequest.ActionRequestBuilder("Main", "getNavigationView").args(activity).build()
            val stitchInvokerInstance = StitchInvoker
            val strModuleName = actionRequest.moduleName
            val clsResolveClass = ClassResolver.resolveClass(strModuleName)
            // The narrower holder type fixes which return values count as success in the check
            // below.
            val actionResult = ActionResult<COUINavigationView>()
            run execute@{
                // As in getMainCategoryViewModel, exits use return@execute so that control always
                // reaches the return of data.
                if (ActionInterceptor.intercept(actionRequest, actionResult)) {
                    return@execute
                }
                val methodFindMethod = StitchInvoker.findMethod(clsResolveClass, actionRequest.actionName)
                if (methodFindMethod == null) {
                    StitchLogger.info("StitchManager", "actionMethod is null " + actionRequest.moduleName + ",action = " + actionRequest.actionName)
                    actionResult.code = -100
                    return@execute
                }
                var objResolveInstance: Any? = null
                val zIsStatic = (methodFindMethod.modifiers and 8) != 0
                if (!zIsStatic) {
                    objResolveInstance = InstanceResolver.resolveInstance(actionRequest.moduleName, clsResolveClass!!)
                    if (objResolveInstance == null) {
                        actionResult.code = -2
                        StitchLogger.warn("StitchManager", "instance is null execptoin, return")
                        return@execute
                    }
                }
                try {
                    val objInvoke = if (actionRequest.args != null) stitchInvokerInstance.invoke(methodFindMethod, objResolveInstance, actionRequest.args!!, null) else methodFindMethod.invoke(objResolveInstance)
                    // Only a COUINavigationView passes. Another View, such as a plain FrameLayout
                    // instance, or a null return sets -3 and leaves data unset.
                    if (objInvoke is COUINavigationView) {
                        actionResult.data = objInvoke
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
            // Returns data without checking the code, so a rejected or failed call gives whatever
            // data held before.
            return actionResult.data
        }
        // Component absent: the method returns null.
        return null
    }

    /**
     * Boolean query to "isLabelList". The activity may be null and is forwarded unchanged; the
     * target receives null as its argument in that case.
     */
    fun isLabelList(activity: Activity?): Boolean {
        if (hasComponent()) {
            val actionRequest = ActionRequest.ActionRequestBuilder("Main", "isLabelList").args(activity).build()
            val stitchInvokerInstance = StitchInvoker
            val strModuleName = actionRequest.moduleName
            val clsResolveClass = ClassResolver.resolveClass(strModuleName)
            // The holder is typed Boolean so that the success branch stores the boxed result
            // directly.
            val actionResult = ActionResult<Boolean>()
            run execute@{
                if (ActionInterceptor.intercept(actionRequest, actionResult)) {
                    return@execute
                }
                val methodFindMethod = StitchInvoker.findMethod(clsResolveClass, actionRequest.actionName)
                if (methodFindMethod == null) {
                    StitchLogger.info("StitchManager", "actionMethod is null " + actionRequest.moduleName + ",action = " + actionRequest.actionName)
                    actionResult.code = -100
                    return@execute
                }
                var objResolveInstance: Any? = null
                val zIsStatic = (methodFindMethod.modifiers and 8) != 0
                if (!zIsStatic) {
                    objResolveInstance = InstanceResolver.resolveInstance(actionRequest.moduleName, clsResolveClass!!)
                    if (objResolveInstance == null) {
                        actionResult.code = -2
                        StitchLogger.warn("StitchManager", "instance is null execptoin, return")
                        return@execute
                    }
                }
                try {
                    val objInvoke = if (actionRequest.args != null) stitchInvokerInstance.invoke(methodFindMethod, objResolveInstance, actionRequest.args!!, null) else methodFindMethod.invoke(objResolveInstance)
                    // Reflection boxes a primitive boolean return into java.lang.Boolean, so a
                    // target declared to return boolean passes. For example, true gives data =
                    // true and code 0, while a String "true" gives -3.
                    if (objInvoke is Boolean) {
                        actionResult.data = objInvoke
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
            // Any path that leaves data null, whether failed, rejected or intercepted without a
            // value, becomes false, so false also stands for failure.
            val bool = actionResult.data
            if (bool != null) {
                return bool
            }
        }
        // Reached when the component is absent or no Boolean was stored.
        return false
    }

    /**
     * Same Boolean pattern as isLabelList, but with a non-null activity and the action
     * "isMainActivity".
     */
    fun isMainActivity(activity: Activity): Boolean {
        if (hasComponent()) {
            val actionRequest = ActionRequest.ActionRequestBuilder("Main", "isMainActivity").args(activity).build()
            val stitchInvokerInstance = StitchInvoker
            val strModuleName = actionRequest.moduleName
            val clsResolveClass = ClassResolver.resolveClass(strModuleName)
            // Each call builds its own request and holder, so concurrent callers share no result
            // object.
            val actionResult = ActionResult<Boolean>()
            run execute@{
                if (ActionInterceptor.intercept(actionRequest, actionResult)) {
                    return@execute
                }
                val methodFindMethod = StitchInvoker.findMethod(clsResolveClass, actionRequest.actionName)
                if (methodFindMethod == null) {
                    StitchLogger.info("StitchManager", "actionMethod is null " + actionRequest.moduleName + ",action = " + actionRequest.actionName)
                    actionResult.code = -100
                    return@execute
                }
                var objResolveInstance: Any? = null
                val zIsStatic = (methodFindMethod.modifiers and 8) != 0
                if (!zIsStatic) {
                    objResolveInstance = InstanceResolver.resolveInstance(actionRequest.moduleName, clsResolveClass!!)
                    if (objResolveInstance == null) {
                        actionResult.code = -2
                        StitchLogger.warn("StitchManager", "instance is null execptoin, return")
                        return@execute
                    }
                }
                try {
                    // The activity is the only argument, so the target method must take one
                    // parameter that an Activity can be passed to.
                    val objInvoke = if (actionRequest.args != null) stitchInvokerInstance.invoke(methodFindMethod, objResolveInstance, actionRequest.args!!, null) else methodFindMethod.invoke(objResolveInstance)
                    if (objInvoke is Boolean) {
                        actionResult.data = objInvoke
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
            // A missing Boolean from any branch becomes false.
            val bool = actionResult.data
            if (bool != null) {
                return bool
            }
        }
        return false
    }

    /**
     * Takes Any?, so this layer does not need the fragment's type; the object, even when it is
     * null, is forwarded to "isMainCategoryFragment" and the target does the type test.
     */
    fun isMainCategoryFragment(obj: Any?): Boolean {
        if (hasComponent()) {
            val actionRequest = ActionRequest.ActionRequestBuilder("Main", "isMainCategoryFragment").args(obj).build()
            val stitchInvokerInstance = StitchInvoker
            val strModuleName = actionRequest.moduleName
            val clsResolveClass = ClassResolver.resolveClass(strModuleName)
            // The result follows the same Boolean rules as isLabelList: a true answer requires the
            // target to return a Boolean true.
            val actionResult = ActionResult<Boolean>()
            run execute@{
                if (ActionInterceptor.intercept(actionRequest, actionResult)) {
                    return@execute
                }
                val methodFindMethod = StitchInvoker.findMethod(clsResolveClass, actionRequest.actionName)
                if (methodFindMethod == null) {
                    StitchLogger.info("StitchManager", "actionMethod is null " + actionRequest.moduleName + ",action = " + actionRequest.actionName)
                    actionResult.code = -100
                    return@execute
                }
                var objResolveInstance: Any? = null
                val zIsStatic = (methodFindMethod.modifiers and 8) != 0
                if (!zIsStatic) {
                    objResolveInstance = InstanceResolver.resolveInstance(actionRequest.moduleName, clsResolveClass!!)
                    if (objResolveInstance == null) {
                        actionResult.code = -2
                        StitchLogger.warn("StitchManager", "instance is null execptoin, return")
                        return@execute
                    }
                }
                try {
                    val objInvoke = if (actionRequest.args != null) stitchInvokerInstance.invoke(methodFindMethod, objResolveInstance, actionRequest.args!!, null) else methodFindMethod.invoke(objResolveInstance)
                    // A non-Boolean return, such as a fragment reference, sets -3, and the method
                    // then answers false.
                    if (objInvoke is Boolean) {
                        actionResult.data = objInvoke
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
            // The final answer is false unless data holds a Boolean at this point.
            val bool = actionResult.data
            if (bool != null) {
                return bool
            }
        }
        return false
    }

    /**
     * Asks "isMainCategoryViewModel" whether the given ViewModel, which may be null, belongs to
     * the main category; the forwarding and fallback rules are those of isLabelList.
     */
    fun isMainCategoryViewModel(viewModel: ViewModel?): Boolean {
        if (hasComponent()) {
            // The view model is forwarded without inspection; any type test happens in the target.
            val actionRequest = ActionRequest.ActionRequestBuilder("Main", "isMainCategoryViewModel").args(viewModel).build()
            val stitchInvokerInstance = StitchInvoker
            val strModuleName = actionRequest.moduleName
            val clsResolveClass = ClassResolver.resolveClass(strModuleName)
            val actionResult = ActionResult<Boolean>()
            run execute@{
                if (ActionInterceptor.intercept(actionRequest, actionResult)) {
                    return@execute
                }
                val methodFindMethod = StitchInvoker.findMethod(clsResolveClass, actionRequest.actionName)
                if (methodFindMethod == null) {
                    StitchLogger.info("StitchManager", "actionMethod is null " + actionRequest.moduleName + ",action = " + actionRequest.actionName)
                    actionResult.code = -100
                    return@execute
                }
                var objResolveInstance: Any? = null
                val zIsStatic = (methodFindMethod.modifiers and 8) != 0
                if (!zIsStatic) {
                    objResolveInstance = InstanceResolver.resolveInstance(actionRequest.moduleName, clsResolveClass!!)
                    if (objResolveInstance == null) {
                        actionResult.code = -2
                        StitchLogger.warn("StitchManager", "instance is null execptoin, return")
                        return@execute
                    }
                }
                try {
                    val objInvoke = if (actionRequest.args != null) stitchInvokerInstance.invoke(methodFindMethod, objResolveInstance, actionRequest.args!!, null) else methodFindMethod.invoke(objResolveInstance)
                    // Only a Boolean return is stored; for example, a target that returns null
                    // makes this method answer false.
                    if (objInvoke is Boolean) {
                        actionResult.data = objInvoke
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
            // An intercepted request answers with whatever Boolean the interceptor left in data,
            // or false if it left none.
            val bool = actionResult.data
            if (bool != null) {
                return bool
            }
        }
        return false
    }

    /**
     * Recent-view counterpart of isMainCategoryViewModel; only the action string
     * "isMainRecentViewModel" differs.
     */
    fun isMainRecentViewModel(viewModel: ViewModel?): Boolean {
        if (hasComponent()) {
            // Since the lookup is by name, the target class must provide a method with exactly
            // this name, separate from the category query.
            val actionRequest = ActionRequest.ActionRequestBuilder("Main", "isMainRecentViewModel").args(viewModel).build()
            val stitchInvokerInstance = StitchInvoker
            val strModuleName = actionRequest.moduleName
            val clsResolveClass = ClassResolver.resolveClass(strModuleName)
            val actionResult = ActionResult<Boolean>()
            run execute@{
                if (ActionInterceptor.intercept(actionRequest, actionResult)) {
                    return@execute
                }
                val methodFindMethod = StitchInvoker.findMethod(clsResolveClass, actionRequest.actionName)
                if (methodFindMethod == null) {
                    StitchLogger.info("StitchManager", "actionMethod is null " + actionRequest.moduleName + ",action = " + actionRequest.actionName)
                    actionResult.code = -100
                    return@execute
                }
                var objResolveInstance: Any? = null
                val zIsStatic = (methodFindMethod.modifiers and 8) != 0
                if (!zIsStatic) {
                    objResolveInstance = InstanceResolver.resolveInstance(actionRequest.moduleName, clsResolveClass!!)
                    if (objResolveInstance == null) {
                        actionResult.code = -2
                        StitchLogger.warn("StitchManager", "instance is null execptoin, return")
                        return@execute
                    }
                }
                try {
                    // Exceptions from the target are absorbed as -102, so a failing check answers
                    // false rather than throwing.
                    val objInvoke = if (actionRequest.args != null) stitchInvokerInstance.invoke(methodFindMethod, objResolveInstance, actionRequest.args!!, null) else methodFindMethod.invoke(objResolveInstance)
                    if (objInvoke is Boolean) {
                        actionResult.data = objInvoke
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
            // As in the other Boolean forwarders, a missing value is reported as false.
            val bool = actionResult.data
            if (bool != null) {
                return bool
            }
        }
        return false
    }

    /**
     * Triggers "loadMainCategoryItem" with the given ViewModel, which may be null, and returns
     * nothing. Loading happens, if at all, inside the target.
     */
    fun loadMainCategoryItem(viewModel: ViewModel?) {
        if (hasComponent()) {
            // The view model is the single argument; a null value is forwarded unchanged.
            val actionRequest = ActionRequest.ActionRequestBuilder("Main", "loadMainCategoryItem").args(viewModel).build()
            val stitchInvokerInstance = StitchInvoker
            val strModuleName = actionRequest.moduleName
            val clsResolveClass = ClassResolver.resolveClass(strModuleName)
            val actionResult = ActionResult<Void>()
            if (ActionInterceptor.intercept(actionRequest, actionResult)) {
                return
            }
            val methodFindMethod = StitchInvoker.findMethod(clsResolveClass, actionRequest.actionName)
            if (methodFindMethod == null) {
                StitchLogger.info("StitchManager", "actionMethod is null " + actionRequest.moduleName + ",action = " + actionRequest.actionName)
                actionResult.code = -100
                return
            }
            var objResolveInstance: Any? = null
            val zIsStatic = (methodFindMethod.modifiers and 8) != 0
            if (!zIsStatic) {
                objResolveInstance = InstanceResolver.resolveInstance(actionRequest.moduleName, clsResolveClass!!)
                if (objResolveInstance == null) {
                    actionResult.code = -2
                    StitchLogger.warn("StitchManager", "instance is null execptoin, return")
                    return
                }
            }
            try {
                // The call blocks for as long as the target method runs, because the reflective
                // call is synchronous on the caller's thread.
                val objInvoke = if (actionRequest.args != null) stitchInvokerInstance.invoke(methodFindMethod, objResolveInstance, actionRequest.args!!, null) else methodFindMethod.invoke(objResolveInstance)
                if (objInvoke is Void) {
                    actionResult.data = objInvoke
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

    /**
     * Forwards the ViewModel to "pullRefreshRecentData" and returns nothing; it follows the same
     * flow as loadMainCategoryItem.
     */
    fun pullRefreshRecentData(viewModel: ViewModel?) {
        if (hasComponent()) {
            // A null view model is forwarded unchanged; any handling of null is up to the target.
            val actionRequest = ActionRequest.ActionRequestBuilder("Main", "pullRefreshRecentData").args(viewModel).build()
            val stitchInvokerInstance = StitchInvoker
            val strModuleName = actionRequest.moduleName
            val clsResolveClass = ClassResolver.resolveClass(strModuleName)
            val actionResult = ActionResult<Void>()
            if (ActionInterceptor.intercept(actionRequest, actionResult)) {
                return
            }
            val methodFindMethod = StitchInvoker.findMethod(clsResolveClass, actionRequest.actionName)
            if (methodFindMethod == null) {
                StitchLogger.info("StitchManager", "actionMethod is null " + actionRequest.moduleName + ",action = " + actionRequest.actionName)
                actionResult.code = -100
                return
            }
            var objResolveInstance: Any? = null
            val zIsStatic = (methodFindMethod.modifiers and 8) != 0
            if (!zIsStatic) {
                objResolveInstance = InstanceResolver.resolveInstance(actionRequest.moduleName, clsResolveClass!!)
                if (objResolveInstance == null) {
                    actionResult.code = -2
                    StitchLogger.warn("StitchManager", "instance is null execptoin, return")
                    return
                }
            }
            try {
                // The target runs on the calling thread, and any exception from it is logged under
                // -102 instead of propagating.
                val objInvoke = if (actionRequest.args != null) stitchInvokerInstance.invoke(methodFindMethod, objResolveInstance, actionRequest.args!!, null) else methodFindMethod.invoke(objResolveInstance)
                if (objInvoke is Void) {
                    actionResult.data = objInvoke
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

    /**
     * Forwards a path, which may be null, to "refreshRecentFileEntityCausedByDelete" and returns
     * nothing. This method applies no path validation.
     */
    fun refreshRecentFileEntityCausedByDelete(path: String?) {
        if (hasComponent()) {
            // The single argument is the path string as given, including null.
            val actionRequest = ActionRequest.ActionRequestBuilder("Main", "refreshRecentFileEntityCausedByDelete").args(path).build()
            val stitchInvokerInstance = StitchInvoker
            val strModuleName = actionRequest.moduleName
            val clsResolveClass = ClassResolver.resolveClass(strModuleName)
            val actionResult = ActionResult<Void>()
            if (ActionInterceptor.intercept(actionRequest, actionResult)) {
                return
            }
            val methodFindMethod = StitchInvoker.findMethod(clsResolveClass, actionRequest.actionName)
            if (methodFindMethod == null) {
                StitchLogger.info("StitchManager", "actionMethod is null " + actionRequest.moduleName + ",action = " + actionRequest.actionName)
                actionResult.code = -100
                return
            }
            var objResolveInstance: Any? = null
            val zIsStatic = (methodFindMethod.modifiers and 8) != 0
            if (!zIsStatic) {
                objResolveInstance = InstanceResolver.resolveInstance(actionRequest.moduleName, clsResolveClass!!)
                if (objResolveInstance == null) {
                    actionResult.code = -2
                    StitchLogger.warn("StitchManager", "instance is null execptoin, return")
                    return
                }
            }
            try {
                // A target that throws while refreshing is reported as -102, and the caller
                // continues normally.
                val objInvoke = if (actionRequest.args != null) stitchInvokerInstance.invoke(methodFindMethod, objResolveInstance, actionRequest.args!!, null) else methodFindMethod.invoke(objResolveInstance)
                if (objInvoke is Void) {
                    actionResult.data = objInvoke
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

    /**
     * Sends the path list to "operationRestoreFile"; the flow and argument shape are those of
     * deleteFiles and recycleFiles.
     */
    fun restoreFiles(filePathList: ArrayList<String>) {
        if (hasComponent()) {
            // Only this action string distinguishes restoring from recycling or deleting the same
            // list.
            val actionRequest = ActionRequest.ActionRequestBuilder("Main", "operationRestoreFile").args(filePathList).build()
            val stitchInvokerInstance = StitchInvoker
            val strModuleName = actionRequest.moduleName
            val clsResolveClass = ClassResolver.resolveClass(strModuleName)
            val actionResult = ActionResult<Void>()
            if (ActionInterceptor.intercept(actionRequest, actionResult)) {
                return
            }
            val methodFindMethod = StitchInvoker.findMethod(clsResolveClass, actionRequest.actionName)
            if (methodFindMethod == null) {
                StitchLogger.info("StitchManager", "actionMethod is null " + actionRequest.moduleName + ",action = " + actionRequest.actionName)
                actionResult.code = -100
                return
            }
            var objResolveInstance: Any? = null
            val zIsStatic = (methodFindMethod.modifiers and 8) != 0
            if (!zIsStatic) {
                objResolveInstance = InstanceResolver.resolveInstance(actionRequest.moduleName, clsResolveClass!!)
                if (objResolveInstance == null) {
                    actionResult.code = -2
                    StitchLogger.warn("StitchManager", "instance is null execptoin, return")
                    return
                }
            }
            try {
                // The list goes through StitchInvoker.invoke together with the resolved receiver,
                // or with null for a static target.
                val objInvoke = if (actionRequest.args != null) stitchInvokerInstance.invoke(methodFindMethod, objResolveInstance, actionRequest.args!!, null) else methodFindMethod.invoke(objResolveInstance)
                if (objInvoke is Void) {
                    actionResult.data = objInvoke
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

    /**
     * Forwards the activity and the flag to "setViewPagerScrollEnabled" in that order and returns
     * nothing.
     */
    fun setViewPagerScrollEnabled(activity: Activity, enabled: Boolean) {
        if (hasComponent()) {
            // The Boolean is passed as an object argument, so the target's second parameter must
            // accept a boxed Boolean in position two.
            val actionRequest = ActionRequest.ActionRequestBuilder("Main", "setViewPagerScrollEnabled").args(activity, enabled).build()
            val stitchInvokerInstance = StitchInvoker
            val strModuleName = actionRequest.moduleName
            val clsResolveClass = ClassResolver.resolveClass(strModuleName)
            val actionResult = ActionResult<Void>()
            if (ActionInterceptor.intercept(actionRequest, actionResult)) {
                return
            }
            val methodFindMethod = StitchInvoker.findMethod(clsResolveClass, actionRequest.actionName)
            if (methodFindMethod == null) {
                StitchLogger.info("StitchManager", "actionMethod is null " + actionRequest.moduleName + ",action = " + actionRequest.actionName)
                actionResult.code = -100
                return
            }
            var objResolveInstance: Any? = null
            val zIsStatic = (methodFindMethod.modifiers and 8) != 0
            if (!zIsStatic) {
                objResolveInstance = InstanceResolver.resolveInstance(actionRequest.moduleName, clsResolveClass!!)
                if (objResolveInstance == null) {
                    actionResult.code = -2
                    StitchLogger.warn("StitchManager", "instance is null execptoin, return")
                    return
                }
            }
            try {
                // An argument mismatch raised here, for example a target expecting the flag first,
                // falls to the catch-all and is reported as -999.
                val objInvoke = if (actionRequest.args != null) stitchInvokerInstance.invoke(methodFindMethod, objResolveInstance, actionRequest.args!!, null) else methodFindMethod.invoke(objResolveInstance)
                if (objInvoke is Void) {
                    actionResult.data = objInvoke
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

    /**
     * Asks "startFragment" to open a fragment for the activity and returns the target's Boolean
     * answer. Any failure along the way also yields false.
     */
    fun startFragment(activity: Activity, type: Int, bundle: Bundle?): Boolean {
        if (hasComponent()) {
            // Three positional arguments are sent: activity, type and bundle. The bundle may be
            // null and is forwarded as null.
            val actionRequest = ActionRequest.ActionRequestBuilder("Main", "startFragment").args(activity, type, bundle).build()
            val stitchInvokerInstance = StitchInvoker
            val strModuleName = actionRequest.moduleName
            val clsResolveClass = ClassResolver.resolveClass(strModuleName)
            // The holder is typed Boolean; the target's answer reaches the caller only when it is
            // a Boolean.
            val actionResult = ActionResult<Boolean>()
            run execute@{
                if (ActionInterceptor.intercept(actionRequest, actionResult)) {
                    return@execute
                }
                val methodFindMethod = StitchInvoker.findMethod(clsResolveClass, actionRequest.actionName)
                if (methodFindMethod == null) {
                    StitchLogger.info("StitchManager", "actionMethod is null " + actionRequest.moduleName + ",action = " + actionRequest.actionName)
                    actionResult.code = -100
                    return@execute
                }
                var objResolveInstance: Any? = null
                val zIsStatic = (methodFindMethod.modifiers and 8) != 0
                if (!zIsStatic) {
                    objResolveInstance = InstanceResolver.resolveInstance(actionRequest.moduleName, clsResolveClass!!)
                    if (objResolveInstance == null) {
                        actionResult.code = -2
                        StitchLogger.warn("StitchManager", "instance is null execptoin, return")
                        return@execute
                    }
                }
                try {
                    val objInvoke = if (actionRequest.args != null) stitchInvokerInstance.invoke(methodFindMethod, objResolveInstance, actionRequest.args!!, null) else methodFindMethod.invoke(objResolveInstance)
                    // For example, if the target returns false, data is false and code is 0, so
                    // the caller sees the same false as after a failure.
                    if (objInvoke is Boolean) {
                        actionResult.data = objInvoke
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
            // Because data is read without its code, false cannot be told apart from a failed
            // invocation.
            val bool = actionResult.data
            if (bool != null) {
                return bool
            }
        }
        return false
    }

    /**
     * Forwards to "openLabelSubList" and returns nothing. The defaults are applied before the
     * request is built, so the target always receives five arguments: activity, labelId, title,
     * flag, extraFlag.
     */
    fun openLabelSubList(activity: Activity, labelId: Long, title: String, flag: Boolean = false, extraFlag: Boolean = false) {
        if (hasComponent()) {
            // Kotlin default parameters do not exist in the reflective call, so omitting flag or
            // extraFlag here still sends false for each.
            val actionRequest = ActionRequest.ActionRequestBuilder("Main", "openLabelSubList").args(activity, labelId, title, flag, extraFlag).build()
            val stitchInvokerInstance = StitchInvoker
            val strModuleName = actionRequest.moduleName
            val clsResolveClass = ClassResolver.resolveClass(strModuleName)
            val actionResult = ActionResult<Void>()
            if (ActionInterceptor.intercept(actionRequest, actionResult)) {
                return
            }
            val methodFindMethod = StitchInvoker.findMethod(clsResolveClass, actionRequest.actionName)
            if (methodFindMethod == null) {
                StitchLogger.info("StitchManager", "actionMethod is null " + actionRequest.moduleName + ",action = " + actionRequest.actionName)
                actionResult.code = -100
                return
            }
            var objResolveInstance: Any? = null
            val zIsStatic = (methodFindMethod.modifiers and 8) != 0
            if (!zIsStatic) {
                objResolveInstance = InstanceResolver.resolveInstance(actionRequest.moduleName, clsResolveClass!!)
                if (objResolveInstance == null) {
                    actionResult.code = -2
                    StitchLogger.warn("StitchManager", "instance is null execptoin, return")
                    return
                }
            }
            try {
                // An exception thrown while opening the list is absorbed as -102 and logged.
                val objInvoke = if (actionRequest.args != null) stitchInvokerInstance.invoke(methodFindMethod, objResolveInstance, actionRequest.args!!, null) else methodFindMethod.invoke(objResolveInstance)
                if (objInvoke is Void) {
                    actionResult.data = objInvoke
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

    /**
     * Forwards the old and new paths to "operationRenameFile", in that order, and returns nothing.
     */
    fun renameFile(oldPath: String, newPath: String) {
        if (hasComponent()) {
            // Swapping the two arguments would still type-check, because both are strings, so the
            // order here must match the target's parameters.
            val actionRequest = ActionRequest.ActionRequestBuilder("Main", "operationRenameFile").args(oldPath, newPath).build()
            val stitchInvokerInstance = StitchInvoker
            val strModuleName = actionRequest.moduleName
            val clsResolveClass = ClassResolver.resolveClass(strModuleName)
            val actionResult = ActionResult<Void>()
            if (ActionInterceptor.intercept(actionRequest, actionResult)) {
                return
            }
            val methodFindMethod = StitchInvoker.findMethod(clsResolveClass, actionRequest.actionName)
            if (methodFindMethod == null) {
                StitchLogger.info("StitchManager", "actionMethod is null " + actionRequest.moduleName + ",action = " + actionRequest.actionName)
                actionResult.code = -100
                return
            }
            var objResolveInstance: Any? = null
            val zIsStatic = (methodFindMethod.modifiers and 8) != 0
            if (!zIsStatic) {
                objResolveInstance = InstanceResolver.resolveInstance(actionRequest.moduleName, clsResolveClass!!)
                if (objResolveInstance == null) {
                    actionResult.code = -2
                    StitchLogger.warn("StitchManager", "instance is null execptoin, return")
                    return
                }
            }
            try {
                // Any failure of the rename inside the target surfaces only as -102 and an error
                // log.
                val objInvoke = if (actionRequest.args != null) stitchInvokerInstance.invoke(methodFindMethod, objResolveInstance, actionRequest.args!!, null) else methodFindMethod.invoke(objResolveInstance)
                if (objInvoke is Void) {
                    actionResult.data = objInvoke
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

    /**
     * Every forwarding method calls this first; the first call triggers the presence lookup, and
     * later calls return the cached answer.
     */
    fun hasComponent(): Boolean {
        return hasComponentLazy.value
    }
}
