/*
 * Opens the super-app file view for an AppManagerItem, either as its own activity or as a fragment
 * through MainAction. Both paths pass the same five keys, and calDir derives the depth value from
 * the item type.
 */
package com.oplus.filemanager.action

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.velvatra.superappsource.helper.AppManagerItem
import com.inno.ostitch.OsStitchHelper

object SuperAppAction {

    private val hasComponent by lazy { OsStitchHelper.hasComponent("SuperApp") }

    /**
     * Type 64 yields depth 2 and every other type yields 0; for example, type 1 gives 0.
     */
    fun calDir(data: AppManagerItem): Int {
        val type = data.type
        return if (type == 64) {
            2
        } else {
            0
        }
    }

    fun startSuperAppActivity(activity: Activity?, data: AppManagerItem) {
        if (activity == null) return
        if (!isSuperAppAvailable()) return
        val fileDepth = calDir(data)
        val intent = Intent().apply {
            putExtra("TITLE", data.title)
            putExtra("TITLE_RES_ID", data.titleResId)
            putExtra("P_SUPER_PATH_LIST", data.superPathList)
            putExtra("P_PACKAGE", data.packageName)
            putExtra("SUPER_DIR_DEPTH", fileDepth)
            // This is an explicit target: the fixed class name is resolved inside the calling
            // activity's own package.
            setClassName(activity.packageName, "com.velvatra.superapp.ui.superapp.SuperAppActivity")
        }
        activity.startActivity(intent)
    }

    /**
     * Puts the same keys into a Bundle and hands it to MainAction.startFragment with 999. No
     * availability or null check is made on this path.
     */
    fun startSuperAppForResult(activity: Activity, data: AppManagerItem) {
        val bundle = Bundle()
        val fileDepth = calDir(data)
        bundle.putString("TITLE", data.title)
        bundle.putInt("TITLE_RES_ID", data.titleResId)
        bundle.putStringArray("P_SUPER_PATH_LIST", data.superPathList)
        bundle.putString("P_PACKAGE", data.packageName)
        bundle.putInt("SUPER_DIR_DEPTH", fileDepth)
        MainAction.startFragment(activity, 999, bundle)
    }

    fun isSuperAppAvailable() = hasComponent
}
