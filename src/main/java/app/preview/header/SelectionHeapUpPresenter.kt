/*
 * Connects the ViewModel's selection data to the header container. Summary stats become the count
 * and detail texts, and each selected item is mapped to a heap-up image target. Targets are cached
 * by file path and reused. Items no longer selected move to an idle deque, and when it holds more
 * than three targets a background job releases targets from its tail that are not pinned to a
 * selection. The inner scheduler shows loading until every pinned target has a finished image,
 * then gives the item-to-image map to the heap-up view. bind must come before updates; release
 * drops the container, the observers and every cached target.
 */
package app.preview.header

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import app.base.BaseFileBean
import app.selection.HeadUpImageData
import app.selection.SelectionFilesStat
import app.selection.SelectionItem
import app.selection.stat.SelectionStatStringHelper
import com.velvatra.common.utils.FileLogger
import com.oplus.filemanager.preview.core.PreviewLoadingScheduler
import com.oplus.filemanager.preview.selection.loader.BaseHeapUpTarget
import com.oplus.filemanager.preview.selection.loader.HeapUpImageLoader
import filepreview.fileCacheKey
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedDeque
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class SelectionHeapUpPresenter(
    private val fragment: Fragment,
    private val viewModel: SelectionHeapUpViewModel,
) : HeapUpController {

    /**
     * requireContext throws if the fragment is not attached, so the presenter must be created
     * while it is.
     */
    private val heapUpTargets: HeapUpTargets = HeapUpTargets(fragment.requireContext())
    private val infoFormatter: SelectionStatStringHelper = SelectionStatStringHelper(fragment.requireContext())
    /**
     * The observers are kept as fields so that release can remove these same instances.
     */
    private val stateObserver: Observer<SelectionFilesStat?> = Observer {
        showItemInfo(it)
    }
    private val selectionObserver: Observer<List<SelectionItem>> = Observer {
        updateSelectionItems(it)
    }

    /**
     * Read and set in scheduleAutoFree, and reset to null from the IO coroutine, so it is
     * volatile.
     */
    @Volatile
    private var loadJob: Job? = null

    private var container: SelectionHeader? = null

    override fun bind(container: SelectionHeader) {
        this.container = container
        // viewLifecycleOwner is only available while the fragment has a view, so bind must run
        // after the view is created.
        viewModel.observeSummary(fragment.viewLifecycleOwner, stateObserver)
        viewModel.observeSelectedItems(fragment.viewLifecycleOwner, selectionObserver)
    }

    override fun playHeapUpAnimation(onEnd: (() -> Unit))  {
        // Only stores the callback on the heap-up view; if nothing is bound, onEnd is dropped.
        container?.selectionView?.animationEndListener = onEnd
    }

    override fun release() {
        container = null
        viewModel.removeSummaryObserver(stateObserver)
        viewModel.removeSelectedObserver(selectionObserver)
        // pathTargets holds every live target, so this releases idle and pinned ones alike.
        heapUpTargets.releaseAll()
    }

    private fun updateSelectionItems(selectedItems: List<SelectionItem>) {
        val selectedPriorities = selectedItems.map { it.selectPriority }
        FileLogger.d(TAG, "onSelectionItemsUpdate: items=$selectedPriorities")
        heapUpTargets.onSelectionItemsChanged(selectedItems)
    }

    private fun showItemInfo(selectionStat: SelectionFilesStat?) {
        // A null summary leaves the current texts unchanged.
        if (selectionStat == null) {
            return
        }

        container?.let {
            it.subtitleView.text = infoFormatter.getCountText(selectionStat)
            it.titleView.text = infoFormatter.getDetailText(selectionStat)
        }
    }

    private inner class HeapUpTargets(context: Context): PreviewLoadingScheduler() {
        override fun getSchedulerName(): String {
           return TAG
        }

        /**
         * as? checks only that extra is a Map, because type arguments are erased; any other extra,
         * or a released container, leaves the view untouched.
         */
        override fun onHideLoading(extra: Any?) {
            val container = container ?: return
            val heapUpMap = extra as? Map<SelectionItem, HeadUpImageData>
            if (heapUpMap != null) {
                updateLoadedHeapUp(container, heapUpMap)
            }
        }

        override fun getLoadStartTime(): Long? {
            // Null once the container is released.
            return container?.sizeBytes
        }

        override fun describeExtra(extra: Any?): String {
            val heapUpMap = extra as? Map<*, *>
            // A non-Map extra yields the string "null".
            return heapUpMap?.let { "heapUpMap(size=${it.size})" }.toString()
        }

        override fun onShowLoading() {
            container?.setSelectable(true)
        }

        fun updateLoadedHeapUp(container: SelectionHeader, heapUpMap: Map<SelectionItem, HeadUpImageData>) {
            FileLogger.d(TAG, "updateLoadedHeapUp: heapUpMap=${heapUpMap.size}")
            // Leaves the loading state before the images are applied.
            container.setSelectable(false)
            container.selectionView.updateHeapUp(heapUpMap)
        }

        private val imageLoader: HeapUpImageLoader = HeapUpImageLoader(context)

        /**
         * Cache of live targets keyed by file path; items with the same path share one target.
         */
        private val pathTargets: ConcurrentHashMap<String, BaseHeapUpTarget> = ConcurrentHashMap()

        /**
         * Selected items pinned to their targets; the map also serves as the lock for pinning and
         * for auto-free.
         */
        private val itemTargets: ConcurrentHashMap<SelectionItem, BaseHeapUpTarget> = ConcurrentHashMap()

        /**
         * Targets of deselected items, kept for reuse until the deque is trimmed to three.
         */
        private val idleTargets: ConcurrentLinkedDeque<BaseHeapUpTarget> = ConcurrentLinkedDeque()

        private val scope: CoroutineScope by lazy { CoroutineScope(Dispatchers.IO) }

        fun onSelectionItemsChanged(selectedItems: List<SelectionItem>) {
            // 1. clear observers, and move all items to released if nothing is selected
            itemTargets.values.forEach { it.clearObservers() }
            if (selectedItems.isEmpty()) {
                // With nothing selected, every target becomes idle. The refresh then sees an empty
                // map: 0 < 0 is false, so loading is dismissed with no images.
                idleTargets.addAll(itemTargets.values)
                itemTargets.clear()
                updateHeapUp()
                return
            }

            // 2. move unselected item to released
            itemTargets.forEach { (item, target) ->
                if (!selectedItems.contains(item)) {
                    // addFirst puts recently deselected targets at the head, while auto-free trims
                    // from the tail.
                    idleTargets.addFirst(target)
                    // ConcurrentHashMap allows removal while its entries are being iterated.
                    itemTargets.remove(item)
                }
            }

            // 3. move selected item to selected, and load image if not exists
            synchronized(itemTargets) {
                selectedItems.forEach { item ->
                    val target = obtainImageTarget(item) ?: return@forEach
                    // A reused idle target leaves the deque, so auto-free will not release it.
                    idleTargets.remove(target) // maybe removed already
                    // A plain put would keep the old key instance for an equal item; removing
                    // first makes the new item the key.
                    itemTargets.remove(item)
                    itemTargets[item] = target // pin selected item
                }
            }

            // If everything is already loaded, the view is updated at once and no observers are
            // needed.
            if (updateHeapUp()) {
                return
            }
            // Each later image update re-runs updateHeapUp through onTargetUpdated.
            itemTargets.forEach { (item, target) ->
                target.observeWith(fragment.viewLifecycleOwner) {
                    onTargetUpdated(target, item, it)
                }
            }
        }

        fun updateHeapUp(): Boolean {
            try {
                return refreshHeapUpView()
            } finally {
                // Auto-free is scheduled even if the refresh throws.
                scheduleAutoFree()
            }
        }

        fun refreshHeapUpView(): Boolean {
            // Returning false without a container still lets observers be attached.
            container ?: return false

            // 1. update heap up
            val targets = itemTargets.values.map { it.hashCode() }
            FileLogger.d(TAG, "updateHeapUpView: targets=${targets}")
            val heapUpMap = collectLoadedStates(itemTargets)
            FileLogger.d(
                TAG, "updateHeapUpView: heapUpMap=${heapUpMap.map {
                "(file=${it.value.fileBean.fileCacheKey()}, isLoading=${it.value.isLoading}, item=${it.key.selectPriority})"
            }}"
            )
            // While any target is still loading or has no value yet, false is returned so the
            // caller attaches observers.
            if (heapUpMap.size < itemTargets.size || heapUpMap.any { it.value.isLoading }) {
                requireShowLoading() // show heapup loading
                return false
            }

            // 2. update heap up view
            dismissLoading(heapUpMap)
            return true
        }

        fun scheduleAutoFree() {
            // Up to three idle targets are kept for quick reuse.
            if (idleTargets.size <= 3) {
                return // no need to free
            }
            // Only one free job runs at a time; the job clears loadJob itself.
            if (loadJob != null) {
                return // is running
            }
            // A LAZY start ensures loadJob is assigned before the body can run and reset it to
            // null.
            val job = scope.launch(start = CoroutineStart.LAZY) {
                autoFreeMemory()
                loadJob = null
            }
            loadJob = job
            job.start()
        }

        fun autoFreeMemory() {
            // 释放idle列表中超出3个且未被选中的重影
            while (idleTargets.size > 3) {
                // For example, five idle targets lead to two removals from the tail.
                val target = idleTargets.removeLast()
                synchronized(itemTargets) {
                    // A target pinned again by a new selection leaves the deque but is not
                    // released.
                    if (!itemTargets.values.contains(target)) {
                        // Dropping the path entry makes a later selection of that path load a new
                        // target.
                        extractPath(target.fileBean)?.let { pathTargets.remove(it) }
                        target.release()
                        FileLogger.d(TAG, "autoFreeMemory: target=${target.hashCode()}")
                    }
                }
            }
        }

        private fun extractPath(fileBean: BaseFileBean): String? {
            // An empty path is treated the same as a missing one.
            return fileBean.path?.takeIf { !it.isNullOrEmpty() }
        }

        private fun obtainImageTarget(item: SelectionItem): BaseHeapUpTarget? {
            val path = extractPath(item.fileBean)
            if (path == null) {
                FileLogger.e(TAG, "obtainImageTarget: ERROR! path is empty, item=${item.selectPriority}")
                return null
            }
            // reuse target by path, load image if absent
            var target = pathTargets[path]
            // Only a path not yet cached starts a new image load.
            if (target == null) {
                target = imageLoader.loadHeapUpImage(item.fileBean)
                pathTargets[path] = target
            }
            return target
        }

        fun releaseAll() {
            pathTargets.values.forEach {
                it.release()
            }
            pathTargets.clear()
            reset()
        }

        private fun collectLoadedStates(
            items: Map<SelectionItem, BaseHeapUpTarget>,
        ): Map<SelectionItem, HeadUpImageData> {
            val loadedMap = mutableMapOf<SelectionItem, HeadUpImageData>()
            items.forEach {
                // A target with no value yet is left out, which makes the map smaller than
                // itemTargets.
                val imageData = it.value.imageLiveData.value
                if (imageData != null) {
                    loadedMap[it.key] = imageData
                }
            }
            return loadedMap
        }

        private fun onTargetUpdated(
            target: BaseHeapUpTarget,
            item: SelectionItem,
            data: HeadUpImageData,
        ) {
            // Callbacks from targets that are no longer pinned are ignored.
            if (!itemTargets.values.contains(target)) {
                // release target, ignore
                return
            }
            val message = "target=${target.hashCode()}, item=${item.selectPriority}"
            FileLogger.d(TAG, "onSelectionItemsUpdate: update image, $message")
            updateHeapUp()
        }
    }

    companion object {
        private const val TAG = "SelectionFilesHeapUpImpl"
    }
}
