/*
 * Bridges the app to a "FileCloudBrowser" component and routes to the cloud drive screen. Init and
 * authorization calls are sent through ActionRequest and silently skipped when the component is
 * missing. The two open methods choose between a standalone drive activity, on small-screen or
 * flag V devices, and the main activity. They pass the drive type and authorizing state either as
 * intent extras or, in one case, as a bundle.
 */
package com.oplus.filemanager.action

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.compat2.FeatureCompat
import com.inno.ostitch.OsStitchHelper
import request.ActionRequest
import router.RouterRequest

object FileCloudBrowserAction {

    /**
     * Evaluated lazily once and then reused by every call below.
     */
    val hasComponent: Boolean by lazy {
        OsStitchHelper.hasComponent("FileCloudBrowser")
    }

    fun initDocsEnvironment() {

        if (hasComponent) {
            ActionRequest.ActionRequestBuilder("FileCloudBrowser", "initDocsEnvironment")
                .build().execute<Unit>()
        }
    }

    fun initStd(context: Context) {
        if (hasComponent) {
            ActionRequest.ActionRequestBuilder("FileCloudBrowser", "initStd")
                .args(context)
                .build().execute<Unit>()
        }
    }

    /**
     * The code and state strings are forwarded in that order; nothing happens without the
     * component.
     */
    fun saveAuthorizationResult(code: String, state: String) {
        if (hasComponent) {
            ActionRequest.ActionRequestBuilder("FileCloudBrowser", "saveAuthorizationResult")
                .args(code, state)
                .build().execute<Unit>()
        }
    }

    /**
     * 打开cloud browser
     *
     * @param activity
     * @param driveType
     * @param isAuthorizing
     */
    fun openCloudDrive(activity: Activity, driveType: Int, isAuthorizing: Boolean) {
        // Small screen and flip devices open the drive activity, others the drive page in the main activity
        if (FeatureCompat.isSmallScreenPhone() || FeatureCompat.isFlagVEnabled()) {
            // NEW_TASK with CLEAR_TASK starts the drive activity in a fresh task, so any
            // activities already in that task are removed.
            RouterRequest.Builder(activity, "router://activity_file_drive")
                .putExtra("file_drive_type", driveType)
                .putExtra("is_authorizing", isAuthorizing)
                .build()
                .apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                }
                .start()
        } else {
            // The start_file_cloud_drive extra tells the main activity to show the drive.
            // CLEAR_TOP with NEW_TASK reuses an existing main instance and closes activities above
            // it.
            RouterRequest.Builder(activity, "router://activity_main")
                .putExtra("file_drive_type", driveType)
                .putExtra("start_file_cloud_drive", true)
                .putExtra("is_authorizing", isAuthorizing)
                .build()
                .apply {
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                }
                .start()
        }
    }

    /**
     * Open the cloud drive; on the main page the params are passed to the drive fragment as a bundle
     */
    fun openCloudDriveWithBundle(
        activity: Activity,
        driveType: Int,
        clearStack: Boolean = false,
        isAuthorizing: Boolean = false,
    ) {
        if (FeatureCompat.isSmallScreenPhone() || FeatureCompat.isFlagVEnabled()) {
            RouterRequest.Builder(activity, "router://activity_file_drive")
                .putExtra("file_drive_type", driveType)
                .putExtra("is_authorizing", isAuthorizing)
                .build()
                .apply {
                    // Unlike openCloudDrive, NEW_TASK is never set here. CLEAR_TOP is applied only
                    // when clearStack is true; otherwise the default flags remain.
                    if (clearStack) {
                        flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    }
                }
                .start()
        } else {
            // On this branch clearStack has no effect; only the drive type and authorizing state
            // reach the fragment.
            val bundle = Bundle().apply {
                putInt("file_drive_type", driveType)
                putBoolean("is_authorizing", isAuthorizing)
            }
            // The drive type is passed both as its own argument and inside the bundle.
            MainAction.startFragment(activity, driveType, bundle)
        }
    }
}
