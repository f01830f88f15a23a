/*
 * Turns a list of MediaFileWrapper items into list, large-list, grid, ad and group-title rows for
 * a RecyclerView. Callers push data through updateData. getItemViewType derives a type from
 * layoutMode and each item's own wrapper type, onCreateViewHolder maps that type to a holder
 * class, and onBindViewHolder fills the holder. Every bind gets the same itemStates map,
 * threadManager and checkable flag, so holders share cached state across rows. The adapter
 * observes the lifecycle it is built with and clears that state on destroy.
 */
package com.oplus.filemanager.category.document.adapter

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.RecyclerView
import com.velvatra.common.LayoutResources
import com.velvatra.common.MyApplication
import com.velvatra.common.base.BaseSelectionRecycleAdapter
import com.velvatra.common.dragselection.DragUtils
import com.velvatra.common.thread.ThreadManager
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.utils.WindowUtils
import com.velvatra.common.viewholder.FileBrowserGridViewHolder
import com.velvatra.common.viewholder.FileBrowserLargeListVH
import com.velvatra.common.viewholder.GroupTitleViewHolder
import com.velvatra.common.viewholder.NormalListViewHolder
import com.oplus.filemanager.category.document.ui.DocParentFragment
import app.base.BaseSelectionViewHolder
import app.grid.GridConfig
import app.loader.ExposureInfo
import app.sort.SortPrefs
import app.sort.SortRecordModeFactory
import ads.AdBase
import ads.AdViewHolder
import data.MediaFileWrapper
import java.lang.ref.WeakReference
import java.util.Locale

open class DocListAdapter(content: Context, fragment: WeakReference<Fragment?>, lifecycle: Lifecycle) :
    BaseSelectionRecycleAdapter(content), LifecycleObserver {
    companion object {}

    private var isLargeScreen: Boolean = false

    private var hostFragment: Fragment? = null
    /**
     * Shared by every holder through bindData; this class empties it only in onDestroy.
     */
    val itemStates = HashMap<Any, Any>()
    private var checkable: Boolean = false
    val threadManager: ThreadManager
    var pickerItemClickListener: ExposureInfo? = null
        private set

    private val mainHandler: Handler
    var currentPath: String? = null

    /**
     * Grid cell width, recomputed only when layoutMode is assigned 2 with an Activity context. The
     * initial layoutMode value goes straight to the backing field without running the setter, so
     * this stays 0 until layoutMode is assigned.
     */
    var itemWidth: Int = 0

    // 1: list layout, 2: grid layout
    var layoutMode: Int = 2
        set(value) {
            field = value
            if (value == 2 && mContext is Activity) {
                itemWidth = GridConfig.getFileDocGridWidth(mContext as Activity)
            }
        }

    init {
        // The fragment is read from the weak reference once, here; later changes to what the
        // reference holds are not seen.
        this.hostFragment = fragment.get()
        isLargeScreen = FileManagerUtils.isRtl()
        mainHandler = Handler(Looper.getMainLooper())
        threadManager = ThreadManager(lifecycle)
        lifecycle.addObserver(this)
    }

    override fun onChoiceModeChanged(isChoiceMode: Boolean) {
        // Only list mode animates the choice-mode change; grid rows switch without the animator.
        if (layoutMode == 1) {
            markChoiceAnimator(isChoiceMode)
        }
    }

    override fun getItemId(position: Int): Long {
        return getItemKey(position)?.toLong() ?: -1
    }

    override fun getItemViewType(position: Int): Int {
        // Starts from layoutMode and is overridden per item: ads (105) and group titles (106) keep
        // their own type in every layout, and out-of-range positions keep layoutMode.
        var layout = layoutMode

        if (position >= 0 && position < items2.size) {
            val item = items2[position] as MediaFileWrapper
            val type: Int? = item.fileWrapperViewType
            // 105: ad item, 106: group title
            if (type == 105) {
                layout = 105
            } else if (type == 106) {
                layout = 106
            }
        }
        // A list in a compact window uses the large list layout (-1)
        if (1 == layout && WindowUtils.isCompactWindow(mContext)) {
            return -1
        }
        return layout
    }

    fun updateCheckable(isSizeChecked: Boolean?) {
        // A null isSizeChecked counts as false, so the flag then depends only on the stored sort
        // type for category key 3 being 10.
        this.checkable = isSizeChecked == true || SortPrefs.getSortType(
            MyApplication.getAppContext(),
            SortRecordModeFactory.getCategorySortKey(3)
        ) == 10
    }

    fun isCheckable(): Boolean {
        return checkable
    }

    open fun getItemHash(item: MediaFileWrapper, position: Int): Int? {
        val path = item.path
        if (path.isNullOrEmpty()) {
            return item.idValue
        }
        // Lower-casing with the default locale gives paths that differ only in case, such as
        // "/Docs/A.pdf" and "/docs/a.pdf", the same hash, which is also what resolveId reports. A
        // null or empty path falls back to idValue.
        return path.lowercase(Locale.getDefault()).hashCode()
    }

    override fun resolveId(item: Any, position: Int): Int? {
        return getItemHash(item as MediaFileWrapper, position)
    }

    fun updateData(
        data: ArrayList<MediaFileWrapper>,
        selectionArray: ArrayList<Int>,
        isSizeChecked: Boolean?
    ) {
        isLargeScreen = FileManagerUtils.isRtl()
        // Items, selection and the checkable flag are all set before the single full refresh, so
        // every row binds against the new data together.
        setItems2(data)
        setItems(selectionArray)
        updateCheckable(isSizeChecked)
        runSafely {
            notifyDataSetChanged()
        }
    }

    fun setOnPickerRecyclerItemClickListener(onPickerRecyclerItemClickListener: ExposureInfo) {
        pickerItemClickListener = onPickerRecyclerItemClickListener
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (position < 0 || position >= items2.size) {
            return
        }

        // This branch applies only while ads are enabled and the holder is an AdViewHolder;
        // otherwise an ad item falls through to the binding below, where no when branch matches
        // and only alpha is set.
        if (AdBase.shouldShowAd()) {
            val item = items2[position] as MediaFileWrapper
            if (item.fileWrapperViewType == 105) {
                if (holder is AdViewHolder) {
                    val helper = (hostFragment as? DocParentFragment)?.docAdHelper
                    // With no DocParentFragment host, no ad helper, or a null layout from
                    // createLayout, the ad holder is left unbound.
                    helper?.let {
                        it.createLayout(currentPath ?: "")?.let { layout -> holder.bindLayout(layout) }
                    }
                    return
                }
            }
        }

        val item = items2[position] as MediaFileWrapper
        when (holder) {
            is NormalListViewHolder -> {
                holder.sizeOnDisk = isCheckable()
                holder.bindData(
                    mContext, getItemHash(item, position), item, isChoiceMode,
                    items, itemStates, threadManager, this
                )
                setDividerEnabled(holder, position)
                // The row is marked selected when getBean()'s path equals this item's path; a null
                // bean or path gives false.
                holder.setRowSelected(getBean()?.path?.equals(item.path) ?: false)
            }

            is FileBrowserLargeListVH -> {
                holder.dirSizeEnabled = isCheckable()
                holder.bindData(
                    mContext, getItemHash(item, position), item, isChoiceMode,
                    items, itemStates, threadManager, this
                )
                setDividerEnabled(holder, position)
                holder.setRootSelected(getBean()?.path?.equals(item.path) ?: false)
            }

            is FileBrowserGridViewHolder -> {
                holder.bindData(
                    mContext, getItemHash(item, position), item, isChoiceMode,
                    items, itemStates, threadManager, this
                )
            }
            is GroupTitleViewHolder -> {
                holder.bindGroupTitle(item)
            }

        }

        // Items in the drag list are dimmed to 0.3 while a drag is in progress; every other bind
        // sets alpha back to 1 because recycled views keep their previous alpha.
        val dragFileList = DragUtils.dragFileList
        if (dragFileList != null && dragFileList.contains(item) && DragUtils.isDragInProgress) {
            holder.itemView.alpha = 0.3f
        } else {
            holder.itemView.alpha = 1.0f
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Each type from getItemViewType maps to one holder class; 1 and any unlisted type fall to
        // NormalListViewHolder.
        return when (viewType) {
            2 -> {
                FileBrowserGridViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        FileBrowserGridViewHolder.getLayoutId(),
                        parent, false
                    )
                )
            }

            105 -> {
                AdViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        LayoutResources.item_main_ad,
                        parent, false
                    )
                )
            }

            106 -> {
                GroupTitleViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        GroupTitleViewHolder.getLayoutRes(),
                        parent, false
                    )
                )
            }

            -1 -> {
                FileBrowserLargeListVH.create(parent)
            }

            else -> {
                NormalListViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        NormalListViewHolder.getLayoutId(),
                        parent,
                        false
                    )
                )
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        itemStates.clear()
        mainHandler.removeCallbacksAndMessages(null)
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        if (holder is NormalListViewHolder) {
            holder.reset()
        }
    }


    /**
     * The item divider is hidden when:
     *  1. current item is the last item.
     *  2. next item is a group title (106).
     *  3. next item is of type 104.
     */
    private fun setDividerEnabled(holder: BaseSelectionViewHolder, position: Int) {
        // Any exception while reading the next item, such as a failed cast, yields -1 and so hides
        // the divider.
        val nextItemViewType = runCatching {
            val nextPosition = position + 1
            if (nextPosition < items2.size) (items2[nextPosition] as MediaFileWrapper).fileWrapperViewType else -1
        }.getOrDefault(-1)
        // Example: with three items, position 2 has no next item, gets -1 and shows no divider;
        // position 0 keeps its divider unless item 1's type is 104, 106 or -1.
        val hideDivider = when {
            nextItemViewType == 106 -> true
            nextItemViewType == 104 -> true
            nextItemViewType == -1 -> true
            else -> false
        }
        holder.setDividerVisible(!hideDivider)
    }


}
