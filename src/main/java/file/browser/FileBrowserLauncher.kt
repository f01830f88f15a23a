package file.browser

import android.app.Activity
import androidx.fragment.app.Fragment
import app.lifecycle.FragmentNavigator

/**
 * The file browser as the other pages reach it (FileBrowserApi): phone storage, SD card and OTG
 * pages, as an activity or as a fragment of the parent-child host. The flags left out by a caller
 * are false, except in toFileBrowserActivity, where they are true.
 */
interface FileBrowserLauncher : FragmentNavigator {
    fun isFromShortcutFolder(activity: Activity): Boolean

    fun createFragment(activity: Activity?, type: Int): Fragment

    fun getBrowserFragment(): Fragment

    fun getStoragePath(activity: Activity): String

    fun exitShortcutFolder(activity: Activity)

    fun startFileBrowserActivity(
        activity: Activity,
        currentDir: String?,
        needClearTop: Boolean = false,
        fromDetail: Boolean = false,
        isFromShortcutFolder: Boolean = false
    )

    fun startFileBrowserFragment(
        activity: Activity,
        currentDir: String?,
        fromDetail: Boolean = false,
        isFromShortcutFolder: Boolean = false
    )

    fun startOtgBrowserActivity(
        activity: Activity,
        arrayList: List<String>?,
        needClearTop: Boolean = false,
        fromDetail: Boolean = false
    )

    fun startOtgBrowserFragment(
        activity: Activity,
        arrayList: List<String>?,
        fromDetail: Boolean = false,
        isFromOtgList: Boolean = false
    )

    fun startSdCardBrowserActivity(activity: Activity, currentDir: String?)

    fun startSdCardBrowserFragment(activity: Activity, currentDir: String?, fromDetail: Boolean = false)

    fun toFileBrowserActivity(
        activity: Activity,
        path: String,
        needClearTop: Boolean = true,
        fromDetail: Boolean = true
    )
}
