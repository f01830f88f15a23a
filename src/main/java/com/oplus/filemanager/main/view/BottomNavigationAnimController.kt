/*
 * Coordinates switching the bottom area between the main tab bar and a secondary tool bar,
 * chaining one bar's hide into the other's show. showToolNav hides the main bar, whose hide-start
 * and hide-end callbacks prepare and then show the sub controller; hideToolNav hides the sub bar
 * and, if the show-tab supplier says so, shows the main bar again. toolNavHidden works as a busy
 * flag: it is set when a switch starts and cleared by the end callback that finishes it, and both
 * switch methods return early while it is set. The last activity passed in is kept so the
 * callbacks can reach the sub controller.
 */
package com.oplus.filemanager.main.view

import android.app.Activity
import android.util.Log
import android.view.View
import android.view.ViewGroup
import com.garberex.appcompat.bottomnavigation.COUINavigationView
import com.velvatra.common.controller.navigation.NavigationCallback
import com.velvatra.common.controller.navigation.NavigationController
import java.util.function.BooleanSupplier
import java.util.function.Consumer

class BottomNavigationAnimController(
    private var mainNavigationTool: COUINavigationView,
    private var showTabSupplier: BooleanSupplier,
) {
    /**
     * True from the main bar's show start until its hide start; this value goes to the show-tab
     * consumer when either bar's show ends.
     */
    private var showing = false
    private var subNavigationTool: NavigationController? = null
    /**
     * Busy flag for a switch in progress, not a visibility state: true between showToolNav or
     * hideToolNav and the end callback that completes the switch.
     */
    private var toolNavHidden = false
    private var activity: Activity? = null
    /**
     * Last width given to showToolNav or updateToolNavWidth; used to size the sub bar when the
     * main bar's hide ends.
     */
    private var width = 0
    /**
     * Discards the value until setShowTabConsumer replaces it.
     */
    private var showTabConsumer: Consumer<Boolean> =
        object : Consumer<Boolean> {
            override fun accept(showTab: Boolean) {
                ignoreShowTab(showTab)
            }
        }

    init {
        mainNavigationTool.setOnAnimatorShowHideListener(object : COUINavigationView.OnNavigationShowHideListener {
            override fun onAnimationShowStart() {
                Log.d(TAG, "main show start...")
                mainNavigationTool.visibility = View.VISIBLE
                showing = true
            }

            override fun onAnimationShowUpdate(value: Int) {}

            override fun onAnimationShowEnd() {
                Log.e(TAG, "main show end...")
                toolNavHidden = false
                showTabConsumer.accept(showing)
            }

            override fun onAnimationHideEnd() {
                Log.e(TAG, "main hide end... width:$width")
                toolNavHidden = false
                // With no activity set, or after release, the sub bar is not shown, though the
                // busy flag was already cleared above.
                activity?.let {
                    subNavigationTool?.showNavigation(it, width)
                }
            }

            override fun onAnimationHideUpdate(value: Int) {}

            override fun onAnimationHideStart() {
                Log.d(TAG, "main hide start...")
                showing = false
                activity?.let {
                    subNavigationTool?.prepareNavigation(it)
                }
            }
        })
    }

    fun updateActivity(activity: Activity) {
        // The navigation tool takes the activity with each call; only this controller keeps it.
        this.activity = activity
    }

    fun setSubNavigationTool(target: NavigationController) {
        Log.e(TAG, "setSubNavigationTool ${target.getNavigationType()}")
        subNavigationTool = target
        target.setNavigationCallback(object : NavigationCallback {

            override fun onShowAnimationEnd() {
                super.onShowAnimationEnd()
                Log.e(TAG, "sub show end...")
                toolNavHidden = false
                showTabConsumer.accept(showing)
            }

            override fun onHideAnimationEnd() {
                super.onHideAnimationEnd()
                // Asked at hide end, not when hideToolNav was called; when true, the main bar is
                // shown and the busy flag stays set until onAnimationShowEnd clears it.
                val showTab = showTabSupplier.getAsBoolean()
                Log.e(TAG, "sub hide end... showTab:$showTab")
                if (!showTab) {
                    toolNavHidden = false
                } else {
                    mainNavigationTool.show()
                }
            }
        })
    }

    fun isMainNavHidden(navigationView: COUINavigationView): Boolean {
        if (navigationView.visibility == View.GONE) {
            return true
        }
        // A negative bottom margin also counts as hidden, so -56 is hidden while 0 is not; layout
        // params without margins count as 0.
        return ((navigationView.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0) < 0
    }

    /**
     * 由子导航切换为主导航
     */
    fun showMainTabNav() {
        if (isMainNavHidden(mainNavigationTool)) {
            Log.d(TAG, "showMainTabNav")
            mainNavigationTool.show(false)
        }
    }

    /**
     * 由子导航切换为主导航
     */
    fun hideToolNav(activity: Activity) {
        this.activity = activity
        if (toolNavHidden) {
            Log.e(TAG, "hideToolNav return...")
            return
        }
        Log.d(TAG, "hideToolNav start...")
        subNavigationTool?.let {
            // Returns without setting the busy flag, so the main bar is not shown from here
            // either.
            if (!it.isNavigationShowing()) {
                Log.e(TAG, "hideToolNav is already hide")
                return
            }
            it.hideNavigation(activity)
            toolNavHidden = true
            // The sub tool hides at once, with no animation to tell its end: it ends here.
            it.listener?.onHideAnimationEnd()
        }
    }

    fun showToolNav(activity: Activity, width: Int) {
        this.activity = activity
        this.width = width
        if (toolNavHidden) {
            Log.e(TAG, "showToolNav return ...")
            return
        }
        Log.e(TAG, "showToolNav hide width:$width")
        // When the main bar is already off-screen, no hide animation will fire, so the sub bar is
        // prepared and shown here, sized by its own getNavigationWidth rather than the width
        // argument.
        val mainHide = isMainNavHidden(mainNavigationTool)
        Log.d(TAG, "showToolNav main hide:$mainHide")
        if (mainHide) {
            subNavigationTool?.let { navigationTool ->
                navigationTool.prepareNavigation(activity) {
                    navigationTool.showNavigation(activity, getSubNavigationTool()?.getNavigationWidth() ?: 0)
                }
            }
        } else {
            // The sub bar is then prepared and shown from the main bar's hide-start and hide-end
            // callbacks.
            mainNavigationTool.hide()
        }
        // Set in both branches; cleared when the main bar's hide ends or the sub bar's show ends.
        toolNavHidden = true
    }

    fun updateToolNavWidth(activity: Activity, width: Int) {
        this.activity = activity
        this.width = width
        // Resizes by calling showNavigation again, whatever the busy flag says.
        subNavigationTool?.let {
            it.showNavigation(activity, width)
        }
    }

    fun getSubNavigationTool(): NavigationController? {
        return subNavigationTool
    }

    fun getShowTabSupplier(): BooleanSupplier {
        return showTabSupplier
    }

    fun setShowTabConsumer(consumer: Consumer<Boolean>) {
        this.showTabConsumer = consumer
    }

    fun setToolNavHidden(toolNavHidden: Boolean) {
        this.toolNavHidden = toolNavHidden
    }

    fun release() {
        Log.d(TAG, "release")
        // A no-op consumer means show-end callbacks arriving after release report nothing; with
        // activity cleared, the main bar's hide callbacks also stop reaching the sub bar.
        showTabConsumer = object : Consumer<Boolean> {
            override fun accept(showTab: Boolean) {
                ignoreShowTabOnRelease(showTab)
            }
        }
        activity = null
        subNavigationTool?.onDestroy()
    }

    /**
     * Passes only its first value to onFire; later accept or fire calls do nothing, since pending
     * is cleared once onFire returns.
     */
    abstract class OneShotConsumer : Consumer<Boolean> {
        private var pending = true

        abstract fun onFire(value: Boolean)

        fun fire(value: Boolean) {
            if (!pending) {
                return
            }
            onFire(value)
            pending = false
        }

        override fun accept(value: Boolean) {
            fire(value)
        }
    }

    companion object {
        private const val TAG = "NavToolController"

        private fun ignoreShowTab(value: Boolean) {}

        private fun ignoreShowTabOnRelease(value: Boolean) {}
    }
}
