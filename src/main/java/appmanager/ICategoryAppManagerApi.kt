package appmanager

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.garberex.appcompat.reddot.COUIHintRedDot
import com.velvatra.superappsource.helper.AppManagerItem

/**
 * The app store's app-manager entry as the installer page shows it: how many user apps are
 * installed and how many can be updated, its category item and row, and opening it.
 */
interface ICategoryAppManagerApi {
    fun getUserAppCount(): Long

    fun getAppManagerItem(context: Context): AppManagerItem?

    fun openAppManager(activity: Activity)

    fun findUpdateRedDot(holdView: View): COUIHintRedDot?

    fun getUpdateAppNumber(): Int

    fun canShowAppManager(): Boolean

    fun createItemView(parent: ViewGroup): View?
}
