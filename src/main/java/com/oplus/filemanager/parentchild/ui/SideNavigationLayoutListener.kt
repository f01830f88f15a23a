/*
 * On the first layout of the watched view, sets the side navigation state once. If the stored
 * preference says open and the screen is not small, it calls N on the drawer view and reports
 * status 1. Otherwise it calls h and reports status 2.
 */
package com.oplus.filemanager.parentchild.ui

import android.view.View
import app.ui.collapse.GroupCollapsePrefs
import com.garberex.appcompat.sidenavigation.COUISideNavigationBar
import com.velvatra.common.utils.WindowUtils

/**
 * 首次布局完成后，按侧边栏开关状态与窗口尺寸切换侧边栏模式（1 或 2）。
 */
public class SideNavigationLayoutListener(
  private val anchorBar: COUISideNavigationBar,
  private val fragment: MainCombineFragment,
) : View.OnLayoutChangeListener {
  public override fun onLayoutChange(
    view: View,
    left: Int,
    top: Int,
    right: Int,
    bottom: Int,
    oldLeft: Int,
    oldTop: Int,
    oldRight: Int,
    oldBottom: Int,
  ) {
    // Removing itself first makes the check run once, however many layouts follow.
    view.removeOnLayoutChangeListener(this)
    val sideIsOpen = GroupCollapsePrefs.isSideNavigationOpen()
    // Open preference on a small screen still takes the else branch and reports 2.
    if (sideIsOpen && !WindowUtils.isSmallScreen(anchorBar.context)) {
      fragment.sideNavigationContainer.N(fragment.sideNavigationContainer.drawerView, false)
      fragment.updateSideNavigationStatus(1)
    } else {
      fragment.sideNavigationContainer.h(fragment.sideNavigationContainer.drawerView, false)
      fragment.updateSideNavigationStatus(2)
    }
  }
}
