/*
 * Feeds audio and video entries, held as MediaFileWrapper items, into a RecyclerView and picks a
 * list, large-list, grid, ad or footer holder for each row. getItemViewType builds a view-type
 * number from three inputs: the current mode, the constructor's layoutType and each item's
 * fileWrapperViewType. onCreateViewHolder maps that number back to a holder class, so the two
 * methods must change together. setData replaces the items and the selection, refreshes the grid
 * footer and redraws. onBindViewHolder then gives each holder the shared selectionMap, the
 * threadManager and the selection state. The adapter observes the given Lifecycle and clears its
 * map and handler queue on destroy, and subclasses steer mode handling by overriding getMode and
 * setMode.
 */
package com.oplus.filemanager.category.audiovideo.adapter

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseFileBean
import app.grid.GridConfig
import app.loader.ExposureInfo
import app.ui.GridAdapter
import app.ui.SelectionFooterHelper
import com.velvatra.common.DimenResources
import com.velvatra.common.LayoutResources
import com.velvatra.common.MyApplication
import com.velvatra.common.StringResources
import com.velvatra.common.base.BaseSelectionRecycleAdapter
import com.velvatra.common.dragselection.DragUtils
import com.velvatra.common.thread.ThreadManager
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.utils.WindowUtils
import com.velvatra.common.viewholder.FileBrowserGridViewHolder
import com.velvatra.common.viewholder.FileBrowserLargeListVH
import com.velvatra.common.viewholder.FooterViewHolder
import com.velvatra.common.viewholder.GridItemViewHolder
import com.velvatra.common.viewholder.NormalListViewHolder
import com.oplus.filemanager.category.audiovideo.AudioVideoLayouts
import com.oplus.filemanager.category.audiovideo.ui.CategoryAudioActivity
import ads.AdBase
import ads.AdViewHolder
import data.MediaFileWrapper
import java.util.Locale

/**
 * Open so that a picker variant can reuse the view-type and binding logic. layoutType is added
 * into view-type numbers, so it selects holders as well as divider and footer handling.
 */
open class CategoryAudioAdapter(
    content: Context,
    val layoutType: Int,
    lifecycle: Lifecycle
) : BaseSelectionRecycleAdapter(content), LifecycleObserver, GridAdapter {
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Search text passed to the ad layout builder when an ad row is bound. A null value is passed
     * on as an empty string.
     */
    var keyword: String? = null
    /**
     * Stays null until setOnPickerRecyclerItemClickListener is called, which is the only writer.
     */
    var pickerListener: ExposureInfo? = null
        private set
    private var needsRefresh = FileManagerUtils.isRtl()
    var spanCount: Int = 0
    val cornerRadius =
        MyApplication.getAppContext().resources.getDimensionPixelSize(DimenResources.file_list_bg_radius)
    /**
     * Shared with every holder through bindData and emptied in onDestroy.
     */
    val selectionMap = hashMapOf<Any, Any>()
    /**
     * Built from the adapter's lifecycle and handed to each holder's bindData.
     */
    val threadManager = ThreadManager(lifecycle)

    /**
     * Tracks where the grid footer sits and whether it shows. setData refreshes it only when
     * layoutType is 4.
     */
    private val spanHelper = SelectionFooterHelper(this)
    /**
     * Starts at 2, which isListMode treats as list mode. It is read only through getMode, so a
     * subclass can substitute its own value.
     */
    private var mode: Int = 2

    init {
        // Registers onDestroy with the lifecycle; without this, the lifecycle would never call
        // onDestroy.
        lifecycle.addObserver(this)
    }

    /**
     * Only the footer type 108 reports an offset. With layoutType 4, an item of type 104 becomes
     * 108 in getItemViewType.
     */
    override fun needsOffset(position: Int): Boolean = getItemViewType(position) == 108

    override fun getAnimatedPosition(): Int = spanHelper.footerIndex

    override fun isFooterVisible(): Boolean = spanHelper.footerShown

    /**
     * Outside list mode, a trailing item of type 104 is left out of the count, so 10 items ending
     * in such an entry report 9 rows. In list mode, or with an empty list, every item counts.
     */
    override fun getItemCount(): Int {
        if (!isListMode() && getItems2().size > 0) {
            if ((getItems2().last() as MediaFileWrapper).fileWrapperViewType == 104) {
                return getItems2().size - 1
            }
        }
        return getItems2().size
    }

    override fun getItemId(position: Int): Long {
        // Falls back to -1 when getItemKey yields null.
        return this.getItemKey(position)?.toLong() ?: -1L
    }

    /**
     * An untyped item takes its type from the mode. Mode 1 gives -1 in a compact window and 1
     * otherwise, and any other mode adds layoutType, so mode 2 with layoutType 4 gives 6, a grid
     * item holder. Type 104 becomes layoutType + 104, every other typed item keeps its own type,
     * and positions past the list defer to the base class.
     */
    override fun getItemViewType(position: Int): Int {
        if (position < getItems2().size) {
            if ((getItems2()[position] as MediaFileWrapper).fileWrapperViewType == null) {
                return if (getMode() == 1) {
                    val isCompactWindow = WindowUtils.isCompactWindow(getContext2())
                    if (isCompactWindow) {
                        -1
                    } else {
                        1
                    }
                } else {
                    getMode() + layoutType
                }
            } else {
                if ((getItems2()[position] as MediaFileWrapper).fileWrapperViewType == 104) {
                    return layoutType + 104
                }
            }
            // Reached only for a non-null type other than 104, since null types return above.
            return (getItems2()[position] as MediaFileWrapper).fileWrapperViewType ?: 0
        }
        return super.getItemViewType(position)
    }

    /**
     * Keys an item by its path, lowercased with the default locale, so /Music/A.mp3 and
     * /music/a.mp3 hash alike. A null or empty path falls back to idValue.
     */
    open fun computeItemHash(wrapper: MediaFileWrapper, index: Int): Int? {
        val key = wrapper.path
        return if (key.isNullOrEmpty()) {
            wrapper.idValue
        } else {
            key.lowercase(Locale.getDefault()).hashCode()
        }
    }

    /**
     * The count is the position minus what AdBase.countFiles returns over all items. It selects
     * the plural form of the string and also fills its placeholder.
     */
    override fun getFooterLabel(position: Int): String {
        val count = position - AdBase.countFiles(getItems2() as ArrayList<MediaFileWrapper>)
        return FileManagerUtils.formatMessage(
            MyApplication.getAppContext().resources.getQuantityString(
                StringResources.scan_vid_grid_num_des,
                count,
                count
            ),
            3
        )
    }

    override fun isListMode(): Boolean = getMode() == 2

    /**
     * Open so that a subclass can keep its own mode; every mode check in this class goes through
     * this call.
     */
    open fun getMode(): Int {
        return mode
    }

    /**
     * Delegates to computeItemHash, so the same case-insensitive path hash identifies an item here
     * and in bindData.
     */
    override fun resolveId(item: Any, index: Int): Int? {
        return computeItemHash(item as MediaFileWrapper, index)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (position in 0..<getItems2().size) {
            // When ads are enabled, a type-105 row on an AdViewHolder is filled from the hosting
            // activity's audioAd, so the context must be a CategoryAudioActivity. The method
            // returns even when no layout is built, which leaves visibility unchanged and skips
            // the alpha update.
            if (AdBase.shouldShowAd()) {
                val fileWrapperViewType =
                    (getItems2()[position] as MediaFileWrapper).fileWrapperViewType
                if (fileWrapperViewType == 105 && holder is AdViewHolder) {
                    val context = getContext2()
                    val audioAd = (context as CategoryAudioActivity).audioAd
                    val adLayout = audioAd?.createLayout(keyword ?: "")
                    if (adLayout != null) {
                        holder.bindLayout(adLayout)
                        holder.itemView.visibility = View.VISIBLE
                    }
                    return
                }
            }
            // Every remaining holder receives the same arguments: the item's hash, the choice-mode
            // flag, the selected positions, the shared selection map and the thread manager.
            val mediaFile = getItems2()[position] as MediaFileWrapper
            if (holder is NormalListViewHolder) {
                holder.bindData(
                    getContext2(),
                    computeItemHash(mediaFile, position),
                    mediaFile,
                    isChoiceMode(),
                    getItems(),
                    selectionMap,
                    threadManager,
                    this
                )
                // The row is made visible explicitly only when ads are enabled; otherwise its
                // visibility is left as the holder has it.
                if (AdBase.shouldShowAd()) {
                    holder.itemView.visibility = View.VISIBLE
                }
                // With layoutType 4, the value passed is one less than the last index. For 10
                // items that is 8 instead of 9.
                if (layoutType == 4) {
                    holder.updateDividerByPosition(getItems2().size - 2, position)
                } else {
                    holder.updateDividerByPosition(getItems2().size - 1, position)
                }
                // Highlights the row whose path equals the current bean's path. A null bean or
                // null path leaves the row unselected.
                holder.setRowSelected(getBean()?.path?.equals(mediaFile.path) ?: false)
            } else if (holder is FileBrowserLargeListVH) {
                holder.bindData(
                    getContext2(),
                    computeItemHash(mediaFile, position),
                    mediaFile,
                    isChoiceMode(),
                    getItems(),
                    selectionMap,
                    threadManager,
                    this
                )
                if (AdBase.shouldShowAd()) {
                    holder.itemView.visibility = View.VISIBLE
                }
                if (layoutType == 4) {
                    holder.updateDividerByPosition(getItems2().size - 2, position)
                } else {
                    holder.updateDividerByPosition(getItems2().size - 1, position)
                }
                holder.setRootSelected(getBean()?.path?.equals(mediaFile.path) ?: false)
            } else if (holder is FileBrowserGridViewHolder) {
                holder.bindData(getContext2(),
                    computeItemHash(mediaFile, position),
                    mediaFile,
                    isChoiceMode(),
                    getItems(),
                    selectionMap,
                    threadManager,
                    this)
            } else if (holder is GridItemViewHolder) {
                // spanCount stays 0 until setMode(2) with an Activity context or updateSpanCount
                // sets it.
                holder.setThumbSize(spanCount)
                holder.bindData(getContext2(),
                    computeItemHash(mediaFile, position),
                    mediaFile,
                    isChoiceMode(),
                    getItems(),
                    selectionMap,
                    threadManager,
                    this)
            } else if (holder is FooterViewHolder) {
                holder.bindData(getContext2(),
                    computeItemHash(mediaFile, position),
                    mediaFile,
                    isChoiceMode(),
                    getItems(),
                    selectionMap,
                    threadManager,
                    this)
            }
            // Runs for every non-ad row, whichever holder branch matched.
            updateItemAlpha(mediaFile, holder)
        }
    }

    /**
     * Must cover the numbers getItemViewType returns: -1 and 1 for mode 1, mode plus layoutType
     * for untyped items, 105 for ads and 108 for the footer. Any unlisted number, such as 5 from
     * mode 2 with layoutType 3, falls to the else branch, which inflates the list layout inside a
     * grid item holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            -1 -> {
                FileBrowserLargeListVH.create(parent, cornerRadius)
            }
            1 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(NormalListViewHolder.getLayoutId(), parent, false)
                NormalListViewHolder(view, cornerRadius)
            }
            4 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(FileBrowserGridViewHolder.getLayoutId(), parent, false)
                FileBrowserGridViewHolder(view)
            }
            6 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(GridItemViewHolder.getLayoutId(), parent, false)
                GridItemViewHolder(view).apply {
                    updateThumbState(true, 0)
                }
            }
            105 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(LayoutResources.item_main_ad, parent, false)
                AdViewHolder(view)
            }
            108 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(AudioVideoLayouts.category_audio_gird_footer_item, parent, false)
                FooterViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(NormalListViewHolder.getLayoutId(), parent, false)
                GridItemViewHolder(view).apply {
                    updateThumbState(true)
                }
            }
        }
    }

    /**
     * Runs when the observed lifecycle is destroyed. Clearing the map drops selection state, and
     * removing messages with a null token empties the handler's whole queue.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        selectionMap?.clear()
        mainHandler?.removeCallbacksAndMessages(null)
    }

    /**
     * selectionArray becomes the selected positions handed to holders. For layoutType 4 the footer
     * is recomputed before the redraw. The redraw goes through runSafely, and the right-to-left
     * flag is re-read afterwards.
     */
    fun setData(data: ArrayList<MediaFileWrapper>, selectionArray: ArrayList<Int>) {
        setItems2(data)
        setItems(selectionArray)
        if (layoutType == 4) {
            spanHelper.updateFooter(getItems2() as List<BaseFileBean>)
        }
        runSafely {
            notifyDataSetChanged()
        }
        needsRefresh = FileManagerUtils.isRtl()
    }

    fun updateSpanCount(spanCount: Int) {
        this.spanCount = spanCount
    }

    /**
     * Stores the mode and, for mode 2 with an Activity context, recomputes spanCount from
     * GridConfig with false as the third argument. Other modes and non-Activity contexts keep the
     * old span count, and no redraw is triggered here.
     */
    open fun setMode(newMode: Int) {
        mode = newMode
        if (newMode == 2) {
            (getContext2() as? Activity)?.let {
                spanCount = GridConfig.getRecentGridWidth(it, 2, false)
            }
        }
    }

    fun setOnPickerRecyclerItemClickListener(onPickerRecyclerItemClickListener: ExposureInfo) {
        pickerListener = onPickerRecyclerItemClickListener
    }

    /**
     * Only mode 1 animates a choice-mode change; other modes ignore it.
     */
    override fun onChoiceModeChanged(isChoiceMode: Boolean) {
        if (getMode() == 1) {
            markChoiceAnimator(isChoiceMode)
        }
    }

    /**
     * Dims a row to 0.3 while a drag is in progress and the item is in DragUtils' drag list.
     * Otherwise it resets alpha to 1, which clears the dim from holders reused for other items.
     */
    fun updateItemAlpha(mediaFile: MediaFileWrapper, holder: RecyclerView.ViewHolder) {
        val view = holder.itemView ?: return
        if (DragUtils.dragFileList?.contains(mediaFile) == true && DragUtils.isDragInProgress) {
            view.alpha = 0.3f
        } else {
            view.alpha = 1f
        }
    }

    companion object
}
