package com.oplus.filemanager.router

import android.app.Activity
import android.view.DragEvent
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.fragment.app.Fragment
import app.animation.CategoryHelper
import app.base.BaseFileBean
import app.base.BaseVMFragment
import app.base.ToolbarSelectionFragment
import app.loader.ActionListener
import com.inno.ostitch.ActionRequest
import com.inno.ostitch.ClassResolver
import com.inno.ostitch.InstanceResolver
import com.inno.ostitch.StitchManager
import com.velvatra.common.utils.FileLogger
import interfaces.IFileChangeCallback

/**
 * Routes the main screen's calls to the part that shows a category: the category type picks the
 * component (by its router name), whose action of the same name is called. A type no component
 * serves, or a component not in this build, makes the call do nothing and return its default.
 */
object RouterUtil {
    private const val TAG = "RouterUtil"

    /** Bases of the type groups: remote devices, source apps, shortcut folders and labels each share one page. */
    private const val BASE_REMOTE_DEVICE = 1010000
    private const val BASE_SUPER_APP = 3000000
    private const val BASE_SHORTCUT_FOLDER = 4000000
    private const val BASE_LABEL = 5000000

    private val componentNames = mapOf(
        1 to "CategoryAlbumSet",
        2 to "CategoryAudioVideo",
        3 to "CategoryDocument",
        4 to "CategoryAudioVideo",
        16 to "WelmeMex",
        32 to "CategoryCompress",
        33 to "ValtaNia",
        99 to "CategoryAlbum",
        999 to "SuperApp",
        1001 to "RecycleBin",
        1003 to "Recent",
        1006 to "FileBrowser",
        1007 to "FileBrowser",
        10071 to "FileBrowser",
        1009 to "FileBrowser",
        1011 to "Main",
        1012 to "Main",
        2052 to "FileCloudBrowser",
        2053 to "FileCloudBrowser",
        2054 to "ValmeNia",
        BASE_REMOTE_DEVICE to "CategoryRemoteDevice",
        BASE_SUPER_APP to "SuperApp",
        BASE_SHORTCUT_FOLDER to "ShortcutFolder",
        BASE_LABEL to "LabelFile",
    )

    /** The group base of a type, or the type itself when it is in no group. */
    @JvmStatic
    fun getRouterBase(type: Int): Int = when {
        CategoryHelper.isMiddleCategory(type) -> BASE_REMOTE_DEVICE
        CategoryHelper.isThirdCategory(type) -> BASE_SUPER_APP
        CategoryHelper.isFourthCategory(type) -> BASE_SHORTCUT_FOLDER
        CategoryHelper.isOtherCategory(type) -> BASE_LABEL
        else -> type
    }

    /** The component object of the given router name, or null when it is not in this build. */
    @JvmStatic
    fun getByName(name: String?): Any? {
        val componentClass = ClassResolver.findClass(name) ?: return null
        return InstanceResolver.getInstance(name, componentClass)
    }

    private fun <T> call(type: Int, action: String, vararg args: Any?): T? {
        val name = componentNames[getRouterBase(type)] ?: return null
        return try {
            StitchManager.execute<T>(ActionRequest(name, action, arrayOf(*args)))
        } catch (e: ClassCastException) {
            FileLogger.e(TAG, "$name.$action returned another type", e)
            null
        }
    }

    @JvmStatic
    fun getFragment(activity: Activity, type: Int): Fragment? = call(type, "getFragment", activity)

    @JvmStatic
    fun getPickerFragment(activity: Activity?, type: Int): Fragment =
        call<Fragment>(type, "getPickerFragment", activity) ?: Fragment()

    @JvmStatic
    fun onResumeLoadData(fragment: Fragment, type: Int) {
        call<Any>(type, "onResumeLoadData", fragment)
    }

    @JvmStatic
    fun refreshFragment(fragment: Fragment, type: Int) = onResumeLoadData(fragment, type)

    @JvmStatic
    fun setIsHalfScreen(fragment: Fragment, type: Int, isHalfScreen: Boolean) {
        call<Any>(type, "setIsHalfScreen", fragment, type, isHalfScreen)
    }

    @JvmStatic
    fun setCurrentPath(fragment: Fragment, type: Int, path: String?) {
        call<Any>(type, "setCurrentFilePath", fragment, path)
    }

    @JvmStatic
    fun updateLabels(fragment: Fragment, type: Int) {
        call<Any>(type, "updateLabels", fragment)
    }

    @JvmStatic
    fun pressBack(fragment: Fragment, type: Int): Boolean = call<Boolean>(type, "pressBack", fragment) ?: false

    @JvmStatic
    fun handleSideNavigationToggle(fragment: Fragment, type: Int, isExpand: Boolean): Boolean =
        call<Boolean>(type, "onSideNavigationClicked", fragment, isExpand) ?: false

    @JvmStatic
    fun onCreateOptionsMenu(fragment: Fragment, menu: Menu, inflater: MenuInflater, type: Int) {
        call<Any>(type, "onCreateOptionsMenu", fragment, menu, inflater)
    }

    @JvmStatic
    fun onMenuItemSelected(fragment: Fragment, item: MenuItem, type: Int): Boolean =
        call<Boolean>(type, "onMenuItemSelected", fragment, item) ?: false

    @JvmStatic
    fun onNavigationItemSelected(fragment: Fragment, item: MenuItem, type: Int): Boolean =
        call<Boolean>(type, "onNavigationItemSelected", fragment, item) ?: false

    @JvmStatic
    fun fromSelectPathResult(fragment: Fragment, requestCode: Int, paths: List<String>?, type: Int) {
        call<Any>(type, "fromSelectPathResult", fragment, requestCode, paths ?: emptyList<String>())
    }

    @JvmStatic
    fun exitSelectionMode(fragment: Fragment, type: Int) {
        call<Any>(type, "exitSelectionMode", fragment)
    }

    @JvmStatic
    fun onPathRefresh(fragment: Fragment, type: Int, path: String) {
        (fragment as? IFileChangeCallback)?.onPathRefresh(path, type)
    }

    @JvmStatic
    fun onPathRemoved(path: String, fragment: Fragment) {
        (fragment as? IFileChangeCallback)?.onPathRemoved(path)
    }

    @JvmStatic
    fun onLabelRenamed(fragment: Fragment, type: Int, newName: String, labelId: Long) {
        (fragment as? IFileChangeCallback)?.onLabelRenamed(newName, labelId)
    }

    /** The paths the page took the rename to, or "" when it does not follow renames. */
    @JvmStatic
    fun onFileRenamed(fragment: Fragment, type: Int, newPath: String, file: BaseFileBean): String =
        (fragment as? IFileChangeCallback)?.onFileRenamed(newPath, file) ?: ""

    @JvmStatic
    fun handleDragEvent(fragment: Fragment, event: DragEvent?): Boolean? =
        (fragment as? ActionListener)?.handleDragEvent(event)

    /** A drag over the side list leaves the page: it drops its drag highlight. */
    @JvmStatic
    fun onDragToSideNavigation(fragment: Fragment) {
        (fragment as? ActionListener)?.handleDragEvent(null)
    }

    @JvmStatic
    fun getSelectedFiles(fragment: Fragment): ArrayList<*>? =
        (fragment as? ToolbarSelectionFragment<*>)?.getViewModel()?.getSelectedItems()

    @JvmStatic
    fun onFragmentShow(fragment: Fragment) {
        (fragment as? BaseVMFragment<*>)?.onFragmentShown()
    }

    @JvmStatic
    fun onFragmentHide(fragment: Fragment) {
        FileLogger.d(TAG, "onFragmentHide $fragment")
    }
}
