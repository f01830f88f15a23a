/*
 * Adapts the generic CloudDriveNavigator contract to the cloud drive screen in this package, and
 * keeps no state of its own. Most fragment callbacks check that the fragment is a
 * FileDriveFragment and forward to it; for any other fragment they return false or do nothing. The
 * two launch methods either start FileDriveActivity directly, in standalone or simple mode, or
 * hand a Bundle or Intent to an injected ActivityCallbacks. The file operations cast their
 * wildcard lists and consumers to concrete types and delegate to DriveFileOperator or to search,
 * auth and config helpers.
 */
package com.oplus.filemanager.melvirex

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment
import app.base.DriveFileWrapper
import cloud2.CloudDriveNavigator
import app.pelnoto.DocsAuthPrefs
import app.pelnoto.UniqueIdUtils
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.Logger
import com.oplus.filemanager.melvirex.operate.DriveFileOperator
import com.oplus.filemanager.melvirex.ui.FileDriveActivity
import com.oplus.filemanager.melvirex.ui.FileDriveFragment
import app.compat2.FeatureCompat
import app.activity.ActivityCallbacks
import cloud.prilaria.ui.BaseFileViewHolder
import java.util.function.Consumer
import search2.SearchDriveHelper
import signing.ServerConfig

/**
 * Log tag shared by every Logger call in this object.
 */
private const val TAG = "FileCloudDriveApi"

/**
 * A singleton with no fields, so each call depends only on its arguments and the global helpers it
 * reaches.
 */
object FileCloudBrowserApi : CloudDriveNavigator {
    /**
     * Each call builds a new FileDriveFragment; the activity argument is not read.
     */
    override fun getFragment(activity: Activity): Fragment {
        return FileDriveFragment()
    }

    /**
     * The picker uses the same fragment class, and the nullable activity is ignored.
     */
    override fun getPickerFragment(activity: Activity?): Fragment {
        return FileDriveFragment()
    }

    override fun setCurrentFilePath(fragment: Fragment, currentPath: String?) {

    }

    override fun fromSelectPathResult(
        fragment: Fragment,
        requestCode: Int,
        list: List<String>?
    ) {
        Logger.d(TAG, "fromSelectPathResult")
        if (fragment is FileDriveFragment) {
            // Only the first element is read; a null or empty list passes null.
            fragment.onSelect(requestCode, list?.getOrNull(0))
        }
    }

    override fun exitSelectionMode(fragment: Fragment) {

    }

    override fun permissionSuccess(fragment: Fragment) {

    }

    /**
     * Returning false for another fragment type lets the caller handle the item itself.
     */
    override fun onMenuItemSelected(fragment: Fragment, item: MenuItem): Boolean {
        if (fragment is FileDriveFragment) {
            return fragment.onOptionsItemSelected(item)
        }
        return false
    }

    override fun onResumeLoadData(fragment: Fragment) {

    }

    override fun onNavigationItemSelected(fragment: Fragment, item: MenuItem): Boolean {
        Logger.d(TAG, "onNavigationItemSelected")
        if (fragment is FileDriveFragment) {
            return fragment.onNavigationItemSelected(item)
        }
        return false
    }

    override fun pressBack(fragment: Fragment): Boolean {
        Logger.d(TAG, "pressBack")
        if (fragment is FileDriveFragment) {
            return fragment.pressBack()
        }
        return false
    }

    /**
     * Only the show flag is forwarded and drivedId is not read, so show=true leads to
     * onChildDisplayChanged(true) whatever the drive.
     */
    override fun setIsHalfScreen(fragment: Fragment, drivedId: Int, show: Boolean) {
        if (fragment is FileDriveFragment) {
            fragment.onChildDisplayChanged(show)
        }
    }

    override fun backToTop(fragment: Fragment) {

    }

    override fun onCreateOptionsMenu(fragment: Fragment, menu: Menu, inflater: MenuInflater) {
        if (fragment is FileDriveFragment) {
            fragment.onCreateOptionsMenu(menu, inflater)
        }
    }

    override fun onSideNavigationClicked(fragment: Fragment, selected: Boolean): Boolean {
        if (fragment is FileDriveFragment) {
            return fragment.onSideNavigationClicked(selected)
        }
        return false
    }

    /**
     * Its only effect is to initialise UniqueIdUtils with the given context.
     */
    override fun bindCloudService(context: Context) {
        UniqueIdUtils.init(context)
    }

    override fun startCloudDriveFragment(
        activity: Activity,
        driveId: Int,
        needTaskRoot: Boolean,
        authStorage: Boolean
    ) {
        // Either mode opens the drive in its own activity; otherwise the injected container shows it
        val useDriveActivity = FeatureCompat.isStandaloneMode() || FeatureCompat.isSimpleMode()

        // Activity path: the extras carry "file_drive_type" and "is_authorizing", and
        // FLAG_ACTIVITY_CLEAR_TOP is added only when needTaskRoot is true.
        if (useDriveActivity) {
            val intent = Intent().apply {
                putExtra("file_drive_type", driveId)
                putExtra("is_authorizing", authStorage)
            }
            if (needTaskRoot) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
            intent.setClass(activity, FileDriveActivity::class.java)
            // A failure of startActivity, such as a missing activity, is logged and not rethrown,
            // so the caller gets no signal.
            runCatching { activity.startActivity(intent) }
                .onFailure { e ->
                    Logger.e(TAG, "startCloudDriveFragment ${e.message}")
                }
        } else {
            // Container path: the same two keys go into a Bundle that is dispatched with driveId;
            // if the injector returns null, nothing happens.
            val bundle = Bundle()
            bundle.putInt("file_drive_type", driveId)
            bundle.putBoolean("is_authorizing", authStorage)
            val activityCallbacks = Injector.injectFactory<ActivityCallbacks>()
            activityCallbacks?.dispatchCommand(activity, driveId, bundle)
        }
    }

    /**
     * Unlike startCloudDriveFragment, this method always adds FLAG_ACTIVITY_CLEAR_TOP on both
     * paths.
     */
    override fun openCloudFile(activity: Activity, driveId: Int, authStorage: Boolean) {
        val useDriveActivity = FeatureCompat.isStandaloneMode() || FeatureCompat.isSimpleMode()

        if (useDriveActivity) {
            val intent = Intent().apply {
                putExtra("file_drive_type", driveId)
                putExtra("is_authorizing", authStorage)
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.setClass(activity, FileDriveActivity::class.java)
            runCatching { activity.startActivity(intent) }
                .onFailure { e ->
                    Logger.e(TAG, "startCloudDriveFragment ${e.message}")
                }
        } else {
            // This intent has no target class; it carries "start_file_cloud_drive"=true along with
            // the drive extras, and the injected callbacks decide how to start it.
            val intent = Intent()
            intent.putExtra("file_drive_type", driveId)
            intent.putExtra("start_file_cloud_drive", true)
            intent.putExtra("is_authorizing", authStorage)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

            val activityCallbacks = Injector.injectFactory<ActivityCallbacks>()
            activityCallbacks?.startActivityWithIntent(activity, intent)
        }
    }

    /**
     * Returns the icon resource that BaseFileViewHolder maps to the driveId.
     */
    override fun getCloudStatus(driveId: Int): Int {
        return BaseFileViewHolder.getIconResource(driveId)
    }

    override fun syncCloudFiles(
        activity: ComponentActivity,
        files: MutableList<*>,
        consumer: Consumer<*>
    ) {
        // The casts are unchecked because of erasure, so an element that is not a DriveFileWrapper
        // only fails once DriveFileOperator reads it.
        @Suppress("UNCHECKED_CAST")
        DriveFileOperator.confirmDeleteCloudFiles(
            activity = activity,
            files = files as List<DriveFileWrapper>,
            consumer = consumer as Consumer<Any?>
        )
    }

    /**
     * Returns the count that DriveFileOperator.deleteCloudFiles reports for the cast list.
     */
    override fun countCloudItems(files: MutableList<*>): Int {
        @Suppress("UNCHECKED_CAST")
        return DriveFileOperator.deleteCloudFiles(files as List<DriveFileWrapper>)
    }

    /**
     * The annotation covers the whole function, including the consumer cast inside it.
     */
    @Suppress("UNCHECKED_CAST")
    override fun showSignInDialog(
        activity: ComponentActivity,
        file: DriveFileWrapper,
        consumer: Consumer<*>
    ) {
        DriveFileOperator.renameCloudFile(
            activity = activity,
            file = file,
            consumer = consumer as Consumer<Any?>
        )
    }

    /**
     * Copies the search result into a new mutable list, so changes the caller makes do not touch
     * the helper's list.
     */
    override fun listCloudFiles(searchKey: String, category: Int): MutableList<DriveFileWrapper> {
        return SearchDriveHelper.searchDrive(searchKey, category).toMutableList()
    }

    override fun clearCloudCache() {
        // Runs initEnvironment on the ServerConfig singleton.
        ServerConfig.getInstance().initEnvironment()
    }

    /**
     * Passes code and state unchanged to DocsAuthPrefs.
     */
    override fun saveCloudToken(code: String, state: String) {
        DocsAuthPrefs.saveTencentAuth(code, state)
    }

    /**
     * Forwards the context, URL and type in the same order to DriveFileOperator.
     */
    override fun uploadToCloud(context: Context, fileUrl: String, fileType: String) {
        DriveFileOperator.openTencentDocs(context, fileUrl, fileType)
    }

    override fun downloadFromCloud(
        context: Context,
        fileId: String,
        fileName: String,
        fileType: String
    ) {
        // All four arguments are passed through positionally.
        DriveFileOperator.openDocumentPreview(
            context,
            fileId,
            fileName,
            fileType
        )
    }

    @Suppress("UNCHECKED_CAST")
    override fun showCloudDialog(
        activity: ComponentActivity,
        file: DriveFileWrapper,
        targetPath: String,
        consumer: Consumer<*>
    ) {
        // The consumer is cast like the others, and the target path is passed on unchanged.
        DriveFileOperator.downloadCloudFile(
            activity,
            file,
            targetPath,
            consumer as Consumer<Any?>
        )
    }
}
