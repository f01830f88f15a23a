/*
 * Links a page's selection and preview to a TouchShareController, so tap share is offered only
 * while there is something to share. Lifecycle callbacks drive it: onStart installs LiveData
 * observers and onStop removes them. onResume registers with the controller, onPause resets it,
 * and onDestroy releases it. Selection, mode and preview changes switch registration through
 * setTapShare. Once registered, the controller's callback reports whether a share agent was found,
 * and the supplier then checks interception, expands the files from get() and starts the share.
 */
package com.oplus.filemanager.interfaze.touchshare

import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import app.base.BaseFileBean
import app.base.BaseSelectionViewModel
import app.base.ToolbarSelectionFragment
import com.velvatra.common.fileutils.FileVisibility
import com.velvatra.common.fileutils.JavaFileHelper
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.Logger2
import ui.hooks.ActivityHook
import preview3.PreviewState
import app.thread.CoroutineUtils.runMainSuspend
import java.util.function.Supplier

abstract class TouchShareSupplier(
    val ownerId: Int,
    var viewModel: BaseSelectionViewModel?,
) : DefaultLifecycleObserver, Supplier<List<BaseFileBean>> {

    /**
     * Resolved on first use, and every call below reaches it through safe calls, so a null
     * controller turns each call into a no-op.
     */
    private val shareApi by lazy {
        Injector.injectFactory<TouchShareController>()
    }
    private var selectionObserver: Observer<Any?>? = null
    private var modeObserver: Observer<Int>? = null
    private var extraObserver: Observer<BaseFileBean?>? = null
    /**
     * True from a registerTapShare that reached setCallback until the next unregisterTapShare, and
     * it gates both directions so register and reset stay paired.
     */
    private var registered = false
    /**
     * Holds the last value passed to setTapShare, which is the request and not whether
     * registration succeeded.
     */
    var tapShareEnabled = false
        private set

    /**
     * An existing registration counts as blocked, so repeated enable signals do not install the
     * callback twice.
     */
    open val isRegisterBlocked: Boolean
        get() = registered

    open fun shouldIntercept(): Boolean = false

    companion object {
        private const val TAG = "TouchShareSupplier"

        fun attach(fragment: Fragment, supplier: TouchShareSupplier) {
            fragment.lifecycle.addObserver(supplier)
        }

        /** A list page's selection is offered to tap share, [hook] telling when a dialog is up. */
        fun attach(fragment: ToolbarSelectionFragment<*>, hook: ActivityHook?) = attachFragment(fragment, hook)

        fun attachFragment(fragment: ToolbarSelectionFragment<*>, hook: ActivityHook?) {
            attach(
                fragment,
                TouchShareFragmentSupplier(
                    fragment.getTagId()
                    , fragment.activity,
                    fragment.viewModel,
                    hook
                )
            )
        }

        /**
         * Runs from the controller callback. Only a true result from shouldIntercept, evaluated on
         * the main thread, counts as interception. On interception, or when the expanded list is
         * empty, it passes a distinct code to awaitResult and stops; otherwise it starts the share
         * under ownerId. Any throwable is logged and swallowed, so the callback never propagates
         * it.
         */
        private fun TouchShareSupplier.onShareAgentFound(found: Boolean) {
            Logger2.debugWithTag(
                TAG,
                "registerTapShare $ownerId share agent found:$found"
            )
            try {
                if (found) {
                    // 拦截
                    val intercept = runMainSuspend { shouldIntercept() } == true
                    if (intercept) {
                        Logger2.errorWithTag(
                            TAG,
                            "registerTapShare $ownerId share reject!!!"
                        )
                        shareApi?.awaitResult(2)
                        return
                    }
                    val files = flatMapShareFiles()
                    if (files.isEmpty()) {
                        Logger2.errorWithTag(TAG, "registerTapShare $ownerId share file is empty!!!")
                        shareApi?.awaitResult(1)
                        return
                    }
                    shareApi?.startShare(ownerId, files)
                }
            } catch (e: Throwable) {
                Logger2.errorWithTagAndThrowable(
                    TAG,
                    "share agent found error",
                    e
                )
            }
        }

        /**
         * Works depth-first. A bean whose isSelected is false is kept as is. A bean whose
         * isSelected is true is replaced by the beans listFileModels returns for it, each handled
         * the same way, and a null listing adds nothing.
         */
        private fun collectFiles(
            recursive: Boolean,
            list: MutableList<BaseFileBean>,
            model: BaseFileBean
        ) {
            if (!model.isSelected) {
                list.add(model)
            } else {
                JavaFileHelper.listFileModels(model, recursive)?.forEach {
                    collectFiles(recursive, list, it)
                }
            }
        }

        private fun TouchShareSupplier.collectShareFiles(
            file: BaseFileBean,
            recursive: Boolean,
        ): ArrayList<BaseFileBean> {
            val list = arrayListOf<BaseFileBean>()
            collectFiles(recursive, list, file)
            return list
        }

    }

    /**
     * Example: get() returns A (isSelected false) and B (isSelected true), and B's listing holds C
     * and D, so the result is A, C, D. recursive is true only while hidden files are not shown.
     */
    private fun flatMapShareFiles(): List<BaseFileBean> {
        val origin = get()
        val result = arrayListOf<BaseFileBean>()
        val recursive = !FileVisibility.isShowHiddenFiles()
        origin.forEach {
            result.addAll(collectShareFiles(it, recursive))
        }
        Logger2.debugWithTag(TAG, "flatMapShareFiles origin:${origin.size} result:${result.size}")
        return result
    }

    /**
     * Enabled only in select mode with at least one selected item. For example, select mode with
     * zero items goes to the unregister path.
     */
    private fun checkAndUpdateTapShare(owner: LifecycleOwner) {
        val isSelect = viewModel?.isSelectMode() ?: false
        val count = viewModel?.getSelectedItems()?.size ?: 0
        Logger2.debugWithTag(
            TAG,
            "checkAndUpdateTapShare $ownerId  isSelect:$isSelect count:$count"
        )
        setTapShare(owner, isSelect && count > 0)
    }

    /**
     * Selection and preview observers both land here and the last call wins, so a preview change
     * can override the selection result and the other way round.
     */
    private fun setTapShare(owner: LifecycleOwner, enable: Boolean) {
        tapShareEnabled = enable
        if (enable) {
            registerTapShare(owner)
        } else {
            unregisterTapShare()
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        Logger2.errorWithTag(TAG, "onDestroy")
        viewModel = null
        // Releasing the controller and removing this observer end the supplier's ties to both the
        // share service and the lifecycle.
        shareApi?.release()
        owner.lifecycle.removeObserver(this)
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
        Logger2.debugWithTag(TAG, "onPause $ownerId")
        // Leaving the resumed state resets the controller, so tap share is not left pointing at a
        // paused page.
        unregisterTapShare()
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        Logger2.debugWithTag(TAG, "onResume $ownerId")
        registerTapShare(owner)
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        Logger2.debugWithTag(TAG, "onStart $ownerId")
        observeSelection(owner)
        observePreview(owner)
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        Logger2.debugWithTag(TAG, "onStop $ownerId")
        // The stored instances are removed by reference because onStart creates new observers on
        // every start.
        selectionObserver?.let {
            viewModel?.selectionLiveData?.removeObserver(it)
        }
        modeObserver?.let {
            viewModel?.getModeLiveData()?.removeObserver(it)
        }
        extraObserver?.let {
            viewModel?.extraLiveData?.removeObserver(it)
        }
    }

    private fun observePreview(owner: LifecycleOwner) {
        extraObserver = Observer {
            val isOpen = PreviewState.isPreviewVisible()
            Logger2.debugWithTag(
                TAG,
                "observerPreviewFile $ownerId isPreview:$isOpen"
            )
            // Enabled only while a preview is visible and the new extra value is non-null.
            setTapShare(owner, isOpen && it != null)
        }
        viewModel?.extraLiveData?.observe(owner, extraObserver!!)
    }

    private fun observeSelection(owner: LifecycleOwner) {
        selectionObserver = Observer {
            checkAndUpdateTapShare(owner)
        }
        viewModel?.selectionLiveData?.observe(owner, selectionObserver!!)
        modeObserver = Observer<Int> {
            checkAndUpdateTapShare(owner)
        }
        viewModel?.getModeLiveData()?.observe(owner, modeObserver!!)
    }

    /**
     * Public entry point that returns early when blocked or when the owner is not RESUMED, so
     * calls made in any other state change nothing and leave registered false.
     */
    fun registerTapShare(owner: LifecycleOwner) {
        if (isRegisterBlocked) {
            Logger2.errorWithTag(
                TAG,
                "registerTapShare $ownerId register:$registered, intercept register!!!"
            )
            return
        }
        val state = owner.lifecycle.currentState
        Logger2.debugWithTag(TAG, "registerTapShare $ownerId state:$state")
        if (state != Lifecycle.State.RESUMED) {
            Logger2.errorWithTag(TAG, "registerTapShare $ownerId current not in resumed state")
            return
        }
        registered = true
        shareApi?.setCallback {
            // The callback argument may be null, and only true is treated as an agent being found.
            onShareAgentFound(it == true)
        }
    }

    private fun unregisterTapShare() {
        // Resetting only when registered avoids touching a controller this supplier never set up;
        // the warning makes the unpaired call visible.
        if (!registered) {
            Logger2.warnWithTag(
                TAG,
                "unregisterTapShare $ownerId don't register!!!"
            )
            return
        }
        shareApi?.reset()
        registered = false
    }

}
