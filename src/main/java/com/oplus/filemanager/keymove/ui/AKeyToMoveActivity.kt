/*
 * Runs a three-page flow (a guide page, a choice page and a gallery page) that swaps fragments
 * inside one content container. initView shows the guide page first. showChoiceFragment and
 * showGalleryFragment hide whichever page is current, reuse the fragment the manager already holds
 * under that page's tag or add a new one, and record it in currentFragment. Back presses, menu
 * events and refreshes are all routed to currentFragment. moveStep records how far the flow has
 * advanced and is written in onSaveInstanceState. onCreate reads it back before the base onCreate
 * runs, and releaseResources drops every page reference on destroy.
 */
package com.oplus.filemanager.keymove.ui

import app.fold.FoldConfig
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.fragment.app.FragmentTransaction
import app.base.BaseVMFragment
import com.oplus.filemanager.keymove.ui.keymovechoice.KeyMoveChoiceFragment
import com.velvatra.common.base.BaseVMActivity
import com.velvatra.common.utils.FileLogger
import keymove.gallery.KeyMoveGalleryFragment
import app.keymove.guide.KeyMoveGuideFragment
import app.itemlist.ListSecond
import app.move.ids.MoveLayoutIds
import app.move.ids.MoveViewIds
import app.loader.BackPressHandler

class AKeyToMoveActivity : BaseVMActivity(), BaseVMActivity.ActivityCallback {

    companion object {
        private const val TAG = "AKeyToMoveActivity"

        private const val TAG_FRAGMENT_CHOICE = "KeyMoveChoice"

        private const val TAG_FRAGMENT_GALLERY = "KeyMoveGallery"

        private const val TAG_FRAGMENT_GUIDE = "KeyMoveGuide"

        private const val TAG_FROM_SYSTEM_CONFIG_CHANGE = "fromSystemConfigModeChange"

        private const val TAG_FRAGMENT_COUNT = "existFragmentCount"
    }

    /**
     * The page that receives back presses, menu events and refreshes. Every show method reassigns
     * it after queuing a hide of the previous page.
     */
    var currentFragment: BaseVMFragment<*>? = null
    var galleryFragment: KeyMoveGalleryFragment? = null
    var choiceFragment: KeyMoveChoiceFragment? = null
    var guideFragment: KeyMoveGuideFragment? = null

    /**
     * Only ever advances in the shown code: 1 while on the guide, 2 after the first choice page, 3
     * after the first gallery page. It is saved under TAG_FRAGMENT_COUNT.
     */
    var moveStep = 0x01

    /**
     * Ends up true only when the restored bundle carries the flag and the saved step is at least
     * 2.
     */
    var fromSystemConfigModeChange = false

    /**
     * Fold configuration changes reach the gallery and guide pages; the choice page is not
     * forwarded them.
     */
    override fun onUIConfigChanged(configList: Collection<FoldConfig>) {
        super.onUIConfigChanged(configList)
        galleryFragment?.onUIConfigChanged(configList)
        guideFragment?.onUIConfigChanged(configList)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Both fields are reset first so that a fresh start, with a null bundle, always begins at
        // step 1. For example, a saved step of 1 clears the flag again, while a saved step of 3
        // keeps it true and restores moveStep to 3.
        moveStep = 0x01
        fromSystemConfigModeChange = false
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(TAG_FROM_SYSTEM_CONFIG_CHANGE)) {
                fromSystemConfigModeChange =
                    savedInstanceState.get(TAG_FROM_SYSTEM_CONFIG_CHANGE) as Boolean
                if (fromSystemConfigModeChange && savedInstanceState.containsKey(
                        TAG_FRAGMENT_COUNT,
                    )
                ) {
                    moveStep = savedInstanceState.get(
                        TAG_FRAGMENT_COUNT,
                    ) as Int
                    if (moveStep < 2) fromSystemConfigModeChange = false
                }
            }
        }
        // The base onCreate is called last, so the restored values are already in place when it
        // runs.
        super.onCreate(savedInstanceState)
    }

    override fun onBackPressed() {
        // The current page gets the first chance; only when it is not a BackPressHandler, or its
        // pressBack returns false, does the default back handling run.
        if (currentFragment is BackPressHandler && (currentFragment as BackPressHandler).pressBack()) {
            // handled
        } else {
            super.onBackPressed()
        }
    }

    override fun initData() {
    }

    override fun startObserve() {
    }

    override fun initView() {
        initToolbar(null)
        showGuideFragment()
    }

    /**
     * Reuses a guide fragment the manager already holds under the guide tag, otherwise it creates
     * one. replace clears any other fragment from the container, so afterwards the guide is the
     * only page there.
     */
    private fun showGuideFragment() {
        var guideFragment = supportFragmentManager.findFragmentByTag(TAG_FRAGMENT_GUIDE)
        if (guideFragment == null || guideFragment !is KeyMoveGuideFragment) {
            guideFragment = KeyMoveGuideFragment()
        }
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(
            MoveViewIds.content,
            guideFragment,
            TAG_FRAGMENT_GUIDE,
        )
        transaction.show(guideFragment)
        transaction.commitAllowingStateLoss()
        this.guideFragment = guideFragment
        currentFragment = guideFragment
    }

    /**
     * Shared tail of the show methods. The caller must already have queued the hide of the old
     * page, because currentFragment is overwritten here.
     */
    private fun showFragment(
        transaction: FragmentTransaction,
        fragment: BaseVMFragment<*>,
    ) {
        transaction.show(fragment)
        transaction.commitAllowingStateLoss()
        currentFragment = fragment
    }

    override fun onRefreshData() {
        currentFragment?.onResumeLoadData()
    }

    override fun isDropEnabled(): Boolean {
        return false
    }

    override fun getLayoutResId() = MoveLayoutIds.key_move_activity

    /**
     * The flag is not read; the activity finishes in every case.
     */
    fun handleExit(value: Boolean) {
        finish()
    }

    override fun onStoragePermissionRequired() {
        FileLogger.debugWithTag(TAG, "handleNoStoragePermission")
        showPermissionGuide()
    }

    /**
     * With fromGuide set, the choice page is marked for reload and loaded immediately, since it is
     * current by then. Otherwise a non-null list is pushed into it. The step moves from 1 to 2
     * only.
     */
    fun showChoiceFragment(
        fromGuide: Boolean = false, list: ListSecond? = null,
    ) {
        val transaction = supportFragmentManager.beginTransaction()
        var fragment =
            supportFragmentManager.findFragmentByTag(TAG_FRAGMENT_CHOICE)
        // An existing choice fragment is already attached, so it is only shown, not added again.
        if (fragment == null || fragment !is KeyMoveChoiceFragment) {
            fragment = KeyMoveChoiceFragment()
            transaction.add(
                MoveViewIds.content,
                fragment,
                TAG_FRAGMENT_CHOICE,
            )
        }
        choiceFragment = fragment
        currentFragment?.apply {
            transaction.hide(this)
        }
        showFragment(transaction, fragment)
        if (fromGuide) {
            choiceFragment!!.markReloadNeeded()
            currentFragment?.onResumeLoadData()
        } else {
            list?.apply {
                choiceFragment!!.updateListSecond(list)
            }
        }
        if (moveStep == 0x01) moveStep = 0x02
    }

    fun showChoiceGuideFragment() {
        val transaction = supportFragmentManager.beginTransaction()
        // A new guide is created only when the field is null, and it replaces the container's
        // content under the choice tag.
        if (guideFragment == null) {
            guideFragment = KeyMoveGuideFragment()
            transaction.replace(
                MoveViewIds.content, guideFragment!!, TAG_FRAGMENT_CHOICE,
            )
        }
        // Hides the current page, makes the guide current and then asks it to load.
        guideFragment?.apply {
            currentFragment?.apply {
                transaction.hide(this)
            }
            showFragment(transaction, this)
            currentFragment?.onResumeLoadData()
        }
        val fragment =
            supportFragmentManager.findFragmentByTag(TAG_FRAGMENT_CHOICE)
        fragment?.apply {
            transaction.remove(this)
        }
    }

    /**
     * Moves to the gallery page and hands it the selected files before it loads; the step advances
     * from 2 to 3 only.
     */
    fun showGalleryFragment(files: ListSecond) {
        val transaction = supportFragmentManager.beginTransaction()
        var fragment =
            supportFragmentManager.findFragmentByTag(TAG_FRAGMENT_GALLERY)
        if (fragment == null || fragment !is KeyMoveGalleryFragment) {
            fragment = KeyMoveGalleryFragment()
            transaction.add(
                MoveViewIds.content,
                fragment,
                TAG_FRAGMENT_GALLERY,
            )
        }
        galleryFragment = fragment
        currentFragment?.apply {
            transaction.hide(this)
        }
        // currentFragment is switched before onResumeLoadData so that the load runs on the gallery
        // page rather than on the page just hidden.
        currentFragment = galleryFragment
        galleryFragment?.setSelectedList(files)
        currentFragment?.onResumeLoadData()
        transaction.show(fragment)
        transaction.commitAllowingStateLoss()
        if (moveStep == 0x02) moveStep = 0x03
    }

    override fun onDestroy() {
        releaseResources()
        super.onDestroy()
    }

    /** Drops the held pages, so none outlives the activity. */
    override fun releaseResources() {
        currentFragment = null
        galleryFragment = null
        choiceFragment = null
        guideFragment = null
    }

    /**
     * Only the gallery page, and only while it is current, contributes menu items; returning true
     * still lets the (possibly empty) menu show.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        galleryFragment?.apply {
            if (currentFragment == this) {
                onCreateOptionsMenu(menu, menuInflater)
            }
        }
        return true
    }

    /**
     * When the gallery page is current, it decides every item. For the home button, the choice
     * page's pressBack decides, and the guide page finishes the activity. Everything else falls
     * back to the default.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return currentFragment?.let {
            if (currentFragment == galleryFragment) {
                galleryFragment?.onMenuItemSelected(item) ?: super.onOptionsItemSelected(item)
            } else if (item.itemId == android.R.id.home) {
                if (currentFragment == choiceFragment) {
                    choiceFragment?.pressBack() ?: super.onOptionsItemSelected(item)
                } else if (currentFragment == guideFragment) {
                    finish()
                    true
                } else {
                    super.onOptionsItemSelected(item)
                }
            } else {
                super.onOptionsItemSelected(item)
            }
        } ?: super.onOptionsItemSelected(item)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The flag is always written as true. On the next onCreate, the step decides whether it
        // survives: a saved step below 2 clears it again.
        outState.putBoolean(TAG_FROM_SYSTEM_CONFIG_CHANGE, true)
        outState.putInt(TAG_FRAGMENT_COUNT, moveStep)
    }
}
