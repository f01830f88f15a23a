/*
 * Shows a breadcrumb bar: a fixed root label, then a horizontally scrolling row of segment buttons
 * separated by arrow images, and reports taps on them as navigation requests. setCurrentPath is
 * the entry point. It either patches the row by comparing the new path's segments with the
 * previous path's, or calls showRootPath to pick a root and rebuilds every button below that root.
 * currentRootPath, currentPath and lastPath are state shared by these methods and by getClickPath,
 * so a root must be resolved before buttons are added. After each change a one-shot global layout
 * listener checks whether the row overflows, scrolls it to the end and toggles the edge gradients.
 */
package com.velvatra.common.view

import android.animation.Animator
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.browse.path.FilePathHelper
import app.category.OtaConfig
import com.oplus.filemanager.dfm.DFMManager
import com.garberex.appcompat.contextutil.COUIContextUtil as ColorUtils
import theme.ThemeHelper
import uikit.R as UiKitR
import com.velvatra.common.MyApplication
import com.velvatra.common.R
import com.velvatra.common.dragselection.DropTag
import com.velvatra.common.utils.FileImageSizeUtils
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.utils.StorageUtils
import com.velvatra.common.utils.TextColorUtil
import com.velvatra.common.utils.TypefaceUtils
import java.io.File
import kotlin.math.min

class BrowserPathBar(
    context: Context,
    attrs: AttributeSet,
) : RelativeLayout(context, attrs) {
    private var inflater: LayoutInflater? = null
    private var rootView: View? = null
    /**
     * 0 means no custom colour, and setGradientColor then leaves the themed gradient backgrounds
     * in place.
     */
    private var gradientColor = 0
    private var leftGradient: ImageView? = null
    private var rightGradient: ImageView? = null
    private var buttonMargin = 0
    /**
     * Width and height in pixels of each arrow image between buttons; read once in initViews.
     */
    private var buttonSize = 0
    private var rootPathMark: ImageView? = null
    private var horizontalPadding = 0
    /**
     * Pixel sizes applied to every new path button; read once in initViews, so later theme changes
     * do not reach buttons built from them.
     */
    private var minButtonWidth = 0

    private var rootPathText: TextView? = null
    /**
     * Children alternate button and arrow: the first button after the root has no arrow, so button
     * k sits at child index 2k and the arrow before it at 2k - 1. For example, 5 children hold 3
     * buttons.
     */
    private var pathLayout: LinearLayout? = null
    private var pathScrollView: HorizontalScrollView? = null
    /**
     * Receives taps: index 0 with the root path for the root label, or position + 1 with the
     * rebuilt prefix path for a segment button.
     */
    private var pathChangeListener: PathChangeListener? = null
    /**
     * Receives the text of whichever label is highlighted as current, not a full file path.
     */
    private var currentPathListener: CurrentPathListener? = null
    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    /**
     * Cleared by the layout listener once it has run; callers read it through the public getter.
     */
    var isScrollPending = false
        private set
    private val themeHelper = ThemeHelper.init()
    /**
     * Optional override that renames segments; when null, getConvertedPaths falls back to
     * defaultPathProcessor, which keeps names as they are.
     */
    private var pathProcess: PathProcessor? = null
    /**
     * The setter gets another JVM name so it does not clash with the explicit setPathHelper
     * method, which ignores null.
     */
    @set:JvmName("assignPathHelper")
    var pathHelper: FilePathHelper? = null

    /**
     * Last path accepted by setCurrentPath, with any trailing separator removed.
     */
    var currentPath: String? = null
        private set
    /**
     * Root the buttons are counted from: buttons exist only for segments after it, and
     * getClickPath rebuilds paths by prefixing it. While null, isRootPath treats every path as the
     * root.
     */
    private var currentRootPath: String? = null
    /**
     * Previous current path; its segments are compared with the new ones for the incremental
     * update.
     */
    private var lastPath: String? = null
    private var inPopWindow = false
    /**
     * Checked by both the root label and the segment button click handlers before reporting a tap.
     */
    private var isClickEnabled = true
    /**
     * Forces storage type 5 in showRootPath and makes the root label show only the root folder's
     * name.
     */
    private var isFromShortcutFolder = false
    private var context: Context = context

    private var defaultPathProcessor: PathProcessor = DefaultPathProcessor()

    /**
     * When empty, showRootPath falls back to the helper's external root path for storage type 5.
     */
    private var shortcutFolderRootPath: String = ""

    /**
     * Keeps the edge fades in step with the scroll position while the row overflows. At scrollX 0
     * only the right fade shows; elsewhere the left fade shows, and the right one stays until the
     * viewport's right edge reaches the row's width. Example: row 900 px, viewport 600 px, scrollX
     * 300 gives 900, which is not less than 900, so the right fade hides.
     */
    private val scrollListener: View.OnScrollChangeListener = OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
        if (themeHelper.isGradientEnabled()) {
            if (scrollX == 0) {
                if (isScrollNeeded) {
                    setGradientVisible(leftGradient, false)
                    setGradientVisible(rightGradient, true)
                }
            } else {
                if (isScrollNeeded) {
                    // 已经完全滚动到右边, 隐藏rightGradient
                    if (scrollX + (pathScrollView?.width ?: 0) < (pathLayout?.width ?: 0)) {
                        setGradientVisible(rightGradient, true)
                    } else {
                        setGradientVisible(rightGradient, false)
                    }
                }
                // 显示向上级出来的leftGradient
                if (isScrollNeeded) {
                    setGradientVisible(leftGradient, true)
                }
            }
        }
    }

    init {
        initViews(context)
    }

    private fun initViews(context: Context) {
        inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        if (inflater == null) {
            return
        }
        // Inflates into this layout, so the views looked up below live in the bar's own hierarchy.
        inflater?.inflate(R.layout.path_bar, this)
        rootView = findViewById(R.id.root_view)
        rootPathText = findViewById<View>(R.id.root_path) as TextView
        leftGradient = findViewById(R.id.path_bar_left_gradient_img)
        rightGradient = findViewById(R.id.path_bar_right_gradient_img)
        rootPathMark = findViewById(R.id.root_path_mark)
        // Arrow between the root label and the first segment button; hidden whenever the current
        // path is the root.
        rootPathMark?.setImageDrawable(
            loadDrawable(
                themeHelper.getArrowDrawableRes()
            )
        )
        // Applies the gradient backgrounds for the initial inPopWindow value.
        setInPopWindow(inPopWindow)
        if (rootPathText != null) {
            rootPathText?.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                getDimension2(
                    themeHelper.getRootTextSizeRes()
                )
            )
        }
        rootPathText?.setOnClickListener(OnClickListener {
            // A tap on the root label is ignored while clicks are disabled or when the bar already
            // shows the root, compared case-insensitively.
            if (!isClickEnabled || currentRootPath.equals(currentPath, ignoreCase = true)) {
                return@OnClickListener
            }
            if (pathChangeListener != null) {
                pathChangeListener?.onPathChanged(0, currentRootPath)
            }
        })
        pathLayout = findViewById<View>(R.id.path_layout) as LinearLayout
        pathScrollView = findViewById<View>(R.id.path_scroll_view) as HorizontalScrollView

        // 布局完成后更新滚动状态, 并移除自身监听
        layoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
            // One-shot: it removes itself after running, so registerLayoutListener must be called
            // again after every change to the row to get the next check.
            override fun onGlobalLayout() {
                updateScrollVisibility()
                pathLayout?.getViewTreeObserver()?.removeOnGlobalLayoutListener(this)
                isScrollPending = false
            }
        }

        if (pathScrollView != null) {
            pathScrollView?.setOnScrollChangeListener(scrollListener)
        }
        // This first registration covers the initial layout pass.
        registerLayoutListener()
        horizontalPadding = context.resources.getDimensionPixelSize(themeHelper.getButtonHorizontalPaddingRes())
        minButtonWidth = context.resources.getDimensionPixelSize(themeHelper.getButtonMinWidthRes())
        buttonSize = context.resources.getDimensionPixelSize(R.dimen.dimen_24dp)
        buttonMargin = context.resources.getDimensionPixelSize(R.dimen.dimen_3dp)
        refreshPathMargins()
    }

    fun doNothing() {
    }

    /**
     * Stretches a gradient image to the bar's current height, and sets layout params only when the
     * height differs, so an unchanged height requests no new layout.
     */
    fun syncGradientHeight(gradientView: ImageView) {
        val params = gradientView.layoutParams
        val viewHeight = height
        if (viewHeight != params.height) {
            params.height = viewHeight
            gradientView.setLayoutParams(params)
        }
    }

    /**
     * Applies start and end margins taken from FileImageSizeUtils to the inflated root view.
     */
    fun updatePathMargins(listMargin: Int) {
        val layout = rootView ?: return
        val lp = layout.layoutParams as RelativeLayout.LayoutParams
        lp.marginStart = FileImageSizeUtils.getListMargin()
        lp.marginEnd = FileImageSizeUtils.getWideListMargin()
        layout.setLayoutParams(lp)
    }


    fun refreshPathMargins() {
        updatePathMargins(FileImageSizeUtils.getListMargin())
    }

    fun setIsFromShortcutFolder(isFromShortcutFolder: Boolean) {
        FileLogger.debugWithTag(TAG, "updateShortcutFolderRootPath isFromShortcutFolder=$isFromShortcutFolder")
        this.isFromShortcutFolder = isFromShortcutFolder
    }

    fun setShortcutFolderRootPath(folderRootPath: String) {
        FileLogger.debugWithTag(TAG, "updateShortcutFolderRootPath shortcutFolderRootPath=$folderRootPath")
        shortcutFolderRootPath = folderRootPath
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // Heights are synced only when the bar's bounds changed, since the bar's height is their
        // only input.
        if (!changed) return
        val gradient = leftGradient
        if (gradient != null) {
            syncGradientHeight(gradient)
        }
        val rightGradient = rightGradient
        if (rightGradient != null) {
            syncGradientHeight(rightGradient)
        }
    }

    /**
     * A null argument is ignored, so the current helper is kept.
     */
    fun setPathHelper(pathHelper: FilePathHelper?) {
        if (pathHelper != null) {
            this.pathHelper = pathHelper
        }
    }

    /**
     * Replaces the default processor for all later segment name conversions.
     */
    fun setSpecailPathProcess(pathProcess: PathProcessor) {
        this.pathProcess = pathProcess
    }

    /**
     * Resolves currentRootPath from pathHelper, then sets the root label's text, colour and
     * typeface and notifies currentPathListener. When the helper can go up, the storage type of
     * the path (or 5 for shortcut folders) selects which helper root to use; otherwise the
     * helper's own root path is used. Returns this for chaining; nothing changes when pathHelper
     * is null.
     */
    fun showRootPath(currentPath: String): BrowserPathBar {
        FileLogger.debugWithTag(TAG, "showRootPath currentPath $currentPath")
        //是否能返回上一级目录
        val pathHelperNullable: FilePathHelper? = pathHelper
        val result = pathHelperNullable?.let { pathHelperNotNull: FilePathHelper ->
            if (pathHelperNotNull.canGoUp()) {
                // Default root, kept when the storage type matches no branch below.
                currentRootPath = pathHelperNotNull.getExternalRootPath()
                val storageType: Int = if (isFromShortcutFolder) {
                    5
                } else {
                    StorageUtils.getStorageTypeForContext(MyApplication.getContext(), currentPath)
                }
                FileLogger.debugWithTag(TAG, "showRootPath currentPath $currentPath storageType $storageType")
                when (storageType) {
                    1 -> currentRootPath = pathHelperNotNull.getExternalRootPath()
                    2 -> currentRootPath = pathHelperNotNull.getInternalRootPath()
                    3 -> {
                        // Type 3 scans all storage roots; each root contained in the path
                        // overwrites the previous match, so the last match in the list wins.
                        val paths = pathHelperNotNull.getStorageRootPaths()
                        if (paths != null && paths.isNotEmpty()) {
                            for (i in paths.indices) {
                                val path = paths[i]
                                if (currentPath.contains(path)) {
                                    currentRootPath = path
                                }
                            }
                        }
                    }
                    4 -> currentRootPath = pathHelperNotNull.getDfmPath()
                    // 快捷文件夹
                    5 -> {
                        var rootPath: String? = shortcutFolderRootPath
                        if (shortcutFolderRootPath.length == 0) {
                            rootPath = pathHelperNotNull.getExternalRootPath()
                        }
                        FileLogger.debugWithTag(TAG, "rootPath=$rootPath")
                        currentRootPath = rootPath
                    }
                    11 -> currentRootPath = OtaConfig.multiAppSdDir
                    else -> {
                    }
                }
            } else {
                currentRootPath = pathHelperNotNull.getRootPath()
            }
            FileLogger.debugWithTag(TAG, "mCurrentRootPath = $currentRootPath" + " currentPath = " + currentPath)
            // The label text is derived from the root; a null root leaves the label untouched and
            // makes result null.
            var rootText: String? = currentRootPath
            if (rootText != null) {
                if (pathHelperNotNull.canGoUp()) {
                    // Checked in order: a shortcut folder shows the folder name (root /a/b/Work
                    // shows Work); then the helper's filesystem, external and internal root checks
                    // each map to a string resource; a DFM path with a known remote device name
                    // shows that name; anything else gets the OTG string.
                    rootText =
                        if (isFromShortcutFolder) {
                            File(rootText).name
                        } else if (pathHelperNotNull.isFilesystemRoot(rootText)) {
                            getStringById(R.string.device_storage)
                        } else if (pathHelperNotNull.isExternalRootPath(rootText)) {
                            getStringById(R.string.string_all_files)
                        } else if (pathHelperNotNull.isInternalRootPath(rootText)) {
                            getStringById(R.string.storage_external)
                        } else if (StorageUtils.isDfmPath(rootText) && DFMManager.remoteDeviceName != null) {
                            DFMManager.remoteDeviceName!!
                        } else {
                            getStringById(R.string.storage_otg)
                        }
                } else if (pathHelperNotNull.getCloudRootPath() != null) { // 有 cloudRootPath 时, 采用 CloudRootPath 为显示内容.
                    rootText = pathHelperNotNull.getCloudRootPath() ?: ""
                }
                FileLogger.debugWithTag(TAG, "showRootPath rootText $rootText")
                if (rootPathText != null) {
                    rootPathText?.setText(rootText)
                }
                // Marks the root label as a drop target for drag selection, like each segment
                // button.
                rootPathText?.setTag(DropTag(-1, DropTag.Type.TOOLBAR_MENU))
                setTextColorForRootPathButton()
                if (rootPathText != null) {
                    rootPathText?.setTypeface(TypefaceUtils.MediumSansSerif)
                }
                notifyPathChanged()
                // Hides the scroll view from accessibility services.
                pathScrollView?.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO)
                Unit
            } else {
                null
            }
        }
        // result is null both when pathHelper is missing and when no root was resolved.
        if (result == null) {
            FileLogger.infoWithTag(TAG, "showRootPath pathHelper null")
        }
        return this
    }

    /**
     * Sends the current root label text at once, so a listener set later still receives the
     * current state.
     */
    fun setCurrentPathListener(listener: CurrentPathListener): BrowserPathBar {
        this.currentPathListener = listener
        notifyPathChanged()
        return this
    }

    fun setCurrentPath(newPath: String, force: Boolean = false) {
        // Empty paths are ignored. force skips the incremental update and rebuilds every button.
        if (newPath.isEmpty()) {
            return
        }
        // Dropping a trailing separator keeps the splits and root comparisons consistent, so /a/b/
        // and /a/b give the same buttons.
        val path = newPath.removeSuffix(File.separator)
        FileLogger.debugWithTag(TAG, "setCurrentPath path = $path" + "  CurrentRootPath = " + currentRootPath + " mLastPath = " + lastPath + ", force " + force)
        currentPath = path
        // The incremental update needs a known root containing the new path, a previous path on
        // the same storage type, and force must be off. Anything else, including the first call,
        // rebuilds all buttons.
        if (currentRootPath != null && isSameStorageType(currentPath, lastPath) && !force &&
            (isRootPath(path) || path.startsWith(currentRootPath!!.removeSuffix(File.separator) + File.separator))
        ) {
            // Reached only when the path lies under the current root; the separator appended
            // before startsWith keeps a sibling such as /a/bc from counting as inside root /a/b.
            FileLogger.debugWithTag(TAG, "setCurrentPath A")
            setCurrentPathWhenRootPathNotNull(path)
        } else {
            FileLogger.debugWithTag(TAG, "setCurrentPath B")
            setCurrentPathWhenRootPathNull(path)
        }
        // Recorded after the update so the next call compares against this path.
        lastPath = currentPath
        // Re-arms the one-shot layout check so the new row width is measured.
        registerLayoutListener()

    }

    private fun isSameStorageType(path1: String?, path2: String?): Boolean {
        // Either path empty, as lastPath is on the first call, counts as a different storage type
        // and forces a full rebuild.
        return if (TextUtils.isEmpty(path1) || TextUtils.isEmpty(path2)) {
            false
        } else StorageUtils.getStorageTypeForContext(MyApplication.getContext(), path1) == StorageUtils.getStorageTypeForContext(MyApplication.getContext(), path2)
    }


    /**
     * 根路径不为空且在相同存储空间下路径变动时调用.
     * 无需移除根路径.
     */
    private fun setCurrentPathWhenRootPathNotNull(path: String) {
        if (isRootPath(path)) { // 返回根目录, 移除下级路径
            FileLogger.debugWithTag(TAG, "setCurrentPath A rootPath " + path + ", mCurrentRootPath " + currentRootPath)
            // 1 + childCount / 2 is never smaller than the button count, and removeAll clears
            // every child anyway, with a fade.
            removeViewsByEnd(1 + (pathLayout?.childCount ?: 0) / 2, true, true)
            notifyPathChanged()
            setTextColorForRootPathButton()
            if (rootPathMark != null) {
                rootPathMark?.setVisibility(INVISIBLE)
            }
        } else
        // 非根目录, 不移除根目录
            if (path.length > currentRootPath!!.length) {
                val isSpecialPathNow = pathHelper?.isRootOnly() ?: false
                // A segment button is about to hold the focus colour, so the root label drops to
                // the normal colour, or the disabled colour when the helper is root-only.
                if (isSpecialPathNow) {
                    setDisableTextColorForView(rootPathText)
                } else {
                    rootPathText?.setTextColor(getColor2(themeHelper.getTextColorRes()))
                }
                // Both paths are split on the separator with the leading empty piece dropped, so
                // /storage/emulated/0/A/B gives five segments.
                val lastNames = lastPath!!.split(File.separator.toRegex()).dropWhile { it.isEmpty() }.toTypedArray()
                val paths = path.split(File.separator.toRegex()).dropWhile { it.isEmpty() }.toTypedArray()
                // differentIndex becomes the first position where the segments differ, or the
                // shorter length when one path is a prefix of the other.
                var differentIndex = min(lastNames.size, paths.size)
                for (i in 0 until differentIndex) {
                    if (lastNames[i] != paths[i]) {
                        differentIndex = i
                        break
                    }
                }
                // Number of root segments, which is the index of the first segment that gets a
                // button.
                val firstIndex = if (currentRootPath == null) 0 else currentRootPath!!.split(File.separator.toRegex()).dropWhile { it.isEmpty() }.size
                FileLogger.debugWithTag(TAG, "setCurrentPath differentIndex = $differentIndex, lastNames size = ${lastNames.size}, firstIndex $firstIndex")
                val newAdd = paths.size > differentIndex
                // 需要删除的view
                val removeSize = lastNames.size - differentIndex
                // Each removed segment takes its button and the arrow before it. The fade is used
                // only when nothing is added, so childCount is final when the focus index is
                // computed after adding. Example: root /s/e/0, going from /s/e/0/A/B to /s/e/0/A/C
                // gives differentIndex 4 and removeSize 1; B goes and C is added with an arrow.
                removeViewsByEnd(removeSize, false, !newAdd)
                if (newAdd) {
                    val converted: Array<out String?> = getConvertedPaths(path, paths)
                    for (i in differentIndex until paths.size) {
                        // Only a first button directly after the root gets no arrow, matching the
                        // layout built by setCurrentPathWhenRootPathNull.
                        val isFirst: Boolean = i == differentIndex && differentIndex == firstIndex
                        FileLogger.debugWithTag(TAG, "setCurrentPathWhenRootPathNotNull paths" + i + " = " + paths[i] + " " + converted[i] + ", isFirst " + isFirst)
                        addPathButton(converted[i], true, !isFirst)
                    }
                    // (childCount - 1) / 2 is the position of the last button; 5 children give
                    // position 2.
                    setFocusColor(((pathLayout?.childCount ?: 0) - 1) / 2)
                } else {
                    // Faded views are still children until their animations end, so subtracting
                    // removeSize targets the new last button. Example: from A/B back to A with 3
                    // children, (3 - 1) / 2 - 1 = 0 focuses A.
                    setFocusColor(((pathLayout?.childCount ?: 0) - 1) / 2 - removeSize)
                }
                // At least one button now follows the root, so the arrow after the root label
                // shows.
                rootPathMark?.setVisibility(VISIBLE)
            }
    }

    /**
     * 当前路径为新路径或者存储空间变化时调用
     *
     * @param path 所有路径
     */
    private fun setCurrentPathWhenRootPathNull(path: String) {
        // Recomputes currentRootPath for the new path first, since the segment offset below
        // depends on it.
        showRootPath(path)
        val pathNames: Array<String>?
        var startIndex = 0
        // If the path does not contain the resolved root, no buttons are built and only the root
        // label remains.
        if (currentRootPath != null && path.contains(currentRootPath!!)) {
            pathNames = path.split(File.separator.toRegex()).dropWhile { it.isEmpty() }.toTypedArray()
            // Buttons start after the root's segments: root /storage/emulated/0 with path
            // /storage/emulated/0/Download/x gives buttons Download and x.
            startIndex = currentRootPath!!.split(File.separator.toRegex()).dropWhile { it.isEmpty() }.size
            FileLogger.debugWithTag(TAG, "setCurrentPath B path $path, pathName " + pathNames.contentToString() + ", currentRootPath " + currentRootPath + ", startIndex " + startIndex)
        } else {
            pathNames = null
        }
        // Clears every old child at once without a fade, so the count used for the focus index is
        // already final.
        removeViewsByEnd(1 + (pathLayout?.childCount ?: 0) / 2, true, false)
        if (pathNames != null) {
            val names: Array<out String?> = getConvertedPaths(path, pathNames)
            for (i in startIndex until pathNames.size) {
                val isLast: Boolean = i == pathNames.size - 1
                val isFirst: Boolean = i == startIndex
                FileLogger.debugWithTag(TAG, "setCurrentPathWhenRootPathNull paths" + i + " = " + pathNames[i] + " " + names[i] + ", isLast " + isLast + ", isFirst: " + isFirst)
                // The first button gets no arrow; each later one is preceded by an arrow.
                addPathButton(names[i], true, !isFirst)
            }
        }
        if (isRootPath(path)) {
            rootPathMark?.setVisibility(INVISIBLE)
        } else {
            rootPathMark?.setVisibility(VISIBLE)
        }
        // Focuses the last button in the rebuilt row.
        setFocusColor(((pathLayout?.childCount ?: 0) - 1) / 2)
    }

    /**
     * Highlights the button at position index (child index * 2) with TextColorUtil and reports its
     * text to currentPathListener; every other button gets the normal text colour, and arrows at
     * odd indices are skipped. A negative index highlights the root label instead.
     */
    private fun setFocusColor(index: Int) {
        FileLogger.debugWithTag(TAG, "setFocusColor index= $index")
        if (index < 0) {
            setTextColorForRootPathButton()
            notifyPathChanged()
            return
        }
        val totalChildCount = pathLayout?.childCount ?: 0
        var pathItem: Button? = null
        for (i in 0 until totalChildCount) {
            if ((i and 0x1) == 0) {
                try {
                    pathItem = pathLayout?.getChildAt(i) as? Button?
                } catch (e: Exception) {
                    FileLogger.errorWithTag(TAG, e.message)
                }
                if (i == index * 2) {
                    if (pathItem != null) {
                        if (currentPathListener != null) {
                            currentPathListener?.onCurrentPathChanged(pathItem.getText().toString())
                        }
                        TextColorUtil.applyTextColor(pathItem)
                    }
                } else if (pathItem != null) {
                    pathItem.setTextColor(getColor2(themeHelper.getTextColorRes()))
                }
            }
        }
    }

    /**
     * Uses the custom processor when one is set, else the default one, which returns names
     * unchanged.
     */
    private fun getConvertedPaths(path: String, pathName: Array<String>): Array<out String?> {
        var _specailPathProcess = pathProcess
        if (_specailPathProcess == null) {
            _specailPathProcess = defaultPathProcessor
        }
        return if (null != _specailPathProcess) convertSpecialPath(path, pathName, _specailPathProcess) else pathName
    }

    /**
     * Conversion is all or nothing: if the processor marks the whole path special, every segment,
     * including those inside the root, is replaced by its getSeparateName result. The array keeps
     * the same indices, so callers index it exactly like the split segments.
     */
    private fun convertSpecialPath(path: String, pathName: Array<String>, pathProcessor: PathProcessor): Array<out String?> {
        if (pathProcessor.isSpecialPath(path)) {
            FileLogger.debugWithTag(TAG, "convertSpecailPath process Specail " + pathName.contentToString())
            val convertedPathNames = arrayOfNulls<String>(pathName.size)
            for (i in pathName.indices) {
                convertedPathNames[i] = pathProcessor.getSeparateName(path, pathName, i)
            }
            return convertedPathNames
        }
        return pathName
    }

    /**
     * Shows the given path as a bare root: all segment buttons go, root, current and last path all
     * become this path, and the label shows the raw string. Empty input is ignored.
     */
    fun resetPath(currentPath: String) {
        if (currentPath.length > 0) {
            // Calls the override below, which clears only the segment row, not the inflated bar.
            removeAllViews()
            lastPath = currentPath
            this.currentPath = currentPath
            currentRootPath = currentPath
            if (rootPathText != null) {
                rootPathText?.setText(currentPath)
            }
            setTextColorForRootPathButton()
            if (rootPathText != null) {
                rootPathText?.setTypeface(TypefaceUtils.MediumSansSerif)
            }
            notifyPathChanged()
            registerLayoutListener()
        }
    }

    /**
     * The root label gets the disabled colour when the helper is root-only, otherwise the
     * highlight colour from TextColorUtil.
     */
    fun setTextColorForRootPathButton() {
        FileLogger.debugWithTag(TAG, "setTextColorForRootPathButton mCurrentRootPath $currentRootPath")
        val isSpecialPathNow = pathHelper?.isRootOnly() ?: false
        if (isSpecialPathNow) {
            FileLogger.debugWithTag(TAG, "setTextColorForRootPathButton disable color")
            setDisableTextColorForView(rootPathText)
        } else {
            TextColorUtil.applyTextColor(rootPathText)
        }
    }

    /**
     * Appends one segment button, preceded by an arrow image when index is true, and fades both in
     * over 100 ms when needAddImageView is true. Empty names add nothing, so a processor that
     * returns an empty name leaves that segment without a button. Adding a button means the root
     * label is no longer current, so its colour is reset first.
     */
    private fun addPathButton(pathName: String?, needAddImageView: Boolean, index: Boolean) {
        if (TextUtils.isEmpty(pathName)) {
            return
        }
        val isSpecialPathNow = pathHelper?.isRootOnly() ?: false
        if (isSpecialPathNow) {
            setDisableTextColorForView(rootPathText)
        } else {
            rootPathText?.setTextColor(getColor2(themeHelper.getTextColorRes()))
        }
        val imageView = if (index) ImageView(context) else null
        val layoutParams = LinearLayout.LayoutParams(buttonSize, buttonSize)
        layoutParams.marginStart = buttonMargin
        layoutParams.gravity = Gravity.CENTER_VERTICAL
        imageView?.setLayoutParams(layoutParams)
        imageView?.setImageDrawable(loadDrawable(themeHelper.getArrowDrawableRes()))
        imageView?.setEnabled(false)
        val pathItem = Button(context, null, 0)
        pathItem.setAllCaps(false)
        pathItem.setTypeface(TypefaceUtils.MediumSansSerif)
        pathItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimension2(themeHelper.getButtonTextSizeRes()))
        pathItem.setBackgroundColor(getColor2(themeHelper.getButtonBackgroundColorRes()))
        pathItem.setBackground(null)
        pathItem.setMinWidth(minButtonWidth)
        pathItem.setPadding(horizontalPadding, 0, horizontalPadding, 0)
        val lp = LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        lp.gravity = Gravity.CENTER_VERTICAL
        pathItem.setLayoutParams(lp)
        pathItem.setGravity(Gravity.CENTER)
        pathItem.setOnClickListener(OnClickListener {
            if (!isClickEnabled) {
                return@OnClickListener
            }
            // The child index is looked up at tap time, since positions shift as the row changes.
            // Indices at or past childCount - 2 are ignored, so the last, current button does
            // nothing when tapped.
            val index = pathLayout?.indexOfChild(pathItem) ?: -1
            if (index < 0 || index >= (pathLayout?.childCount ?: 0) - 2) {
                return@OnClickListener
            }
            // Child index 2k maps to position k, and the listener gets position + 1 because 0 is
            // the root label. Example: child 2 gives position 1 and the path up to the second
            // segment below the root.
            val position = index / 2
            if (pathChangeListener != null) {
                pathChangeListener?.onPathChanged(position + 1, getClickPath(position))
            }
        })
        pathItem.setText(pathName)
        if (imageView != null) {
            pathLayout?.addView(imageView)
        }
        pathItem.setTag(DropTag(-1, DropTag.Type.TOOLBAR_MENU))
        pathLayout?.addView(pathItem)
        if (needAddImageView) {
            pathItem.setAlpha(0.0f)
            imageView?.setAlpha(0.0f)
            pathItem.animate().alpha(1.0f).setDuration(100).start()
            imageView?.animate()?.alpha(1.0f)?.setDuration(100)?.start()
        }
    }

    /**
     * Uses the pop-window gradient resources only in dark mode; a later setGradientColor call can
     * override these backgrounds.
     */
    fun setInPopWindow(inPopWindow: Boolean) {
        this.inPopWindow = inPopWindow
        if (FileManagerUtils.isDarkMode(context) && this.inPopWindow) {
            leftGradient?.setBackgroundResource(themeHelper.getPopLeftGradientRes())
            rightGradient?.setBackgroundResource(themeHelper.getPopRightGradientRes())
        } else {
            leftGradient?.setBackgroundResource(themeHelper.getLeftGradientRes())
            rightGradient?.setBackgroundResource(themeHelper.getRightGradientRes())
        }
    }

    /**
     * A non-zero colour replaces both gradient backgrounds with fades from that colour at the
     * outer edge to transparent toward the buttons; 0 keeps the current backgrounds.
     */
    fun setGradientColor(gradientColor: Int) {
        this.gradientColor = gradientColor
        try {
            if (this.gradientColor != 0) {
                if (leftGradient != null) {
                    leftGradient?.setBackground(
                        GradientDrawable(
                            GradientDrawable.Orientation.LEFT_RIGHT, intArrayOf(
                                this.gradientColor, Color.TRANSPARENT
                            )
                        )
                    )
                }
                if (rightGradient != null) {
                    rightGradient?.setBackground(
                        GradientDrawable(
                            GradientDrawable.Orientation.LEFT_RIGHT, intArrayOf(
                                Color.TRANSPARENT, this.gradientColor
                            )
                        )
                    )
                }
            }
        } catch (e: Throwable) {
            FileLogger.errorWithTag(TAG, e.message)
        }
    }

    /**
     * Overrides the container method to clear only the segment row; the inflated root label, arrow
     * and gradients stay.
     */
    override fun removeAllViews() {
        pathLayout?.removeAllViews()
        registerLayoutListener()
    }

    /**
     * With no root every path counts as the root; otherwise a path counts only when equal to the
     * root, and a longer path never does.
     */
    private fun isRootPath(displayPath: String?): Boolean {
        return if (currentRootPath == null) {
            true
        } else if (!TextUtils.isEmpty(displayPath) && displayPath!!.length <= currentRootPath!!.length) {
            displayPath == currentRootPath
        } else {
            false
        }
    }

    /**
     * True when the row of buttons is wider than its scroll viewport.
     */
    val isScrollNeeded: Boolean
        get() {
            if (pathLayout != null && pathScrollView != null) {
                return (pathLayout?.width ?: 0) > pathScrollView!!.width
            }
            return false
        }

    /**
     * 移除多余的path button
     *
     * @param size      需要移除的数量.
     * @param removeAll 是否移除全部.
     * @param needAnim  是否需要动画.
     */
    private fun removeViewsByEnd(size: Int, removeAll: Boolean, needAnim: Boolean) {
        // Converts a button count into child views: size * 2 covers each button and its arrow,
        // capped at childCount; a lone child with size 1, or removeAll, removes everything.
        // Example: 5 children and size 1 remove the last 2.
        if (size <= 0) return
        val childCount = pathLayout?.childCount ?: 0
        val removeCount = if (childCount == 1 && size == 1 || removeAll) childCount else min(size * 2, childCount)
        FileLogger.debugWithTag(TAG, "removeViewByEnd count = $childCount, size = $size, removeCount $removeCount, needAnim=$needAnim")
        if (childCount >= removeCount) {
            // Each child fades for 100 ms and is removed only when its fade ends, which also
            // re-arms the layout check, so childCount stays unchanged until then.
            if (needAnim) {
                for (i in childCount - removeCount until childCount) {
                    try {
                        val child = pathLayout?.getChildAt(i)
                        val animator = child?.animate()
                        animator?.alpha(0f)?.setDuration(100)?.setListener(object : Animator.AnimatorListener {
                            override fun onAnimationStart(animation: Animator) {}

                            override fun onAnimationEnd(animation: Animator) {
                                animator.setListener(null)
                                pathLayout?.removeView(child)
                                registerLayoutListener()
                            }

                            override fun onAnimationCancel(animation: Animator) {}

                            override fun onAnimationRepeat(animation: Animator) {}
                        })?.start()
                    } catch (e: Exception) {
                        FileLogger.errorWithTag(TAG, e.message)
                    }
                }
            } else {
                try {
                    pathLayout?.removeViews(childCount - removeCount, removeCount)
                } catch (e: Exception) {
                    FileLogger.errorWithTag(TAG, e.message)
                }
            }
        }
    }

    /**
     * 获取每次点击的路径.
     *
     * @param index 下标.
     * @return 点击的路径.
     */
    private fun getClickPath(index: Int): String {
        // Rebuilds the path of the button at position index: the root, a separator, then the
        // segments below the root up to index joined by separators. Example: root
        // /storage/emulated/0, current /storage/emulated/0/A/B/C, index 1 gives
        // /storage/emulated/0/A/B. Returns an empty string when there is no current path, the path
        // is not below the root, or index is past the last segment.
        if (TextUtils.isEmpty(currentPath)) return ""
        if (currentPath!!.contains(currentRootPath!!) && currentPath!!.length > currentRootPath!!.length) {
            val tempPath: String = currentPath!!.replace(currentRootPath + File.separator, "")
            val clickPathBuilder = StringBuffer()
            clickPathBuilder.append(currentRootPath).append(File.separator)
            val pathName: Array<String> = tempPath.split(File.separator.toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (index >= pathName.size) {
                return ""
            }
            if (index >= 0) {
                for (i in 0..index) {
                    clickPathBuilder.append(pathName[i])
                    if (i != index) {
                        clickPathBuilder.append(File.separator)
                    }
                }
            }
            val clickPath = clickPathBuilder.toString()
            FileLogger.debugWithTag(TAG, "getClickPath = $clickPath")
            return clickPath
        }
        return ""
    }

    fun setPathChangeListener(listener: PathChangeListener?): BrowserPathBar {
        this.pathChangeListener = listener
        return this
    }

    /** Makes the bar visible once its listeners are set; returns this for chaining. */
    fun show(): BrowserPathBar {
        visibility = View.VISIBLE
        return this
    }

    private fun registerLayoutListener() {
        // Adds the one-shot layout listener to the row's view tree observer.
        pathLayout?.getViewTreeObserver()?.addOnGlobalLayoutListener(layoutListener)
    }

    /**
     * When the row overflows, shows the left fade, hides the right one, and scrolls to the end so
     * the deepest segment is visible: by content minus viewport width in left-to-right layouts, by
     * the negative of that in right-to-left ones. Without overflow the left fade is hidden.
     */
    private fun updateScrollVisibility() {
        FileLogger.debugWithTag(TAG, "onPathVisibility isNeedScroll $isScrollNeeded")
        if (isScrollNeeded) {
            if (themeHelper.isGradientEnabled()) {
                if (leftGradient != null) {
                    setGradientVisible(leftGradient, true)
                    setGradientVisible(rightGradient, false)
                }
            }
            // scroll to end
            if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                if (pathScrollView != null) {
                    pathScrollView?.scrollBy((pathScrollView?.width ?: 0) - (pathLayout?.width ?: 0), 0)
                }
            } else if (pathScrollView != null) {
                pathScrollView?.scrollBy((pathLayout?.width ?: 0) - (pathScrollView?.width ?: 0), 0)
            }
        } else {
            if (themeHelper.isGradientEnabled()) {
                if (leftGradient != null) {
                    setGradientVisible(leftGradient, false)
                }
            }
        }
    }

    /**
     * Switches only between VISIBLE and GONE; a view that is INVISIBLE is left as it is.
     */
    private fun setGradientVisible(left: ImageView?, visible: Boolean) {
        left?.let {
            if (visible) {
                if (it.getVisibility() == GONE) {
                    it.setVisibility(VISIBLE)
                }
            } else {
                if (it.getVisibility() == VISIBLE) {
                    it.setVisibility(GONE)
                }
            }
        }
    }

    private fun loadDrawable(resId: Int): Drawable {
        val pathBarDrawable = resources.getDrawable(resId, null)
        // Auto-mirroring flips the arrow in right-to-left layouts.
        pathBarDrawable.isAutoMirrored = true
        return pathBarDrawable
    }

    /**
     * Resolved through the application context's resources rather than this view's context.
     */
    private fun getDimension2(resId: Int): Float {
        return MyApplication.getContext().resources.getDimension(resId)
    }

    /**
     * Resolved through the application context's resources, with no theme passed.
     */
    private fun getColor2(resId: Int): Int {
        return MyApplication.getContext().resources.getColor(resId, null)
    }

    private fun setDisableTextColorForView(view: TextView?) {
        if (view != null) {
            // Tertiary label colour from the theme attribute, used when the helper reports
            // root-only.
            view.setTextColor(ColorUtils.getAttrColor(view.context, UiKitR.attr.couiColorLabelTertiary))
        }
    }

    /**
     * Reports the root label's text, not the full current path.
     */
    private fun notifyPathChanged() {
        if (currentPathListener != null) {
            currentPathListener?.onCurrentPathChanged(rootPathText?.getText().toString())
        }
    }

    private fun getStringById(resId: Int): String {
        return context.getString(resId)
    }

    /**
     * index 0 stands for the root label and n for the n-th segment button; path is the full path
     * rebuilt for that position.
     */
    interface PathChangeListener {
        fun onPathChanged(index: Int, path: String?)
    }

    interface CurrentPathListener {
        fun onCurrentPathChanged(path: String)
    }

    /**
     * isSpecialPath decides for a whole path whether its segments are renamed; getSeparateName
     * returns the display name for one index of the split path.
     */
    interface PathProcessor {
        fun isSpecialPath(wholePath: String): Boolean
        fun getSeparateName(wholePath: String, separateList: Array<String>, index: Int): String
    }

    internal class DefaultPathProcessor : PathProcessor {
        /**
         * Never marks a path special, so segment names pass through unchanged.
         */
        override fun isSpecialPath(wholePath: String): Boolean {
            return false
        }

        override fun getSeparateName(wholePath: String, separateList: Array<String>, index: Int): String {
            return separateList[index]
        }
    }

    companion object {
        private const val TAG = "BrowserPathBar"
    }
}
