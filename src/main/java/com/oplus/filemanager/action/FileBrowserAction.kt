/*
 * Routes file-manager navigation either to the FileBrowser stitch component or to in-app fragments
 * opened through MainAction. Component calls build an ActionRequest and run it through the private
 * execute extension, which does the reflective lookup and invocation and returns the typed result
 * or null; each such call is skipped when the component is absent. openPath chooses between the
 * OTG and plain-directory routes, and between fragment and activity, from the activity's
 * parent-child state, then may finish the calling activity.
 */
package com.oplus.filemanager.action

import stitchinvoker.StitchInvoker
import android.app.Activity
import android.os.Bundle
import stitchaction.ActionRequest
import stitchaction.ActionRequest.ActionRequestBuilder
import stitchaction.ActionResult
import com.velvatra.common.AppContext
import com.velvatra.common.helper.PathHelper
import com.velvatra.common.utils.StorageFormatter
import com.velvatra.common.utils.ToastUtil
import com.inno.ostitch.OsStitchHelper
import com.oplus.filemanager.R
import java.lang.reflect.InvocationTargetException
import java.util.ArrayList
import stitchresolver.ClassResolver
import stitchresolver.InstanceResolver
import stitchlog.StitchLogger
import stitchinterceptor.ActionInterceptor

object FileBrowserAction {

    /**
     * Computed on the first call and reused afterwards, so availability is checked only once.
     */
    private val hasComponent by lazy {
        OsStitchHelper.hasComponent("FileBrowser")
    }

    /**
     * 文件浏览主界面
     */
    fun isFileBrowser(activity: Activity): Boolean {
        if (!hasComponent()) return false
        val request = ActionRequestBuilder("FileBrowser", "isFileBrowserActivity")
            .withArgs(activity)
            .build()
        // Any failure inside execute yields null, which is reported as not being the file browser.
        return request.execute<Boolean>() ?: false
    }

    /**
     * otg文件浏览主界面
     */
    fun isOtgBrowser(activity: Activity): Boolean {
        if (!hasComponent()) return false
        val request = ActionRequestBuilder("FileBrowser", "isOtgBrowserActivity")
            .withArgs(activity)
            .build()
        return request.execute<Boolean>() ?: false
    }

    fun hasComponent(): Boolean = hasComponent

    /**
     * An intercepting ActionInterceptor short-circuits with whatever it put into result. Otherwise
     * the named method is found on the resolved class and called on a resolved instance unless
     * static. Its return value is kept only if it is a T, which the reified check allows. Failures
     * set a negative code: -100 for a missing method, -2 for a missing instance, -3 for a wrong
     * return type, and -101, -102 or -999 for thrown exceptions. The caller gets result.data().
     */
    private inline fun <reified T> ActionRequest.execute(): T? = let {
        val stitchInvoker = StitchInvoker
        val clazz = ClassResolver.resolve(it.className)
        val result = ActionResult<T>()
        if (ActionInterceptor.intercept(it, result)) return@let result.data()

        val actionMethod = StitchInvoker.findMethod(clazz, it.methodName)
        if (actionMethod == null) {
            StitchLogger.log("StitchManager", "actionMethod is null ${it.className},action = ${it.methodName}")
            result.setCode(-100)
        } else {
            var instance: Any? = null
            // Modifier.STATIC is bit 8, so for a static method instance stays null and no instance
            // is resolved.
            val isStatic = 0 != actionMethod.modifiers and 8

            if (!isStatic) {
                instance = InstanceResolver.resolve(it.className, clazz!!)
                if (instance == null) {
                    result.setCode(-2)
                    StitchLogger.logWarning("StitchManager", "instance is null execptoin, return")
                    return@let result.data()
                }
            }
            try {
                val data = if (it.args != null) {
                    stitchInvoker.invoke(actionMethod, instance, it.args!!, null)
                } else {
                    actionMethod.invoke(instance)
                }
                if (data is T) {
                    result.setData(data)
                    result.setCode(0)
                } else {
                    result.setCode(-3)
                }
            } catch (e: IllegalAccessException) {
                result.setCode(-101)
                StitchLogger.logException("StitchManager", "execute", e)
            } catch (e: InvocationTargetException) {
                result.setCode(-102)
                StitchLogger.logException("StitchManager", "execute", e)
            } catch (e: Exception) {
                result.setCode(-999)
                StitchLogger.logException("StitchManager", "execute", e)
            }
        }
        return@let result.data()
    }

    /**
     * 跳转到文件浏览主界面
     */
    fun startFileBrowserActivity(activity: Activity, path: String?,
                                 fromDetail: Boolean = false,
                                 fromOtgList: Boolean = false) {
        if (!hasComponent()) return
        // The fifth argument is always false from this entry point.
        val request = ActionRequestBuilder("FileBrowser", "startFileBrowserActivity")
            .withArgs(activity, path, fromDetail, fromOtgList, false)
            .build()
        request.execute<Void>()
    }

    /**
     * 跳转到文件浏览主界面
     */
    fun startBrowserWithDir(activity: Activity, path: String?, fromDetail: Boolean = false) {
        // Unlike the component calls, this opens fragment 1006 through MainAction and does not
        // check hasComponent. The fromDetail flag is only put when true, so it is absent
        // otherwise.
        val bundle = Bundle().apply {
            putString("CurrentDir", path)
            if(fromDetail) {
                putBoolean("fromDetail", true)
            }
        }
        MainAction.startFragment(activity, 1006, bundle)
    }

    /**
     * 打开标签
     */
    fun openFileLabel(activity: Activity, path: String?) {
        // Inside a parent-child activity that is not showing the recent fragment, the label path
        // opens in place as a directory fragment flagged fromDetail. Every other case falls
        // through to the component's label browser.
        if(ParentChildAction.isParentChildActivity(activity)) {
            if(!ParentChildAction.isRecentFragment(activity)){
                startBrowserWithDir(activity, path, true)
                return
            }
        }

        if(!hasComponent()) return

        val request = ActionRequestBuilder("FileBrowser", "startFileLabelBrowserActivity")
            .withArgs(activity, path)
            .build()
        request.execute<Void>()
    }

    /**
     * otg文件浏览主界面
     */
    fun startOtgBrowserActivity(activity: Activity, list: List<String>?,
                                fromDetail: Boolean = false,
                                fromOtgList: Boolean = false) {
        if(!hasComponent()) return

        val request = ActionRequestBuilder("FileBrowser", "startOtgBrowserActivity")
            .withArgs(activity, list, fromDetail, fromOtgList)
            .build()
        request.execute<Void>()
    }

    fun openOtgList(activity: Activity, list: List<String>?,
                    fromDetail: Boolean = false,
                    fromOtgList: Boolean = false) {
        val bundle = Bundle().apply {
            putStringArrayList("P_PATH_LIST", ArrayList(list))
            putInt("TITLE_RES_ID", R.string.storage_otg)
            putString("TITLE", activity.getString(R.string.storage_otg))
            if(fromDetail) {
                putBoolean("fromDetail", true)
            }
            if(fromOtgList) {
                putBoolean("fromOTGList", true)
            }
        }
        // More than one path selects fragment 10071, otherwise 1007; for example, a list of two
        // paths gives 10071 and a single path gives 1007.
        val dstFragmentId = if(ArrayList(list).size > 1) {
            10071
        } else {
            1007
        }
        MainAction.startFragment(activity, dstFragmentId, bundle)
    }

    fun openExternalStorage(activity: Activity, path: String?,
                            fromDetail: Boolean = false) {
        val bundle = Bundle().apply {
            putString("CurrentDir", path)
            putInt("TITLE_RES_ID", R.string.storage_external)
            putString("TITLE", activity.getString(R.string.storage_external))
            putInt("selected_item", -1)
            if(fromDetail) {
                putBoolean("fromDetail", true)
            }
        }
        MainAction.startFragment(activity, 1009, bundle)
    }

    /**
     * 跳转
     */
    fun openPath(activity: Activity, path: String, fromDetail: Boolean = true, fromOtgList: Boolean = true) {
        // A missing path shows a toast, and nothing is opened or finished.
        if (!PathHelper.isPathExist(activity, path)) {
            ToastUtil.showToast(R.string.toast_file_path_not_exist)
            return
        }

        var otgP = false
        // An sdcard path is sent down the OTG route, and otgP records that for the finish check
        // below.
        if (StorageFormatter.isSdcardPath(AppContext.context, path)) {
            otgP = true
            val otgPathList: ArrayList<String> = arrayListOf(path)
            // Only the parent-child activity on main tab 0 opens an in-place fragment; any other
            // activity or tab launches a separate browser activity.
            if(ParentChildAction.isParentChildActivity(activity) &&
                ParentChildAction.getMainTab(activity) == 0
            ) {
                openOtgList(activity, otgPathList, fromDetail, fromOtgList)
            } else {
                startOtgBrowserActivity(activity, otgPathList, fromDetail, fromOtgList)
            }
        } else {
            if(ParentChildAction.isParentChildActivity(activity) &&
                ParentChildAction.getMainTab(activity) == 0
            ) {
                startBrowserWithDir(activity, path, fromDetail)
            } else {
                startFileBrowserActivity(activity, path, fromDetail, fromOtgList)
            }
        }

        // Closes the current screen when its kind differs from the route just taken: a file
        // browser that opened an sdcard path, or an OTG browser that opened a plain path. For
        // example, a FileBrowser activity given an sdcard path finishes itself after starting the
        // OTG browser. Both checks query the component again after the new screen has been
        // started.
        if (isFileBrowser(activity) && otgP) {
            activity.finish()
        } else {
            if (isOtgBrowser(activity) && !otgP)
                activity.finish()
        }
    }

}
