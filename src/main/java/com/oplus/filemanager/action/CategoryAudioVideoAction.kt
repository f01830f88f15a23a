/*
 * Bridges the file manager to a separate audio/video category component through the OsStitch
 * reflection layer, and also opens the built-in audio and video category fragments directly. The
 * two start methods share one pipeline. It checks that the component is present and builds an
 * ActionRequest naming the component and method. If ActionInterceptor does not claim the request,
 * StitchInvoker finds the method, InstanceResolver supplies a receiver for non-static methods, the
 * method is invoked, and an outcome code is recorded in an ActionResult. The two show methods skip
 * that pipeline and hand a Bundle straight to MainAction.startFragment.
 */
package com.oplus.filemanager.action

import android.app.Activity
import android.os.Bundle
import com.inno.ostitch.OsStitchHelper
import com.oplus.filemanager.R
import interceptor.ActionInterceptor
import invoker.StitchInvoker
import logging.StitchLogger
import model.ActionRequest
import model.ActionResult
import resolver.ClassResolver
import resolver.InstanceResolver
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Modifier

object CategoryAudioVideoAction {

    /**
     * Computed once on first access and cached for the object's lifetime, so the answer never
     * changes afterwards. While it is false, both start methods return without doing anything.
     */
    val mHasComponent: Boolean by lazy { OsStitchHelper.hasComponent("CategoryAudioVideo") }

    fun startCategoryAudioActivity(activity: Activity) {
        if (mHasComponent) {
            // The activity is the only argument forwarded to the component's
            // startCategoryAudioActivity method.
            val action = ActionRequest.Builder("CategoryAudioVideo", "startCategoryAudioActivity").param(activity).build()
            // Resolve the component's action method and invoke it reflectively
            val clazz = ClassResolver.resolve(action.getComponentName())
            val result = ActionResult<Void>()
            // When the interceptor returns true, the request counts as handled and no method
            // lookup or reflective call is made.
            if (!ActionInterceptor.instance.intercept(action, result)) {
                val method = StitchInvoker.findMethod(clazz, action.getActionName())
                if (method == null) {
                    StitchLogger.debug("StitchManager", "actionMethod is null " + action.getComponentName() + ",action = " + action.getActionName())
                    result.setCode(-100)
                } else {
                    // A static target is invoked with a null receiver. An instance method needs an
                    // object resolved by component name and class, and without one the whole
                    // method returns early with code -2.
                    val instance: Any?
                    if (!Modifier.isStatic(method.modifiers)) {
                        instance = InstanceResolver.resolve(action.getComponentName(), clazz!!)
                        if (instance == null) {
                            result.setCode(-2)
                            StitchLogger.warn("StitchManager", "instance is null execptoin, return")
                            return
                        }
                    } else {
                        instance = null
                    }
                    // The catch order matters: IllegalAccessException (-101) and
                    // InvocationTargetException (-102, where the target method itself threw) must
                    // come before the general Exception (-999), or they would never be reached.
                    try {
                        // With parameters, StitchInvoker binds them onto the method; otherwise the
                        // method is called with no arguments.
                        val value = if (action.getParams() != null) {
                            StitchInvoker.invoke(method, instance, action.getParams()!!, null)
                        } else {
                            method.invoke(instance)
                        }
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
                    } catch (e: Exception) {
                        result.setCode(-999)
                        StitchLogger.error("StitchManager", "execute", e)
                    }
                }
            }
        }
    }

    /**
     * Opens the audio category in-process without checking mHasComponent. CATEGORY_TYPE in the
     * bundle and the fragment type passed to startFragment are both 2 and are kept equal.
     */
    fun showAudioCategory(activity: Activity) {
        val bundle = Bundle()
        bundle.putInt("TITLE_RES_ID", R.string.string_audio)
        bundle.putInt("CATEGORY_TYPE", 2)
        MainAction.startFragment(activity, 2, bundle)
    }

    /**
     * Same dispatch as startCategoryAudioActivity, differing only in the action name, so a change
     * to the pipeline has to be made in both methods.
     */
    fun startCategoryVideoActivity(activity: Activity) {
        if (mHasComponent) {
            val action = ActionRequest.Builder("CategoryAudioVideo", "startCategoryVideoActivity").param(activity).build()
            // Resolve the component's action method and invoke it reflectively
            val clazz = ClassResolver.resolve(action.getComponentName())
            val result = ActionResult<Void>()
            if (!ActionInterceptor.instance.intercept(action, result)) {
                val method = StitchInvoker.findMethod(clazz, action.getActionName())
                if (method == null) {
                    StitchLogger.debug("StitchManager", "actionMethod is null " + action.getComponentName() + ",action = " + action.getActionName())
                    result.setCode(-100)
                } else {
                    val instance: Any?
                    if (!Modifier.isStatic(method.modifiers)) {
                        instance = InstanceResolver.resolve(action.getComponentName(), clazz!!)
                        if (instance == null) {
                            result.setCode(-2)
                            StitchLogger.warn("StitchManager", "instance is null execptoin, return")
                            return
                        }
                    } else {
                        instance = null
                    }
                    try {
                        val value = if (action.getParams() != null) {
                            StitchInvoker.invoke(method, instance, action.getParams()!!, null)
                        } else {
                            method.invoke(instance)
                        }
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
                    } catch (e: Exception) {
                        result.setCode(-999)
                        StitchLogger.error("StitchManager", "execute", e)
                    }
                }
            }
        }
    }

    /**
     * Mirrors showAudioCategory with the videos title, and uses 4 both in the bundle and as the
     * startFragment argument.
     */
    fun showVideoCategory(activity: Activity) {
        val bundle = Bundle()
        bundle.putInt("TITLE_RES_ID", R.string.string_videos)
        bundle.putInt("CATEGORY_TYPE", 4)
        MainAction.startFragment(activity, 4, bundle)
    }
}
