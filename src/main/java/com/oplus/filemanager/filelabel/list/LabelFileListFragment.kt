package com.oplus.filemanager.filelabel.list

import android.view.MotionEvent
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import app.animation2.FadeSlideItemAnimator
import app.base.BaseFileBean
import app.base.BaseItemDecoration
import app.base.FileListModel
import app.grid.GridConfig
import app.navigation.NavigationItemController
import app.res.ViewIds
import app.search.GlobalSearchLauncher
import app.ui.toolbar.ToolbarListener
import com.garberex.appcompat.toolbar.COUIToolbar
import com.velvatra.common.DimenResources
import com.velvatra.common.IdResources
import com.velvatra.common.MyApplication
import com.velvatra.common.fileutils.FileMediaHelper
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.ViewUtils2
import file.browser.FileBrowserLauncher
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class LabelFileListFragment {

    class LabelStoreFactory : () -> FadeSlideItemAnimator {
        /**
         * Each call builds a new animator, so no instance is shared between lists.
         */
        override fun invoke(): FadeSlideItemAnimator = FadeSlideItemAnimator()
        companion object { val instance = LabelStoreFactory() }
    }

    class CategoryProviderFactory : () -> BaseItemDecoration {
        override fun invoke(): BaseItemDecoration = GridConfig.createSpanDecoration(13)
        companion object { val instance = CategoryProviderFactory() }
    }

    suspend fun touchDispatchTask(
        item: BaseFileBean,
        positionHolder: Ref.ObjectRef<Any?>,
        fragment: LabelFileListFragment,
        activity: FragmentActivity,
        event: MotionEvent,
    ) {
        if (FileMediaHelper.hasMediaId(item)) {
            val baseVM =
                getViewModelOf(fragment)
            val fileList =
                (baseVM?.getSelectionLiveData()?.value as FileListModel?)?.getFileList()
            positionHolder.element = FileMediaHelper.getMediaImageIds(item, fileList)
            // Media ids are gathered on the calling dispatcher. Only the click itself is posted to
            // the main thread.
            withContext(Dispatchers.Main) {
                fragment.getFileOperateController()?.onFileClick(
                    activity,
                    item,
                    event,
                    positionHolder.element as ArrayList<*>?,
                )
            }
        } else {
            // Without a media id the holder is not refreshed, so the click receives whatever list
            // it already holds, possibly null.
            withContext(Dispatchers.Main) {
                fragment.getFileOperateController()
                    ?.onFileClick(activity, item, event, positionHolder.element as ArrayList<*>?)
            }
        }
    }

    suspend fun refreshCheckTask(item: BaseFileBean, fragment: LabelFileListFragment) {
        // The list is reloaded only when the touched item no longer exists.
        if (!item.checkExists()) {
            val labelVM =
                getViewModelOf(fragment)
            labelVM?.cleanAndLoad()
        }
    }

    class NotifyAdapterAction(private val adapter: LabelFileListAdapter) : () -> Unit {
        /**
         * This rebinds every item, not just the changed ones.
         */
        override fun invoke() { adapter.notifyDataSetChanged() }
    }

    class FunctionObserver(val function: (Any?) -> Unit) : Observer<Any?> {
        override fun onChanged(t: Any?) { function(t) }

        /**
         * Equality follows the wrapped function. A new wrapper around the same function therefore
         * matches one already registered, for example when removing an observer.
         */
        override fun equals(other: Any?): Boolean =
            other is FunctionObserver && function == other.function

        override fun hashCode(): Int = function.hashCode()
    }

    class OnClickDirInjectFactory(
        private val component: KoinComponent,
        private val qualifier: Qualifier?,
        private val parameters: (() -> ParametersHolder)?,
    ) : () -> Any? {
        override fun invoke(): Any? =
            (if (component is KoinScopeComponent) component.scope
             else component.getKoin().scopeRegistry.rootScope)
                .get(FileBrowserLauncher::class, qualifier, parameters)
    }

    class OnItemClickInjectFactory(
        private val component: KoinComponent,
        private val qualifier: Qualifier?,
        private val parameters: (() -> ParametersHolder)?,
    ) : () -> Any? {
        override fun invoke(): Any? =
            (if (component is KoinScopeComponent) component.scope
             else component.getKoin().scopeRegistry.rootScope)
                .get(FileBrowserLauncher::class, qualifier, parameters)
    }

    class OnMenuItemSelectedInjectFactory1(
        private val component: KoinComponent,
        private val qualifier: Qualifier?,
        private val parameters: (() -> ParametersHolder)?,
    ) : () -> Any? {
        override fun invoke(): Any? =
            (if (component is KoinScopeComponent) component.scope
             else component.getKoin().scopeRegistry.rootScope)
                .get(GlobalSearchLauncher::class, qualifier, parameters)
    }

    class OnMenuItemSelectedInjectFactory2(
        private val component: KoinComponent,
        private val qualifier: Qualifier?,
        private val parameters: (() -> ParametersHolder)?,
    ) : () -> Any? {
        override fun invoke(): Any? =
            (if (component is KoinScopeComponent) component.scope
             else component.getKoin().scopeRegistry.rootScope)
                .get(ToolbarListener::class, qualifier, parameters)
    }

    class SelectionModeObserver(
        private val viewModel: LabelListViewModel,
        private val fragment: LabelFileListFragment,
    ) : Observer<Any?> {

        /**
         * Values that are not a Number, including null, throw here.
         */
        override fun onChanged(t: Any?) { onListModeChanged((t as Number).toInt()) }

        fun onListModeChanged(mode: Int) {
            // Outside selection the toolbar is only tagged. Choice mode, padding and navigation
            // stay untouched.
            if (!viewModel.getSelectState().isSelecting()) {
                val toolbar = getToolbarOf(fragment)
                toolbar?.setTag(IdResources.toolbar_animation_id, true)
                return
            }
            FileLogger.debugWithTag("LabelListFragment", "mListModel=$mode")
            // Mode 2 enters choice mode, and any other value leaves it.
            if (mode == 2) {
                // The flag is set before the adapter switches mode. On exit it is cleared only
                // after the toolbar animation has started.
                fragment.setPendingFlag(true)
                fragment.getAdapter()?.switchChoiceMode(true)
                val baseVM =
                    getViewModelOf(fragment)
                handleOperateList(fragment, baseVM?.getSelectedItems())

                val recyclerView = getRecyclerViewOf(fragment)
                if (recyclerView != null) {
                    val activity = getBaseActivity(fragment)
                    val navView = activity?.findViewById<View>(
                        ViewIds.navigation_tool,
                    )
                    val listBottomPadding = ViewUtils2.getListBottomPadding(recyclerView, navView)
                    // The list's bottom padding is measured against the navigation tool view,
                    // which may be null, and then 22dp is added. For example, 120px plus 22dp at
                    // density 3.0 (66px) gives 186px.
                    val extraPadding = listBottomPadding +
                        MyApplication.getContext()
                            .resources.getDimensionPixelSize(DimenResources.dimen_22dp)
                    recyclerView.setPadding(
                        recyclerView.paddingLeft,
                        recyclerView.paddingTop,
                        recyclerView.paddingRight,
                        extraPadding,
                    )
                }

                val toolbar = getToolbarOf(fragment)
                if (toolbar != null) {
                    fragment.animateActionMode(toolbar) { restoreToolbarState(fragment, toolbar) }
                    toolbar.setTag(IdResources.toolbar_animation_id, true)
                }

                runInOperateScope(fragment, ToolbarAttachAction(fragment))
            } else {
                handleOperateList(fragment, null)
                fragment.getAdapter()?.switchChoiceMode(false)

                val recyclerView = getRecyclerViewOf(fragment)
                if (recyclerView != null) {
                    // Leaving choice mode sets the bottom padding to a fixed 52dp rather than
                    // subtracting the amount added on entry.
                    recyclerView.setPadding(
                        recyclerView.paddingLeft,
                        recyclerView.paddingTop,
                        recyclerView.paddingRight,
                        MyApplication.getContext()
                            .resources.getDimensionPixelSize(DimenResources.dimen_52dp),
                    )
                }

                val toolbar = getToolbarOf(fragment)
                if (toolbar != null) {
                    // Read the tag before the line below overwrites it, so the animation is told
                    // whether an earlier transition left it marked. Afterwards the tag is always
                    // true.
                    val flag = toolbar.getTag(IdResources.toolbar_animation_id) == true
                    fragment.animateActionMode(toolbar, { resetToolbarState(fragment, toolbar) }, flag)
                    toolbar.setTag(IdResources.toolbar_animation_id, true)
                }
                fragment.setPendingFlag(false)
                runInOperateScope(fragment, ToolbarDetachAction(fragment))
            }
        }

        class ToolbarAttachAction(private val fragment: LabelFileListFragment) : () -> Unit {
            override fun invoke() {
                val activity = getBaseActivity(fragment)
                val nav = activity as? NavigationItemController
                if (nav != null) {
                    // The navigation is reset before the view model refills it. If the activity is
                    // not a NavigationItemController, nothing happens.
                    nav.reset()
                    val baseVM =
                        getViewModelOf(fragment)
                    baseVM?.updateNavigation(nav)
                }
            }
        }

        class ToolbarDetachAction(private val fragment: LabelFileListFragment) : () -> Unit {
            override fun invoke() {
                val activity = getBaseActivity(fragment)
                val nav = activity as? NavigationItemController
                // This is a no-op when the activity is not a NavigationItemController.
                nav?.refresh()
            }
        }

        companion object {
            private fun restoreToolbarState(fragment: LabelFileListFragment, toolbar: COUIToolbar) {
                setupEditModeOf(fragment, toolbar)
                fragment.updateSelectionToolbar(toolbar)
            }

            private fun resetToolbarState(fragment: LabelFileListFragment, toolbar: COUIToolbar) {
                updateToolbarMenu(fragment, toolbar)
                setupToolbar(fragment, toolbar)
            }
        }
    }
}
