/*
 * Starts the document category in one of two ways. One is through the separate CategoryDocument
 * component, using the shared reflective OsStitch dispatch. The other opens it directly as a
 * fragment with a bundle that carries a query string, titles and the list of document formats.
 * Only the component path is gated by mHasComponent.
 */
package com.oplus.filemanager.action

import android.app.Activity
import android.os.Bundle
import app.compat2.MediaStoreQuery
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

object CategoryDocumentAction {

    /**
     * Evaluated once on first use; later calls reuse the cached answer.
     */
    val mHasComponent: Boolean by lazy { OsStitchHelper.hasComponent("CategoryDocument") }

    fun startCategoryDocumentActivity(activity: Activity, title: String?) {
        if (mHasComponent) {
            val action = ActionRequest.Builder("CategoryDocument", "startCategoryDocumentActivity").param(activity, title).build()
            // Resolve the component's action method and invoke it reflectively
            val clazz = ClassResolver.resolve(action.getComponentName())
            val result = ActionResult<Void>()
            // An interceptor returning true short-circuits the method lookup and invocation below.
            if (!ActionInterceptor.instance.intercept(action, result)) {
                val method = StitchInvoker.findMethod(clazz, action.getActionName())
                if (method == null) {
                    StitchLogger.debug("StitchManager", "actionMethod is null " + action.getComponentName() + ",action = " + action.getActionName())
                    result.setCode(-100)
                } else {
                    val instance: Any?
                    if (!Modifier.isStatic(method.modifiers)) {
                        // clazz is asserted non-null only here, on the instance-method path.
                        instance = InstanceResolver.resolve(action.getComponentName(), clazz!!)
                        if (instance == null) {
                            result.setCode(-2)
                            StitchLogger.warn("StitchManager", "instance is null execptoin, return")
                            return
                        }
                    } else {
                        instance = null
                    }
                    // IllegalAccessException, InvocationTargetException and any other exception
                    // map to -101, -102 and -999 respectively, and each is logged under the
                    // StitchManager tag.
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
     * Builds the bundle without consulting mHasComponent, so it runs whether or not the component
     * is present.
     */
    fun showDocumentCategory(activity: Activity, title: String?) {
        val bundle = Bundle()
        // The query string is built by MediaStoreQuery from the same value 3 that is used as
        // CATEGORY_TYPE and as the fragment type below.
        bundle.putString("SQL", MediaStoreQuery.getMediaCountSql(3))
        bundle.putInt("TITLE_RES_ID", R.string.string_documents)
        // Both a title resource id and a possibly null title string are stored; this method does
        // not choose between them.
        bundle.putString("TITLE", title)
        bundle.putInt("CATEGORY_TYPE", 3)
        // The format list is computed from the activity at call time by
        // DocumentExtensionTypeAction.
        bundle.putStringArrayList("document_format_array", DocumentExtensionTypeAction.getDocumentFormat(activity))
        MainAction.startFragment(activity, 3, bundle)
    }
}
