/*
 * Drives a RecyclerView of file items whose view holder is picked from the current layout mode,
 * the window size and a view-type offset, with an optional trailing footer row. updateItems
 * replaces the data and the selection together and can queue a one-shot highlight flash. Bound
 * holders share the adapter's size cache, lifecycle-bound ThreadManager and choice-mode state. The
 * footer shows a clickable tip that opens a workspace or the system documents UI at the package's
 * external data folder. Observing the lifecycle lets ON_DESTROY clear the cache and pending
 * main-thread callbacks.
 */
package com.velvatra.superapp.ui.superapp

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseFileBean
import app.grid.GridConfig
import app.loader.ExposureInfo
import app.span.setClickableText
import app.span.setClickableTextWithArgs
import com.android.documentsui.DocumentUtil
import com.velvatra.common.DimenResources
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.MyApplication
import com.velvatra.common.base.BaseSelectionRecycleAdapter
import com.velvatra.common.dragselection.DragUtils
import com.velvatra.common.thread.ThreadManager
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.utils.KtAppUtils
import com.velvatra.common.utils.OptimizeStatisticsUtil
import com.velvatra.common.utils.StorageUtils
import com.velvatra.common.utils.WindowUtils
import com.velvatra.common.utils.isContextDestroyed
import com.velvatra.common.viewholder.FileBrowserGridViewHolder
import com.velvatra.common.viewholder.FileBrowserLargeListVH
import com.velvatra.common.viewholder.GridItemViewHolder
import com.velvatra.common.viewholder.NormalListViewHolder
import com.velvatra.superappsource.helper.SuperAppHelper
import com.oplus.filemanager.R.id as SuperAppIds
import com.oplus.filemanager.R.layout as SuperAppLayouts
import java.io.File
import java.util.Locale

/**
 * The constructor's data argument becomes viewTypeOffset, which shifts non-list layout modes into
 * other view types; rootPath and forceFooter seed the footer state in the init block.
 */
open class SuperListAdapter(
    context: Context,
    data: Int,
    lifecycle: Lifecycle,
    rootPath: String?,
    forceFooter: Boolean
) : BaseSelectionRecycleAdapter(context), LifecycleObserver {

    /**
     * Held for callers through the getter and setter at the end of the class; nothing else in this
     * adapter reads it.
     */
    private var pickerListener: ExposureInfo? = null

    /**
     * Only list mode (layoutMode 1) animates the choice-mode change; grid modes ignore it.
     */
    override fun onChoiceModeChanged(inChoiceMode: Boolean) {
        if (layoutMode == 1) {
            markChoiceAnimator(inChoiceMode)
        }
    }

    /** 根目录 */
    var rootPath: String? = null
        set(value) {
            // Every change of root path re-evaluates whether the footer row is shown.
            field = value
            refreshFooter(context)
        }

    /** 是否显示footer */
    private var footerItemVisible = false

    /**
     * The footer is one extra row past the data, so 10 items with a visible footer report 11.
     */
    override fun getItemCount(): Int = if (footerItemVisible) super.getItemCount() + 1 else super.getItemCount()
    /**
     * The key comes from the base class; when no key exists the id falls back to -1.
     */
    override fun getItemId(position: Int): Long = getItemKey(position)?.toLong() ?: -1L

    /** 不同模式view类型偏移 */
    val viewTypeOffset: Int = data

    /** 是否强制显示footer */
    var forceFooter: Boolean = false

    /**
     * Footer rows map to 999, list mode splits on window size, and other modes add the offset,
     * e.g. layoutMode 2 with offset 1 gives 3, which onCreateViewHolder builds as a
     * GridItemViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        // 超出数据范围的位置为footer
        if (position >= getItems2().size) return 999
        // List mode ignores viewTypeOffset: -1 selects the large list holder in compact windows
        // and 1 the normal list holder elsewhere.
        return when (layoutMode) {
            1 ->
                if (WindowUtils.isCompactWindow(context)) -1
                else 1

            else -> layoutMode + viewTypeOffset
        }
    }

    /**
     * Pulses the row from its current background to a translucent black and back, so the row ends
     * on its original color.
     */
    fun flashBackground(itemView: View) {
        // Only a ColorDrawable exposes a color to return to; any other background is treated as
        // transparent (0).
        val bgColor = if (itemView.background is ColorDrawable) {
            (itemView.background as ColorDrawable).color
        } else 0

        // Alpha 0x1F is about 12% opaque, giving a faint dark tint at the middle of the pulse.
        val end = Color.argb(0x1F, 0, 0, 0)
        val anim = ValueAnimator.ofObject(
            ArgbEvaluator(),
            bgColor,
            end,
            bgColor
        )

        // The 1500 ms covers both halves, so the darkening and the return take about 750 ms each.
        anim.duration = 1500
        anim.addUpdateListener { animator ->
            itemView.setBackgroundColor(animator.animatedValue as Int)
        }
        anim.start()
    }

    /**
     * The footer shows when the root path resolves to a known source or when it is forced, even if
     * no source matches.
     */
    open fun refreshFooter(context: Context) {
        footerItemVisible = SuperAppHelper.findSourceByPath(context, rootPath) != null || forceFooter
    }

    private var highlightPath: String? = null

    private var pageKey: String? = null
    /**
     * Shared by every bound holder so computed sizes survive view recycling; cleared only on
     * destroy.
     */
    private val sizeCache: HashMap<Any, Any> = HashMap()
    val bgRadius: Int = MyApplication.getContext().resources.getDimensionPixelSize(DimenResources.file_list_bg_radius)
    /**
     * Tied to the lifecycle passed to the constructor, so background work started by holders is
     * scoped to that owner.
     */
    private val threadManager: ThreadManager = ThreadManager(lifecycle)
    private var gridWidth: Int = 0
    private var thumbSize: Int = 0
    private var rtl: Boolean = FileManagerUtils.isRtl()
    private val handler = Handler(Looper.getMainLooper())

    open var layoutMode: Int = 1
        set(value) {
            field = value

            // Grid mode 2 recomputes the thumbnail and grid widths from the Activity; with a
            // non-Activity context both keep their old values.
            if (value == 2) {
                (context as? Activity)?.let {
                    thumbSize = GridConfig.getWeixinGridWidth(it, 2)
                    gridWidth = GridConfig.getFileDocGridWidth(it)
                }
            }
        }

    /**
     * Runs after all field initializers, so refreshFooter sees a built adapter.
     */
    init {
        // Registering here is what lets onDestroy below run on ON_DESTROY.
        lifecycle.addObserver(this)
        // This goes through the setter, which refreshes the footer while forceFooter is still
        // false.
        this.rootPath = rootPath
        this.forceFooter = forceFooter
        // Called again so a forced footer takes effect now that forceFooter is set.
        refreshFooter(context)
    }

    /**
     * The data list and the selection list are replaced together, then the whole list is redrawn;
     * highlightPath is held until a bind consumes it.
     */
    fun updateItems(data: ArrayList<Any?>, selection: ArrayList<Any?>, highlightPath: String?) {
        setItems2(data)
        this.items = selection
        this.highlightPath = highlightPath
        notifyDataSetChanged()
        rtl = FileManagerUtils.isRtl()
    }

    /**
     * Assumes every keyed item is a BaseFileBean; any other type throws ClassCastException.
     */
    public override fun resolveId(item: Any, position: Int): Int? {
        val bean = item as BaseFileBean
        return itemKeyOf(bean, position)
    }

    /**
     * View types come from getItemViewType; any unlisted type falls back to the normal list
     * holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            2 -> FileBrowserGridViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    FileBrowserGridViewHolder.layoutId, parent, false
                )
            )

            3 -> GridItemViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    GridItemViewHolder.layoutId, parent, false
                )
            )

            1 -> NormalListViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    NormalListViewHolder.layoutId, parent, false
                ), bgRadius
            )

            -1 -> FileBrowserLargeListVH.create(parent, bgRadius)
            4 -> GridItemViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    GridItemViewHolder.layoutId, parent, false
                )
            )

            5 -> FileBrowserGridViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    FileBrowserGridViewHolder.layoutId, parent, false
                )
            )

            6 -> FileBrowserGridViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    FileBrowserGridViewHolder.layoutId, parent, false
                )
            )

            7 -> FileBrowserGridViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    FileBrowserGridViewHolder.layoutId, parent, false
                )
            )

            999 -> SuperAppFooterViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    SuperAppLayouts.super_app_footer_item, parent, false
                )
            )


            else -> NormalListViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    NormalListViewHolder.layoutId, parent, false
                ), bgRadius
            )
        }
    }

    /**
     * Guards drop out-of-range positions and skip binding once the hosting context is destroyed.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (position !in 0 until itemCount) return

        if (context.isContextDestroyed()) {
            FileLogger.debugWithTag("SuperListAdapter", "onBindViewHolder: Activity is Destroyed!")
            return
        }

        if (holder is SuperAppFooterViewHolder) {
            holder.bind(context, layoutMode, forceFooter, rootPath, viewTypeOffset)
        } else {
            // Every non-footer position must hold a BaseFileBean; the cast throws otherwise.
            val bean = getItems2()[position] as BaseFileBean


            if (holder is NormalListViewHolder) {
                // Passes the last data index so the holder can treat the final row's divider
                // differently.
                holder.updateDividerByPosition(getItems2().size - 1, position)
                holder.bindData(
                    context,
                    itemKeyOf(bean, position),
                    bean,
                    isChoiceMode,
                    items,
                    sizeCache,
                    threadManager,
                    this
                )
                // The row is marked selected when its path equals the path of getBean(); a null
                // bean or path yields false.
                holder.setRowSelected(getBean()?.path?.let { it == bean.path } ?: false)
            } else if (holder is FileBrowserLargeListVH) {
                holder.updateDividerByPosition(getItems2().size - 1, position)
                holder.bindData(
                    context,
                    itemKeyOf(bean, position),
                    bean,
                    isChoiceMode,
                    items,
                    sizeCache,
                    threadManager,
                    this
                )
                holder.setRootSelected(getBean()?.path?.let { it == bean.path } ?: false)
            } else if (holder is FileBrowserGridViewHolder) {
                holder.bindData(
                    context,
                    itemKeyOf(bean, position),
                    bean,
                    isChoiceMode,
                    items,
                    sizeCache,
                    threadManager,
                    this
                )
                // A grid holder takes the pending highlight path and clears it, so only one grid
                // row receives it.
                highlightPath?.let {
                    holder.highlightPath = it
                    highlightPath = null
                }
            } else if (holder is GridItemViewHolder) {
                holder.setThumbSize(thumbSize)
                holder.bindData(
                    context,
                    itemKeyOf(bean, position),
                    bean,
                    isChoiceMode,
                    items,
                    sizeCache,
                    threadManager,
                    this
                )
            }

            // For the other holder types, the item at position 0 flashes when a highlight is still
            // pending, and clearing it stops rebinds from replaying the flash.
            if (position == 0 && highlightPath != null) {
                // 满足条件播放一次闪动动效
                flashBackground(holder.itemView)
                highlightPath = null
            }


            // Alpha is set in both branches because recycled views would otherwise keep the dimmed
            // 0.3 from an earlier drag.
            holder.itemView?.let {
                val dragItem: List<Any>? = DragUtils.dragFileList
                if (dragItem?.contains(bean) == true && DragUtils.isDragInProgress) {
                    it.alpha = 0.3f
                } else {
                    it.alpha = 1f
                }
            }
        }
    }

    /**
     * Keys are case-insensitive path hashes, so "/A/b.txt" and "/a/B.txt" share one key; an empty
     * or null path falls back to the position.
     */
    open fun itemKeyOf(item: BaseFileBean, position: Int): Int? {
        val key = item.path
        if (key.isNullOrEmpty()) return position
        val lowerCaseKey = key.lowercase(Locale.getDefault())
        val hashCode = lowerCaseKey.hashCode()
        FileLogger.debugWithTag("SuperListAdapter", "getItemKey key: $hashCode ")
        return hashCode
    }

    /**
     * Drops cached sizes and every pending message on the main-thread handler; the null token
     * removes all of them.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        sizeCache.clear()
        handler.removeCallbacksAndMessages(null)
    }

    fun updatePageKey(key: String) {
        pageKey = key
    }

    fun updateGridWidth(width: Int) {
        gridWidth = width
    }

    fun updateThumbSize(size: Int) {
        thumbSize = size
    }

    fun updateFooterItemVisible(visible: Boolean) {
        footerItemVisible = visible
    }

    /**
     * Renders the trailing footer text; it needs a root path, and nothing is set when that is
     * null.
     */
    class SuperAppFooterViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(context: Context, layoutMode: Int, forceFooter: Boolean, rootPath: String?, offset: Int) {
            rootPath ?: return

            val textView = itemView.findViewById<TextView>(SuperAppIds.footer_view)

            // A forced footer offers a link into the workspace and uses start-aligned text with
            // mode-dependent padding.
            if (forceFooter) {
                textView?.let {
                    it.setClickableText(
                        context,
                        StorageUtils.getWorkSpaceResId(1),
                        FileManagerStringIds.owork_space_desc_one,
                        FileManagerStringIds.owork_space_desc_two
                    ) {
                        KtAppUtils.openWorkSpace(context, "entrance_file_manager_work_space")
                    }
                }
                textView?.gravity = Gravity.START
                textView?.let {
                    resetItemViewPadding(it, layoutMode == 2, offset)
                }
            } else {
                // Below Android R the non-forced footer returns before setting any text.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return

                // Two specific package names get a tip that names their app; any other root path
                // gets the generic not-found tip.
                val tips = when (rootPath) {
                    "com.tencent.mm" -> FileManagerStringIds.string_wechat
                    "com.tencent.mobileqq" -> FileManagerStringIds.string_qq
                    else -> null
                }

                if (tips != null) {
                    textView?.let { tv ->
                        tv.setClickableTextWithArgs(
                            context,
                            FileManagerStringIds.all_system_files,
                            FileManagerStringIds.privacy_file_not_found_tips,
                            tips
                        ) {
                            openDocuments(context, rootPath)
                        }
                    }
                } else {
                    textView?.let { tv ->
                        tv.setClickableText(
                            context,
                            FileManagerStringIds.all_system_files,
                            FileManagerStringIds.file_not_found_tips
                        ) {
                            openDocuments(context, rootPath)
                        }
                    }
                }
            }
        }

        /**
         * Opens the documents UI at the package's external data folder, e.g. root /sdcard,
         * rootPath "com.example.app" and dir name "Files" give
         * "/sdcard/Android/data/com.example.app/Files".
         */
        fun openDocuments(context: Context, rootPath: String) {
            val spec = SuperAppHelper.getPackageDirName(rootPath)
            val url = StringBuilder().apply {
                append(Environment.getExternalStorageDirectory().absolutePath)
                append(File.separator)
                append("Android")
                append(File.separator)
                append("data")
                append(File.separator)
                append(rootPath)
                // An empty directory name leaves the path ending at the package folder.
                if (spec.isNotEmpty()) {
                    append(File.separator)
                    append(spec)
                }
            }.toString()
            DocumentUtil.startDocumentsUIIntent(context, DocumentUtil.getIntent(url))
            // The click is reported under the page that mapSignalToPage derives from the same root
            // path.
            OptimizeStatisticsUtil.reportClickAllSystemFile(OptimizeStatisticsUtil.mapSignalToPage(rootPath))
        }

        /**
         * Only the left padding changes, set to the 16dp dimension or to 0; the top, right and
         * bottom padding are kept as they are.
         */
        fun resetItemViewPadding(textView: TextView, isGridPage: Boolean, layoutMode: Int) {
            FileLogger.debugWithTag("SuperListAdapter", "resetItemViewPadding -> isGrid = $isGridPage")

            if ((!isGridPage || isStandardMode(layoutMode))) {
                val paddingTop = textView.paddingTop
                val paddingEnd = textView.paddingRight
                val paddingBottom = textView.paddingBottom
                val padding = MyApplication.getContext().resources.getDimensionPixelSize(DimenResources.dimen_16dp)
                textView.setPadding(padding, paddingTop, paddingEnd, paddingBottom)
            } else {
                val paddingTop = textView.paddingTop
                val paddingEnd = textView.paddingRight
                val paddingBottom = textView.paddingBottom
                textView.setPadding(0, paddingTop, paddingEnd, paddingBottom)
            }
        }

        /**
         * Modes 1 and 2 count as standard; every other value returns false.
         */
        fun isStandardMode(layoutMode: Int): Boolean {
            return layoutMode == 2 || layoutMode == 1
        }
    }

    fun setPickerItemClickListener(pickerListener: ExposureInfo) {
        this.pickerListener = pickerListener
    }

    fun getPickerItemClickListener(): ExposureInfo? {
        return pickerListener
    }
}
