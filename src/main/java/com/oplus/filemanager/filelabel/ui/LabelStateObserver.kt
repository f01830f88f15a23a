/*
 * Applies each emitted label state to the label fragment, reaching the fragment only through its
 * static helper functions. Each call settles the pull-to-refresh bounce, logs the counts,
 * refreshes the toolbar title in one mode and toggles the empty layout. It then hands the entities
 * and selection to the adapter and, in child display, reports the current label back to the
 * parent.
 */
package com.oplus.filemanager.filelabel.ui

import com.velvatra.common.utils.Logger
import com.oplus.filemanager.recent.view.refresh.BounceLayout

/**
 * Because it is a function of LabelState, an instance can be registered directly as a state
 * observer; it keeps no state of its own apart from the fragment.
 */
internal class LabelStateObserver(
    private val fragment: MainFileLabelFragment
) : (MainLabelViewMode.LabelState) -> Unit {
    override fun invoke(state: MainLabelViewMode.LabelState) {
        val progressBounce: BounceLayout?
        if (MainFileLabelFragment.isPullRefreshingStatic(fragment)) {
            MainFileLabelFragment.hideBounceStatic(fragment)
        } else {
            Logger.info("MainFileLabelFragment", "mIsReloaded false,autoRefresh")
            progressBounce = MainFileLabelFragment.getBounceLayoutStatic(fragment)
            progressBounce?.resetPull()
        }
        Logger.info(
            "MainFileLabelFragment",
            "mUiState setData mAllLabelsWithFilesList size = ${state.allEntities.size}, " +
                "allLabelsSize = ${state.countEligible()}, " +
                "SelectedLabels size = ${state.selectedLabels.size}"
        )
        val labelViewMode = MainFileLabelFragment.getViewModelStatic(fragment)
        // The select-all state and title are recomputed only when the mode value is 2; a missing
        // view model or state model yields null and skips this step.
        if (labelViewMode?.stateModel?.modeLiveData?.value == 2) {
            val fmToolbar = MainFileLabelFragment.getToolbarStatic(fragment)
            if (fmToolbar != null) {
                val updateSelectAll =
                    MainFileLabelFragment.updateSelectAllStatic(fragment, fmToolbar)
                MainFileLabelFragment.setTitleStatic(fragment, updateSelectAll)
            }
        }
        // The empty layout gets 0 when there are no entities and 8 otherwise.
        if (state.allEntities.isEmpty()) {
            MainFileLabelFragment.setEmptyLayoutVisibility(fragment, 0)
        } else {
            MainFileLabelFragment.setEmptyLayoutVisibility(fragment, 8)
        }
        val labelAdapter = MainFileLabelFragment.getLabelAdapter(fragment)
        labelAdapter?.let {
            it.postUpdate {
                it.updateData(
                    state.allEntities,
                    state.selectedLabels,
                    MainFileLabelFragment.isChildDisplayStatic(fragment)
                )
            }
            // In child display the parent learns which label is current. Id 0 sends a null path
            // with id 0, and any other id is reported only if a reload is pending or the adapter
            // still shows a different label.
            if (MainFileLabelFragment.isChildDisplayStatic(fragment)) {
                if (MainFileLabelFragment.getViewModelStatic(fragment)?.currentLabelId == 0L) {
                    MainFileLabelFragment.notifyParentLabel(fragment, null, 0L)
                } else if (MainFileLabelFragment.isPendingReloadStatic(fragment) ||
                    it.selectedLabelId != MainFileLabelFragment.getViewModelStatic(fragment)
                        ?.currentLabelId
                ) {
                    // Clearing the pending flag and syncing the adapter's selectedLabelId first
                    // means a repeated state with the same id falls through both checks and
                    // notifies nothing.
                    MainFileLabelFragment.setPendingReload(fragment, false)
                    val labelViewMode2 = MainFileLabelFragment.getViewModelStatic(fragment)
                    val labelId =
                        labelViewMode2?.currentLabelId ?: 0L
                    it.selectedLabelId = labelId
                    // If no entity carries the current id, or its labelEntity is null, the parent
                    // is not notified, but the flag and the adapter selection stay updated.
                    val labelItem = state.allEntities.find {
                        val labelViewMode3 = MainFileLabelFragment.getViewModelStatic(fragment)
                        it.labelEntity?.id == labelViewMode3?.currentLabelId
                    }
                    labelItem?.let {
                        val labelEntity = it.labelEntity
                        labelEntity?.let {
                            MainFileLabelFragment.notifyParentLabel(
                                fragment,
                                it.path,
                                it.id
                            )
                        }
                    }
                }
            }
        }
    }
}
