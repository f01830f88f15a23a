/*
 * Routes navigation, menu and fragment calls to separately enabled components by name, through a
 * reflection-based dispatcher. Each public method targets either the "Main" component, gated by a
 * cached check, or the component that an integer id maps to, gated by a per-id flag. Both maps are
 * filled once when the object is first touched. An unknown id or a disabled component gets a
 * default return (nothing, false, 0, "" or a new empty Fragment) without any dispatch. Enabled
 * calls build an ActionRequest and pass it to execute, which resolves, intercepts or invokes the
 * action and wraps the outcome in an ActionResult whose value the caller unwraps.
 */
package com.oplus.filemanager.action

import a6.StitchInvoker
import android.app.Activity
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.fragment.app.Fragment
import b6.ActionRequest
import b6.ActionResult
import com.inno.ostitch.OsStitchHelper
import i6.StitchLogger
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Modifier
import u5.ClassResolver
import u5.InstanceResolver
import z5.ActionInterceptor

object ParentChildAction {
    /**
     * Maps a component id to the component name that requests are addressed to, and several ids
     * can share one name (1006, 1007, 10071 and 1009 all give "FileBrowser"). Every id-based
     * method returns its default straight away when the id has no entry here.
     */
    private val componentNames: MutableMap<Int, String> = HashMap()
    /**
     * Holds an enablement flag under each id of componentNames, read from OsStitchHelper when the
     * maps are filled, so later changes in that state are not seen. A missing key is treated as
     * false.
     */
    private val componentEnabled: MutableMap<Int, Boolean> = HashMap()
    /**
     * Queried on the first isMainComponentEnabled call and then kept for the life of the object,
     * so the Main-targeted methods never re-check.
     */
    private val hasMainComponent: Lazy<Boolean> =
        lazy { OsStitchHelper.isEnabled("Main") }

    init {
        // Fills both maps before any public method can read them, since an object's init block
        // runs on first access.
        initMappings()
    }

    /**
     * The dispatched result is discarded, so the caller cannot tell whether the Main component
     * handled the back step.
     */
    fun backPreviousFragment(fromComponentId: Int, activity: Activity) {
        if (isMainComponentEnabled()) {
            val request = ActionRequest.Builder("Main", "backPreviousFragment")
                .withArgs(fromComponentId, activity)
                .build()
            execute<Boolean>(request)
        }
    }

    fun backToTop(fragment: Fragment, componentId: Int) {
        // Two lookups gate each id-based call: an unknown id returns at once, and a known id with
        // no flag counts as disabled and does nothing.
        val componentName = componentNames[componentId] ?: return
        val isEnabled = componentEnabled[componentId] ?: false

        if (isEnabled) {
            // For example, backToTop(fragment, 1007) looks up "FileBrowser" and, if that component
            // was enabled at init, sends action "backToTop" with the fragment as its only
            // argument.
            val request = ActionRequest.Builder(componentName, "backToTop")
                .withArgs(fragment)
                .build()
            execute<Void>(request)
        }
    }

    fun enterNextFragment(fromComponentId: Int, activity: Activity, bundle: Bundle) {
        if (isMainComponentEnabled()) {
            val request = ActionRequest.Builder("Main", "enterNextFragment")
                .withArgs(fromComponentId, activity, bundle)
                .build()
            execute<Boolean>(request)
        }
    }

    fun fromSelectPathResult(fragment: Fragment, fromComponentId: Int, path: String?, componentId: Int) {
        val componentName = componentNames[componentId] ?: return
        val isEnabled = componentEnabled[componentId] ?: false

        if (isEnabled) {
            val request = ActionRequest.Builder(componentName, "fromSelectPathResult")
                .withArgs(fragment, fromComponentId, path)
                .build()
            execute<Void>(request)
        }
    }

    fun getCurrentPath(fragment: Fragment, componentId: Int): String {
        // An id with no mapping, a disabled component or a null result value all end up as "", so
        // callers cannot tell these cases apart from a real empty path.
        val componentName = componentNames[componentId] ?: return ""
        val isEnabled = componentEnabled[componentId] ?: false

        if (isEnabled) {
            val request = ActionRequest.Builder(componentName, "getCurrentPath")
                .withArgs(fragment)
                .build()
            val result = execute<String>(request)
            return result.value ?: ""
        }
        return ""
    }

    fun getFragment(activity: Activity, componentId: Int): Fragment {
        // The fallback is a new Fragment with no content, so the caller always receives a non-null
        // fragment, even when nothing was dispatched.
        val componentName = componentNames[componentId] ?: return Fragment()
        val isEnabled = componentEnabled[componentId] ?: false

        if (isEnabled) {
            val request = ActionRequest.Builder(componentName, "getFragment")
                .withArgs(activity)
                .build()
            val result = execute<Fragment>(request)
            return result.value ?: Fragment()
        }
        return Fragment()
    }

    fun getMainTab(activity: Activity): Int {
        if (isMainComponentEnabled()) {
            val request = ActionRequest.Builder("Main", "getMainTab")
                .withArgs(activity)
                .build()
            val result = execute<Int>(request)
            // Falls back to 0 when Main gives no Int back; the same 0 is returned when Main is
            // disabled.
            return result.value ?: 0
        }
        return 0
    }

    fun getOTGFragment(activity: Activity, componentId: Int): Fragment {
        // The component is looked up under the fixed id 1007, whatever componentId is; componentId
        // is only forwarded as the second argument of the action.
        val componentName = componentNames[1007] ?: return Fragment()
        val isEnabled = componentEnabled[1007] ?: false

        if (isEnabled) {
            val request = ActionRequest.Builder(componentName, "getOTGFragment")
                .withArgs(activity, componentId)
                .build()
            val result = execute<Fragment>(request)
            return result.value ?: Fragment()
        }
        return Fragment()
    }

    fun getRecentOrLabelFragment(activity: Activity, componentId: Int): Fragment {
        val componentName = componentNames[componentId] ?: return Fragment()
        val isEnabled = componentEnabled[componentId] ?: false

        if (isEnabled) {
            // The id is both the lookup key and a forwarded argument, so the component receives
            // the same id that chose it.
            val request = ActionRequest.Builder(componentName, "getRecentOrLabelFragment")
                .withArgs(activity, componentId)
                .build()
            val result = execute<Fragment>(request)
            return result.value ?: Fragment()
        }
        return Fragment()
    }

    /**
     * Public, so a second call re-reads every enablement flag and overwrites the entries under the
     * same keys without adding any.
     */
    fun initMappings() {
        // 通用映射表 - 填充一次，长期复用
        componentNames[1] = "CategoryAlbumSet"
        componentNames[4] = "CategoryAudioVideo"
        // Ids 4 and 2 resolve to the same component, so both reach the same action methods.
        componentNames[2] = "CategoryAudioVideo"
        componentNames[3] = "CategoryDocument"
        componentNames[16] = "WelmeMex"
        componentNames[32] = "CategoryCompress"
        componentNames[33] = "ValtaNia"
        componentNames[99] = "CategoryAlbum"
        componentNames[1006] = "FileBrowser"
        componentNames[1007] = "FileBrowser"
        componentNames[10071] = "FileBrowser"
        componentNames[999] = "SuperApp"
        componentNames[1001] = "RecycleBin"
        componentNames[1003] = "Main"
        componentNames[1009] = "FileBrowser"
        componentNames[1011] = "Main"
        componentNames[1012] = "Main"
        componentNames[2052] = "FileCloudBrowser"
        componentNames[2053] = "FileCloudBrowser"

        // Each id queries OsStitchHelper on its own, even when the name repeats, so "FileBrowser"
        // is checked four times and "Main" three times.
        componentEnabled[1] = OsStitchHelper.isEnabled("CategoryAlbumSet")
        componentEnabled[4] = OsStitchHelper.isEnabled("CategoryAudioVideo")
        componentEnabled[2] = OsStitchHelper.isEnabled("CategoryAudioVideo")
        componentEnabled[3] = OsStitchHelper.isEnabled("CategoryDocument")
        componentEnabled[16] = OsStitchHelper.isEnabled("WelmeMex")
        componentEnabled[32] = OsStitchHelper.isEnabled("CategoryCompress")
        componentEnabled[33] = OsStitchHelper.isEnabled("ValtaNia")
        componentEnabled[99] = OsStitchHelper.isEnabled("CategoryAlbum")
        componentEnabled[1006] = OsStitchHelper.isEnabled("FileBrowser")
        componentEnabled[1007] = OsStitchHelper.isEnabled("FileBrowser")
        componentEnabled[10071] = OsStitchHelper.isEnabled("FileBrowser")
        componentEnabled[999] = OsStitchHelper.isEnabled("SuperApp")
        componentEnabled[1001] = OsStitchHelper.isEnabled("RecycleBin")
        componentEnabled[1009] = OsStitchHelper.isEnabled("FileBrowser")
        componentEnabled[1003] = OsStitchHelper.isEnabled("Main")
        componentEnabled[1011] = OsStitchHelper.isEnabled("Main")
        componentEnabled[1012] = OsStitchHelper.isEnabled("Main")
        componentEnabled[2052] = OsStitchHelper.isEnabled("FileCloudBrowser")
        componentEnabled[2053] = OsStitchHelper.isEnabled("FileCloudBrowser")

    }

    fun isMainComponentEnabled(): Boolean = hasMainComponent.value

    /**
     * Returns false both when Main is disabled and when its action yields no Boolean.
     */
    fun isParentChildActivity(activity: Activity): Boolean {
        if (isMainComponentEnabled()) {
            val request = ActionRequest.Builder("Main", "isParentChildActivity")
                .withArgs(activity)
                .build()
            val result = execute<Boolean>(request)
            return result.value ?: false
        }
        return false
    }

    fun isRecentFragment(activity: Activity): Boolean {
        if (isMainComponentEnabled()) {
            val request = ActionRequest.Builder("Main", "isRecentFragment")
                .withArgs(activity)
                .build()
            val result = execute<Boolean>(request)
            return result.value ?: false
        }
        return false
    }

    fun isStorageFragment(activity: Activity): Boolean {
        if (isMainComponentEnabled()) {
            val request = ActionRequest.Builder("Main", "isStorageFragment")
                .withArgs(activity)
                .build()
            val result = execute<Boolean>(request)
            return result.value ?: false
        }
        return false
    }

    fun onCreateOptionsMenu(fragment: Fragment, menu: Menu, inflater: MenuInflater, componentId: Int) {
        // The menu and inflater are passed through, and any menu changes are left to the
        // component, since the result is ignored.
        val componentName = componentNames[componentId] ?: return
        val isEnabled = componentEnabled[componentId] ?: false

        if (isEnabled) {
            val request = ActionRequest.Builder(componentName, "onCreateOptionsMenu")
                .withArgs(fragment, menu, inflater)
                .build()
            execute<Void>(request)
        }
    }

    fun onMenuItemSelected(fragment: Fragment, item: MenuItem, componentId: Int): Boolean {
        // A false return covers an unmapped id, a disabled component and a failed or non-Boolean
        // dispatch alike.
        val componentName = componentNames[componentId] ?: return false
        val isEnabled = componentEnabled[componentId] ?: false

        if (isEnabled) {
            val request = ActionRequest.Builder(componentName, "onMenuItemSelected")
                .withArgs(fragment, item)
                .build()
            val result = execute<Boolean>(request)
            return result.value ?: false
        }
        return false
    }

    fun onNavigationItemSelected(fragment: Fragment, item: MenuItem, componentId: Int): Boolean {
        val componentName = componentNames[componentId] ?: return false
        val isEnabled = componentEnabled[componentId] ?: false

        if (isEnabled) {
            val request = ActionRequest.Builder(componentName, "onNavigationItemSelected")
                .withArgs(fragment, item)
                .build()
            val result = execute<Boolean>(request)
            return result.value ?: false
        }
        return false
    }

    fun onResumeLoadData(fragment: Fragment, componentId: Int) {
        val componentName = componentNames[componentId] ?: return
        val isEnabled = componentEnabled[componentId] ?: false

        if (isEnabled) {
            val request = ActionRequest.Builder(componentName, "onResumeLoadData")
                .withArgs(fragment)
                .build()
            execute<Void>(request)
        }
    }

    fun permissionSuccess(fragment: Fragment, componentId: Int) {
        val componentName = componentNames[componentId] ?: return
        val isEnabled = componentEnabled[componentId] ?: false

        if (isEnabled) {
            val request = ActionRequest.Builder(componentName, "permissionSuccess")
                .withArgs(fragment)
                .build()
            execute<Void>(request)
        }
    }

    /**
     * The Boolean from the component is passed back to the caller; every non-dispatch case gives
     * false.
     */
    fun pressBack(fragment: Fragment, componentId: Int): Boolean {
        val componentName = componentNames[componentId] ?: return false
        val isEnabled = componentEnabled[componentId] ?: false

        if (isEnabled) {
            val request = ActionRequest.Builder(componentName, "pressBack")
                .withArgs(fragment)
                .build()
            val result = execute<Boolean>(request)
            return result.value ?: false
        }
        return false
    }

    fun setCurrentFilePath(fragment: Fragment, componentId: Int, path: String?) {
        val componentName = componentNames[componentId] ?: return
        val isEnabled = componentEnabled[componentId] ?: false

        if (isEnabled) {
            val request = ActionRequest.Builder(componentName, "setCurrentFilePath")
                .withArgs(fragment, path ?: "")
                .build()
            execute<Void>(request)
        }
    }

    fun setIsHalfScreen(fragment: Fragment, componentId: Int, isHalfScreen: Boolean) {
        val componentName = componentNames[componentId] ?: return
        val isEnabled = componentEnabled[componentId] ?: false

        if (isEnabled) {
            val request = ActionRequest.Builder(componentName, "setIsHalfScreen")
                .withArgs(fragment, componentId, isHalfScreen)
                .build()
            execute<Void>(request)
        }
    }

    // Invokes the component's action method by reflection; the returned value is kept only when it is a T.
    private inline fun <reified T> execute(request: ActionRequest): ActionResult<T> {
        // The class is resolved before interception; it is only dereferenced on the instance path
        // further down.
        val clazz = ClassResolver.findClass(request.componentName)
        val result = ActionResult<T>()
        // The interceptor receives the still-empty result, and when it returns true that result
        // goes back as the interceptor left it, with no reflection.
        if (ActionInterceptor.intercept(request, result)) {
            return result
        }
        val method = StitchInvoker.findActionMethod(clazz, request.actionName)
        // No action method of that name means code -100 and a null value, which every public
        // caller turns into its default.
        if (method == null) {
            StitchLogger.debug("StitchManager", "actionMethod is null " + request.componentName + ",action = " + request.actionName)
            result.code = -100
            return result
        }
        val instance: Any?
        if ((method.modifiers and Modifier.STATIC) == 0) {
            instance = InstanceResolver.getInstance(request.componentName, clazz!!)
            if (instance == null) {
                result.code = -2
                StitchLogger.warn("StitchManager", "instance is null execptoin, return")
                return result
            }
        } else {
            instance = null
        }
        try {
            // Requests with arguments go through StitchInvoker; requests without arguments call
            // the method with none.
            val returned = if (request.args != null) {
                StitchInvoker.invokeMethod(method, instance, request.args!!, null)
            } else {
                method.invoke(instance)
            }
            // The reified T makes this a real runtime check: a Boolean returned for
            // execute<Boolean> sets the value with code 0, while a String returned there leaves
            // the value null with code -3, and the caller falls back to false.
            if (returned is T) {
                result.value = returned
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
        // Every path returns the ActionResult, never a thrown exception from the invoke step, so
        // callers only need to check value for null.
        return result
    }
}
