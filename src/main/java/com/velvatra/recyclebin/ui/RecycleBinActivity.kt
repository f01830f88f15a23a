/*
 * Hosts the recycle-bin screen. It attaches one RecycleBinNewFragment to main_frame with a title
 * taken from the launching intent. Menu, navigation-item and back events are forwarded to that
 * fragment. Two bottom navigation controllers, normal and edit, are swapped by switchNavigation,
 * which keeps at most one showing and reapplies the bottom padding to both.
 */
package com.velvatra.recyclebin.ui

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.garberex.appcompat.material.navigation.NavigationBarView
import com.velvatra.common.MyApplication
import com.velvatra.common.base.BaseVMActivity
import com.velvatra.common.controller.navigation.NavigationController
import com.velvatra.common.controller.navigation.NavigationType
import com.velvatra.common.dragselection.DragSelectionListener
import com.velvatra.common.utils.IntentExtrasUtil
import com.velvatra.common.utils.Logger2
import com.velvatra.common.utils.TrackingUtils
import app.loader.ActionResultListener
import app.loader.BackPressHandler
import app.navigation.NavigationItemController
import res.R

class RecycleBinActivity :
  BaseVMActivity(), NavigationItemController, NavigationBarView.c_2,
  BaseVMActivity.ActivityCallback, DragSelectionListener {

  override val layoutId: Int
    get() = R.layout.activity_recycle_bin

  private var actionResultListener: ActionResultListener? = null
  private var title: String? = null
  /**
   * -1 means no title resource was passed.
   */
  private var titleResId: Int = -1

  private var rootLayout: ViewGroup? = null

  private var currentFragment: Fragment? = null

  override fun onPermissionSuccess(isRefresh: Boolean?) {
    super.onPermissionSuccess(isRefresh)
    // Posting defers the reload to the view's message queue; before initViews sets rootLayout, no
    // reload happens.
    rootLayout?.post { refreshFragmentData(this) }
  }

  fun getNavigationController(): NavigationController {
    return normalNavigationController
  }

  override fun setNavigationBinder(actionActivityResultListener: ActionResultListener) {
    this.actionResultListener = actionActivityResultListener
  }

  override fun refreshCurrentPage(action: String?, from: String?) {
    Logger2.debugWithTag(TAG, "refreshCurrentPage")
  }

  fun updatePermissionEmptyView() {
    (currentFragment as? RecycleBinNewFragment)?.setPermissionEmptyVisible(View.VISIBLE)
  }

  fun onDataEmpty() {
  }

  override fun reset() {
    Logger2.warnWithTag(TAG, "showNavigation not impl, please use showNavigation(uiMode: Int)")
    // Any mode other than 1 shows the edit controller, so reset lands in edit navigation.
    switchNavigation(2)
    onPaddingUpdated()
  }

  override fun onPaddingUpdated() {
    // Both controllers get the same padding, so the hidden one already fits when it is switched
    // in.
    editNavigationController.adjustBottomPadding(getNavPaddingBottom())
    normalNavigationController.adjustBottomPadding(getNavPaddingBottom())
  }

  private fun attachMainFragment() {
    (supportFragmentManager.findFragmentByTag(TAG)
      ?: RecycleBinNewFragment()).apply {
      if (this is RecycleBinNewFragment) {
        setTitle(this@RecycleBinActivity.title ?: "")
      }
    }.let { fragment ->
      fragment.arguments = Bundle().apply {
        putString("TITLE", title)
        putInt("TITLE_RES_ID", titleResId)
      }
      supportFragmentManager.beginTransaction().apply {
        replace(R.id.main_frame, fragment, TAG)
        show(fragment)
        // Allows a commit after state is saved; currentFragment is set at once, even though the
        // transaction runs later.
        commitAllowingStateLoss()
        currentFragment = fragment
      }
    }
  }

  private fun handleIntentData() {
    Logger2.debugWithTag(TAG, "handleIntentData from router")
    titleResId = IntentExtrasUtil.getIntExtra(intent, "TITLE_RES_ID", -1)
    // Example: with TITLE_RES_ID absent, this gives -1, then the empty string, then the TITLE
    // extra; a resource whose text is empty also falls back to the extra.
    title = (if (titleResId > 0) {
      getString(titleResId)
    } else {
      ""
    }).ifEmpty {
      IntentExtrasUtil.getStringExtra(intent, "TITLE")
    }
  }

  override fun refresh() {
    // Each controller is detached if it is showing and hidden otherwise.
    if (editNavigationController.isNavigationShowing()) {
      editNavigationController.detachNavigation(this)
    } else {
      editNavigationController.hideNavigation(this)
    }
    if (normalNavigationController.isNavigationShowing()) {
      normalNavigationController.detachNavigation(this)
    } else {
      normalNavigationController.hideNavigation(this)
    }

  }

  fun resetRecyclerViewState() {
    recycleBinFragment?.let {
      it.recyclerView?.resetScrollPosition()
    }
  }

  override fun setNavigateItemAble(isEnable: Boolean, hasDrm: Boolean, updateUIOnly: Boolean) {
    Logger2.debugWithTag(TAG, "setNavigateItemEnable isEnable = $isEnable mHasDrm = $hasDrm")
    editNavigationController.setNavigateItemAble(isEnable, hasDrm)
  }

  /**
   * Created on first use and bound to this activity's lifecycle; the edit controller uses
   * navigation_tool and the normal one uses navigation_def.
   */
  private val editNavigationController by lazy {
    NavigationController(
      lifecycle,
      NavigationType.RECYCLE_EDIT,
      R.id.navigation_tool
    )
  }

  private val normalNavigationController by lazy {
    NavigationController(
      lifecycle,
      NavigationType.RECYCLE_NORMAL,
      R.id.navigation_def
    )
  }


  fun switchNavigation(mode: Int) {
    // Mode 1 shows normal navigation with its items enabled; edit items are enabled only through
    // setNavigateItemAble.
    if (mode == 1) {
      if (editNavigationController.isNavigationShowing()) {
        editNavigationController.detachNavigation(this)
      }
      if (!normalNavigationController.isNavigationShowing()) {
        normalNavigationController.showNavigation(this)
      }
      normalNavigationController.setNavigateItemAble(true, false)
    } else {
      if (normalNavigationController.isNavigationShowing()) {
        normalNavigationController.detachNavigation(this)
      }
      if (!editNavigationController.isNavigationShowing()) {
        editNavigationController.showNavigation(this)
      }
    }
    onPaddingUpdated()
  }

  private val recycleBinFragment: RecycleBinNewFragment?
    get() = (currentFragment as? RecycleBinNewFragment)

  override fun onBackPressed() {
    // Back is consumed only when the fragment is a BackPressHandler and pressBack returns true.
    if ((recycleBinFragment as? BackPressHandler)?.pressBack() == true) {
      return
    }
    super.onBackPressed()
  }

  override fun onCreateOptionsMenu(menu: Menu): Boolean {
    recycleBinFragment?.onCreateOptionsMenu(menu, menuInflater)
    // Returns true even without a fragment, so the menu is still shown.
    return true
  }

  override fun onDestroy() {
    super.onDestroy()
    Logger2.debugWithTag(TAG, "onDestroy")
  }

  override fun onNavigationItemSelected(it: MenuItem): Boolean {
    // With no fragment, the selection is reported as unhandled.
    return recycleBinFragment?.onNavigationItemSelected(it) == true
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    // super runs only when there is no RecycleBinNewFragment; otherwise the fragment's answer
    // stands.
    return recycleBinFragment?.onMenuItemSelected(item) ?: super.onOptionsItemSelected(item)
  }


  override fun initViews() {
    // The title must be read before attachMainFragment puts it into the fragment's arguments.
    handleIntentData()
    rootLayout = findViewById(R.id.root_layout)
    attachMainFragment()
  }

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    outState.putBoolean("need_reload", true)
  }

  companion object {
    private const val TAG = "RecycleBinActivity"

    /**
     * Does nothing unless the current fragment is a RecycleBinNewFragment.
     */
    private fun refreshFragmentData(activity: RecycleBinActivity) {
      (activity.currentFragment as? RecycleBinNewFragment)?.onResumeLoadData()
    }
  }

  fun reportOpenTimes() {
    // Sends a fixed event name and id using the application context, not this activity.
    TrackingUtils.reportCommonEvent(
      MyApplication.appContext,
      "recycle_bin_oepn_times",
      "2001609"
    )
  }

}
