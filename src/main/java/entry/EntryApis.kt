package entry

import android.app.Activity

/**
 * Home grid entries that open a page of another part (item type 905); the part that owns the page
 * binds it in Koin.
 */
interface IEntryPageApi {
    fun openPage(activity: Activity)
}

/**
 * Home grid entries that start another app's flow (item type 1008); bound in Koin by its owner.
 */
interface IEntryLauncherApi {
    fun startEntry(activity: Activity)
}
