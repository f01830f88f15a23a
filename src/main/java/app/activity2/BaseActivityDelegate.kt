/*
 * Handles window setup, orientation tracking, the home menu item and permission results for a
 * COUIBaseActivity. setupWindow styles the window, runs AppInitHelper setup and, when V0 is true
 * and OrientationManager is supported, registers an observer that feeds each orientation through
 * W0 and b1. unregisterOrientationListener undoes this under the same checks, so it must come
 * after setupWindow.
 */
package app.activity2

import android.content.pm.PackageManager
import android.graphics.Color
import android.view.MenuItem
import androidx.core.view.WindowCompat
import appinit.AppInitHelper
import com.garberex.appcompat.baseview.base.COUIBaseActivity
import java.lang.ref.WeakReference
import com.velvatra.common.utils.ActivityUtils
import share.result.OrientationManager

class BaseActivityDelegate(
    val activity: COUIBaseActivity
) {

    companion object {
        /**
         * Only results that carry this code are split into granted and denied lists.
         */
        private const val REQUEST_CODE = 1000
    }

    private lateinit var observer: OrientationObserver
    val permissionsGranted = ArrayList<String>()
    val permissionsDenied = ArrayList<String>()
    private val permissionResults = ArrayList<String>()

    fun setupWindow() {
        // The value from Y0 selects the window style: 0 sets up the status bar and the home-as-up
        // button from a1, 1 draws content behind a transparent status bar, and any other value
        // leaves the window unchanged.
        when (activity.Y0()) {
            0 -> {
                ActivityUtils.setupStatusBar(activity)
                activity.supportActionBar?.setDisplayHomeAsUpEnabled(activity.a1())
            }

            1 -> {
                WindowCompat.setDecorFitsSystemWindows(activity.window, false)
                activity.window.statusBarColor = Color.TRANSPARENT
            }

            else -> {}
        }
        AppInitHelper.getInstance().setup(activity)
        if (activity.V0()) {
            val orientationManager = OrientationManager
            orientationManager.init(activity)
            if (orientationManager.isSupported()) {
                // Applies the current orientation right away, before the listener reports later
                // changes.
                activity.requestedOrientation = activity.W0(orientationManager.getOrientation())
                observer = OrientationObserver(activity)
                orientationManager.addListener(observer)
            }
        }
    }

    fun unregisterOrientationListener() {
        if (activity.V0()) {
            val orientationManager = OrientationManager
            if (orientationManager.isSupported()) {
                // observer is lateinit and is only assigned in setupWindow under these same two
                // checks.
                orientationManager.removeListener(observer)
            }
        }
    }

    fun handleOptionsItem(item: MenuItem) {
        if (item.itemId == android.R.id.home) {
            activity.finish()
        }
    }

    fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        if (requestCode == REQUEST_CODE) {
            // An empty result array skips the split. Otherwise the two arrays are read by the same
            // index: [A, B] with [GRANTED, DENIED] sends [A] to c1 and [B] to d1.
            if (grantResults.isNotEmpty()) {
                val permissionsGrantedLocal = ArrayList<String>()
                val permissionsDeniedLocal = ArrayList<String>()
                permissions.indices.forEach { index ->
                    if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                        permissionsGrantedLocal.add(permissions[index])
                    } else {
                        permissionsDeniedLocal.add(permissions[index])
                    }
                }
                activity.c1(permissionsGrantedLocal)
                activity.d1(permissionsDeniedLocal)
            }
        }
        // This runs for every request code, not only REQUEST_CODE.
        updatePermissions()
    }

    fun updatePermissions() {
        activity.e1(permissionResults)
    }

    private class OrientationObserver(
        activity: COUIBaseActivity
    ) : OrientationManager.OrientationListener {

        /**
         * The reference is weak so the listener held by OrientationManager does not keep the
         * activity alive; once the activity is collected, callbacks do nothing.
         */
        private val activityRef = WeakReference(activity)

        override fun onOrientationChanged(orientation: Int) {
            val activityInstance = activityRef.get()
            activityInstance?.run {
                requestedOrientation = activityInstance.W0(orientation)
                b1(orientation)
            }
        }
    }

}
