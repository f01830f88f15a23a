/*
 * Implements the GlobalSearchLauncher entry points: starting search screens, posting the
 * third-party search switch as an event, and answering type checks on activities and fragments.
 * Normal search goes straight to GlobalSearchActivity. Picker search packs its arguments into a
 * Bundle and hands them to an injected ActivityCallbacks as a result for the given activity. The
 * object holds no fields, so no state is kept between calls.
 */
package com.oplus.filemanager.category.globalsearch

import android.app.Activity
import android.os.Bundle
import android.util.Log
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel as j0_2
import app.activity.ActivityCallbacks
import app.eventbus.LiteEventBus
import app.search.GlobalSearchLauncher
import app.search.result.SearchSwitchEvent
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.LazyResolver
import com.oplus.filemanager.category.globalsearch.ui.GlobalSearchActivity
import com.oplus.filemanager.category.globalsearch.ui.GlobalSearchFragment
import com.oplus.filemanager.category.globalsearch.ui.GlobalSearchFragmentViewModel
import com.oplus.filemanager.category.globalsearch.ui.GlobalSearchContainerFragment
import com.oplus.filemanager.category.globalsearch.ui.GlobalSearchListViewModel
import com.oplus.filemanager.category.globalsearch.ui.more.GlobalSearchMoreActivity
import org.koin.core.component.inject

object GlobalSearchApi : GlobalSearchLauncher {

    override fun startGlobalSearch(
        context: Activity?,
        pickerMode: Int,
        extra: String?,
        destPath: String?
    ) {
        GlobalSearchActivity.startGlobalSearch(context, pickerMode, extra, destPath)
    }

    override fun startPickerGlobalSearch(
        context: Activity?,
        pickerMode: Int,
        extra: String?,
        destPath: String?
    ) {
        // The picker mode goes under "CATEGORY_TYPE", extra under "P_PACKAGE" and the destination
        // path under "CurrentDir"; whoever reads the result must use the same keys.
        val data = Bundle()
        data.putInt("CATEGORY_TYPE", pickerMode)
        data.putString("P_PACKAGE", extra)
        data.putString("CurrentDir", destPath)
        (context)?.let {
            val activityCallbacks: ActivityCallbacks? = runCatching {
                val callbacks: ActivityCallbacks by LazyResolver.inject()
                callbacks
            }.onFailure { error ->
                FileLogger.errorWithTag("Injector", "inject has error:" + error.message)
            }.getOrNull()
            activityCallbacks?.onActivityResult(it, 1021, data)
        }
    }

    override fun setSearchEnabled(enable: Boolean) {
        Log.i("GlobalSearchApi", "notifyThirdAppSearchSwitchStatus switchOn: $enable")
        // true is sent as status 1 and false as 2 on the "third_app_search_switch_change" channel.
        val switchStatus = SearchSwitchEvent(if (enable) 1 else 2)
        LiteEventBus.getLazyInstance().sendEvent("third_app_search_switch_change", switchStatus)
    }

    override fun getSearchState(fragment: Any?, excludePicker: Boolean): j0_2? {
        // Returns a view model only for a GlobalSearchFragment; when excludePicker is set, a
        // GlobalSearchListViewModel counts as absent and null is returned.
        return (fragment as? GlobalSearchFragment)
            ?.viewModel
            ?.let { it as GlobalSearchFragmentViewModel }
            ?.let {
                if (excludePicker && it is GlobalSearchListViewModel)
                    null
                else
                    it
            }
    }

    /**
     * Plain type check; any other object, including null, gives false.
     */
    override fun isSearchResult(fragment: Any?): Boolean {
        return fragment is GlobalSearchFragment
    }

    override fun canStartSearch(context: Activity?): Boolean {
        return context is GlobalSearchActivity
    }

    override fun isSearchAvailable(context: Activity?): Boolean {
        return context is GlobalSearchMoreActivity
    }

    /**
     * Each call builds a new container fragment rather than reusing one.
     */
    override fun getSearchFragment(): Fragment? {
        return GlobalSearchContainerFragment()
    }
}
