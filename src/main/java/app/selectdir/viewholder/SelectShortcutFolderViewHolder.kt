/*
 * Binds one folder row in the directory-selection list. Views are looked up once in init, then
 * bindData2 sets enabled state and alpha, icon, title width, label flag, divider and click
 * handling for each BaseFileBean bound. Only items with localType 2 are enabled; all others are
 * disabled and dimmed. Checkbox clicks pass the row's selection key to SelectDirViewModel,
 * selecting when checked and deselecting otherwise. Order inside bindData2 matters, because
 * updateAddFlag reads the itemView enabled state that applyEnabledState sets.
 */
package app.selectdir.viewholder

import android.app.Activity
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.base.BaseFileBean
import app.base.BaseSelectionViewHolder
import com.garberex.appcompat.checkbox.COUICheckBox
import com.velvatra.common.DimenResources
import com.velvatra.common.MyApplication
import com.velvatra.common.fileutils.FileVisibility
import com.velvatra.common.utils.DisplayUtils
import com.velvatra.common.utils.FileImageLoader
import com.velvatra.common.utils.Logger2
import com.velvatra.common.view.FileThumbView
import com.velvatra.common.view.TextViewSnippet
import com.oplus.selectdir.LayoutIds
import com.oplus.selectdir.SelectDirViewModel
import com.oplus.selectdir.ViewIds

public class SelectShortcutFolderViewHolder(convertView: View) :
    BaseSelectionViewHolder(convertView) {

    private var iconView: FileThumbView? = null
    private var titleView: TextViewSnippet? = null
    private var detailView: TextView? = null
    private var anotherNameView: TextViewSnippet? = null
    private var addFlagView: TextView? = null
    private var checkboxLayout: LinearLayout? = null

    /**
     * Corner radius in pixels, used both for the icon border and for thumbnail rounding in
     * bindIcon.
     */
    private val backgroundRadius: Int =
        MyApplication.getAppContext().resources.getDimensionPixelSize(DimenResources.file_list_bg_radius)

    // Lazy init of the title widths
    private val selectedWidthLazy: Lazy<Int> = lazy {
        MyApplication.getContext().resources
            .getDimensionPixelOffset(DimenResources.file_list_item_info_selected_width_new)
    }

    private val maxWidthLazy: Lazy<Int> = lazy {
        // Screen width minus the folder max-size dimension; for example, a 1080 px screen and a
        // 200 px dimension give 880 px.
        val context = convertView.context
        if (context is Activity) {
            DisplayUtils.getScreenSize(context).x -
                context.resources.getDimensionPixelOffset(DimenResources.file_list_adapter_folder_max_size)
        } else {
            // Without an Activity the screen width is unknown, fall back to the default width
            computeSelectedWidth()
        }
    }

    init {
        iconView = convertView.findViewById<FileThumbView>(ViewIds.file_list_item_icon)
        titleView = convertView.findViewById<TextViewSnippet>(ViewIds.file_list_item_title)
        detailView = convertView.findViewById<TextView>(ViewIds.mark_file_list_item_detail)
        anotherNameView = convertView.findViewById<TextViewSnippet>(ViewIds.another_name_view)
        addFlagView = convertView.findViewById<TextView>(ViewIds.add_flag_tv)
        val checkbox2 = convertView.findViewById<COUICheckBox>(ViewIds.listview_scrollchoice_checkbox)
        // checkBox belongs to the base class; assigning it here lets isClickArea and bindData2 use
        // it.
        checkBox = checkbox2
        checkboxLayout = convertView.findViewById<LinearLayout>(ViewIds.checkbox_layout)
    }

    fun getDividerMargin(): Int {
        return MyApplication.getContext().resources
            .getDimensionPixelSize(DimenResources.dimen_16dp)
    }

    fun isDividerEnabled(): Boolean {
        return true
    }

    /** Default max width of the title. */
    private fun computeSelectedWidth(): Int = selectedWidthLazy.value

    /** Max width of the title derived from the screen width. */
    private val maxWidth: Int get() = maxWidthLazy.value


    /** 获取可用于添加选择事件的目标 View */
    fun getClickView(): View {
        // The cast throws if the title view was not found in the layout.
        return titleView as View
    }

    /**
     * 点击定位到 Checkbox
     */
    override fun isClickArea(event: MotionEvent): Boolean {
        // True only when the touch lies in the select region and the checkbox exists and is
        // enabled, so disabled or labelled folders never count as a click area.
        return (isInSelectRegion(event)
                && checkBox != null
                && checkBox!!.isEnabled)
    }

    /**
     * 绑定数据
     *
     * @param fileBean    FileBean
     * @param key         {@link #setSelectionKey(int)}
     * @param totalCount  item count
     * @param position    item position
     * @param isSelecting if selecting
     * @param viewModel   selection view model
     */
    fun bindData2(
        fileBean: BaseFileBean?,
        key: Int?,
        totalCount: Int,
        position: Int,
        isSelecting: Boolean,
        viewModel: SelectDirViewModel?
    ) {
        // On null input the holder keeps showing whatever it was last bound to.
        if (fileBean == null || fileBean.path == null) {
            Logger2.warnWithTag(TAG, "bindData() file or path is null")
            return
        }

        // The key may be null, in which case checkbox clicks select or deselect nothing.
        selectionKey = key

        applyEnabledState(fileBean, isSelecting)

        bindIcon(fileBean)

        bindTitle(fileBean)

        hideAnotherName(fileBean)

        // Must run after applyEnabledState. From here on the checkbox's clickable and enabled
        // state depend on hasLabel and the item's enabled state.
        updateAddFlag(fileBean)

        // The position is shifted down by one before the divider update, so position 0 passes -1.
        updateDividerByPosition(position - 1, totalCount)

        // 屏蔽文件夹 Checkbox 区域的点击事件
        if (checkboxLayout != null) {
            // Consumes taps on the area around the checkbox so they do nothing.
            checkboxLayout?.setOnClickListener { view: View? -> noOpClick(view) }
        }

        val checkBox = this.checkBox
        if (checkBox != null) {
            // Re-set on every bind, capturing this bind's key and view model, so a recycled holder
            // never reports an earlier row's key.
            checkBox.setOnClickListener { view: View? ->
                onCheckboxClick(
                    checkBox,
                    key,
                    viewModel,
                    view
                )
            }
        }
    }

    private fun applyEnabledState(fileBean: BaseFileBean, isSelecting: Boolean) {
        val alpha: Float
        // localType 2 rows are enabled and dimmed according to their own display name.
        if (fileBean.localType == 2) {
            itemView.isEnabled = true
            if (checkBox != null) {
                checkBox?.isEnabled = true
            }
            alpha = FileVisibility.getAlphaForPath(fileBean.displayName, isSelecting)
        } else {
            itemView.isEnabled = false
            if (checkBox != null) {
                checkBox?.isEnabled = false
            }
            // Every disabled row takes the alpha for the fixed name ".test", whatever its real
            // name.
            alpha = FileVisibility.getAlphaForPath(".test", isSelecting)
        }
        if (titleView != null) {
            titleView?.setAlpha(alpha)
        }
        if (detailView != null) {
            detailView?.setAlpha(alpha)
        }
        if (iconView != null) {
            iconView?.setAlpha(alpha)
        }
        if (anotherNameView != null) {
            anotherNameView?.setAlpha(alpha)
        }
    }

    private fun updateAddFlag(fileBean: BaseFileBean) {
        if (addFlagView != null) {
            addFlagView?.setVisibility(
                if (fileBean.hasLabel) View.VISIBLE else View.GONE
            )
        }
        if (checkBox != null) {
            // Example: an enabled row without a label ends up clickable and enabled; a labelled
            // row, or any disabled row, ends up with both false.
            checkBox?.isClickable = !fileBean.hasLabel && itemView.isEnabled
            checkBox?.isEnabled = !fileBean.hasLabel && itemView.isEnabled
        }
    }

    private fun hideAnotherName(fileBean: BaseFileBean?) {
        if (anotherNameView != null) {
            // Always hidden; the bean argument is not read.
            anotherNameView?.setVisibility(View.GONE)
        }
    }

    private fun bindIcon(fileBean: BaseFileBean) {
        val iconView = this.iconView ?: return

        // localType 4 or 16 gets stroke style 3 and a border as wide as the divider height; every
        // other type gets no stroke.
        if (fileBean.localType == 4 || fileBean.localType == 16
        ) {
            iconView.setStrokeStyle(3)
        } else {
            iconView.setStrokeStyle(0)
        }

        val stokeWidth: Float
        if (fileBean.localType == 4 || fileBean.localType == 16
        ) {
            stokeWidth = DisplayUtils.getDividerBackgroundHeight().toFloat()
        } else {
            stokeWidth = 0f
        }
        iconView.setBorderStyle(backgroundRadius.toFloat(), stokeWidth)
        val context = iconView.getContext()
        // Clearing first keeps a recycled holder from showing the previous row's thumbnail while
        // the new one loads.
        FileImageLoader.getInstance().clearImage(context, iconView)
        FileImageLoader.getInstance().displayThumbnailWithSize(
            fileBean,
            iconView, 0, backgroundRadius
        )
    }

    private fun bindTitle(fileBean: BaseFileBean) {
        // Example: an enabled row whose screen-derived width is 880 gets 880; other rows, or a
        // zero or negative derived width, keep the default selected width.
        var maxWidth = computeSelectedWidth()
        if (fileBean.localType == 2
            && this.maxWidth > 0
        ) {
            maxWidth = this.maxWidth
        }
        // The title is tagged with the item's path.
        titleView?.setTag(fileBean.path)
        titleView?.text = fileBean.displayName
        titleView?.maxWidth = maxWidth
    }

    companion object {
        private const val TAG = "SelectShortcutFolderViewHolder"

        fun getLayoutId(): Int {
            return LayoutIds.selectdir_path_recycler_item_shortcut_folder
        }

        /**
         * 屏蔽 Checkbox 布局的点击事件
         */
        private fun noOpClick(v: View?) {
        }

        /**
         * checkbox 点击事件处理
         */
        private fun onCheckboxClick(
            checkBox: COUICheckBox,
            key: Int?,
            viewModel: SelectDirViewModel?,
            v: View?
        ) {
            Logger2.debugWithTag(
                TAG,
                "setOnClickListener checkBox isChecked " + checkBox.isChecked + " key " + key
            )
            // A null key ignores the click; the checked state read here is the one at the time the
            // listener runs.
            if (key != null) {
                if (checkBox.isChecked) {
                    viewModel?.selectItems(listOf(key))
                } else {
                    viewModel?.deselectItems(listOf(key))
                }
            }
        }

    }
}
