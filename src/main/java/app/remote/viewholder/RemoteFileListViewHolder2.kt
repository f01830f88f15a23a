/*
 * Binds one remote file entry to a list row. bindSelectionItem is the entry point: it caps the
 * title width, shows the alias or display name, fills the thumbnail and detail line, then sets the
 * alpha, jump mark, check box, duration and APK icon. After the title is set, a posted callback
 * checks whether the title overflows and moves the icon's vertical constraints to match. The
 * second-name lookup for type 2 entries runs only if setListener was called before binding.
 */
package app.remote.viewholder

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.updateLayoutParams
import app.base.BaseFileBean
import app.base.CheckBoxAnimateInput
import app.base.RemoteFileBean
import app.compat2.FeatureCompat
import com.garberex.appcompat.checkbox.COUICheckBox
import com.velvatra.common.DimenResources
import com.velvatra.common.IdResources
import com.velvatra.common.MyApplication
import com.velvatra.common.base.BaseSelectionRecycleAdapter
import com.velvatra.common.fileutils.FileVisibility
import com.velvatra.common.helper.FileWrapper
import com.velvatra.common.utils.FileImageLoader
import com.velvatra.common.utils.FileImageSizeUtils
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.utils.KtAppUtils
import com.velvatra.common.utils.TextPatterns
import com.velvatra.common.utils.ViewUtils
import com.velvatra.common.imageloader.application.ApplicationInfoDetail
import com.velvatra.common.utils.ViewUtils2
import com.velvatra.common.view.FileThumbView
import com.velvatra.common.view.TextViewSnippet
import com.oplus.filemanager.category.remotedevice.Drawables
import com.oplus.filemanager.category.remotedevice.Layouts
import com.oplus.filemanager.R.drawable as SharedDrawables

/**
 * viewType is passed to the thumbnail loader as the view type of every non-type-64 thumbnail
 * request.
 */
class RemoteFileListViewHolder2(convertView: View, viewType: Int = 0, showCheckbox: Boolean = false) :
    BaseRemoteFileViewHolder(convertView) {

    companion object {
        fun getLayoutRes(): Int = Layouts.remote_list_item
    }
    /**
     * Called during binding of type 2 entries with the second-name view and the path. The view's
     * text is read right after this call, so the listener must fill the text synchronously for the
     * line to stay visible.
     */
    interface OnPathBoundListener {
        fun onPathBound(view: TextViewSnippet, path: String)
    }

    /**
     * Pixel size of dimen_2dp, offered to ViewUtils.selectByThumbnailSupport as one candidate size
     * for thumbnail loading.
     */
    private val mThumbSize: Int = MyApplication.getAppContext().getResources().getDimensionPixelSize(
        DimenResources.dimen_2dp)
    private var mListener: OnPathBoundListener? = null
    val mItemRoot: ConstraintLayout = convertView.findViewById(IdResources.file_browser_item_list_root)
    val mThumbView: FileThumbView = convertView.findViewById(IdResources.file_list_item_icon)
    val jumpMark: ImageView = convertView.findViewById(IdResources.jump_mark)
    val mTitleView: TextViewSnippet = convertView.findViewById(IdResources.file_list_item_title)
    val mDetailView: TextView = convertView.findViewById(IdResources.mark_file_list_item_detail)
    val mAnotherNameView: TextViewSnippet = convertView.findViewById(IdResources.another_name_view)

    init {
        // checkBox is the inherited field; later binds read it for alpha and animation.
        this.checkBox = convertView.findViewById<COUICheckBox>(IdResources.listview_scrollchoice_checkbox)
    }

    private val mDurationView: TextView = convertView.findViewById(IdResources.file_duration_tv)
    private var mViewType: Int = viewType
    private var mShowCheckbox = showCheckbox
    private val mApkIconView: ImageView = convertView.findViewById(IdResources.apk_icon)
    private val iconContainer: View = convertView.findViewById(IdResources.file_list_item_icon_container)

    /**
     * With an Activity context the width is the screen width minus a reserved dimension, e.g. 1080
     * − 300 = 780 px. Any other context gets a fixed dimension instead.
     */
    private fun getMaxTitleWidth(ctx: Context): Int {
        if (ctx is Activity) {
            val point = ViewUtils2.getScreenSize(ctx)
            return point.x - ctx.resources.getDimensionPixelOffset(DimenResources.file_list_adapter_folder_max_size)
        }
        return MyApplication.getAppContext().resources.getDimensionPixelOffset(DimenResources.file_list_item_info_selected_width_new)
    }

    /**
     * Skips rebuilding when the icon's y, compared with the y of the title's RelativeLayout
     * parent, already signals the requested state. If that parent is not a RelativeLayout, the
     * constraints are always rebuilt.
     */
    private fun updateIconConstraints(needShift: Boolean) {
        val parent = mTitleView.parent as? RelativeLayout
        if (parent != null) {
            when {
                needShift && mThumbView.y == parent.y -> return
                !needShift && mThumbView.y != parent.y -> return
            }
        }
        // Cloning keeps every other constraint of the row. Clearing top and bottom first stops an
        // old vertical anchor from fighting the new one.
        ConstraintSet().also { cs ->
            cs.clone(mItemRoot)
            cs.clear(IdResources.file_list_item_icon, ConstraintSet.TOP)
            cs.clear(IdResources.file_list_item_icon, ConstraintSet.BOTTOM)
            if (needShift) {
                // Shifted: the icon's top aligns with the top of the title block.
                cs.connect(IdResources.file_list_item_icon, ConstraintSet.TOP, IdResources.rl_item_title, ConstraintSet.TOP)
            } else {
                // Not shifted: the icon is centred vertically in the row.
                cs.connect(IdResources.file_list_item_icon, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                cs.connect(IdResources.file_list_item_icon, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            }
            cs.applyTo(mItemRoot)
        }
    }

    override fun bindSelectionItem(
        context: Context,
        position: Int?,
        file: BaseFileBean,
        isChoiceMode: Boolean,
        selectionArray: List<*>,
        adapter: BaseSelectionRecycleAdapter
    ) {
        val path = file.path
        val fileType = file.localType
        // Nothing below runs for a null path, so the row's views are not touched by this bind.
        if (path == null) {
            FileLogger.d("RemoteFileListVH", "updateViewHolder path null")
            return
        }
        applyIconMargins()

        val maxWidth = getMaxTitleWidth(context)
        val padding = adapter.selectedInfoWidth
        // Example with maxWidth 780 and selectedInfoWidth 600. Type 2 with an empty second name
        // gives max(600, 780) = 780, and with a name it gives 780. Other types give max(600, 780)
        // = 780. If maxWidth is 0 or negative, a type 2 entry with a name and all non-type-2
        // entries fall back to 600.
        val contentWidth = when (fileType) {
            2 -> {
                mAnotherNameView.tag = path
                mAnotherNameView.visibility = View.VISIBLE
                if (!FeatureCompat.isAnotherNameLookupDisabled()) {
                    mListener?.onPathBound(mAnotherNameView, path)
                }
                // Without a second name line the title may use the wider width
                if (mAnotherNameView.text.isEmpty()) {
                    mAnotherNameView.visibility = View.GONE
                    maxOf(adapter.selectedInfoWidth, maxWidth)
                } else {
                    if (maxWidth > 0) maxWidth else padding
                }
            }
            else -> {
                mAnotherNameView.visibility = View.GONE
                if (maxWidth > 0) maxOf(padding, maxWidth) else padding
            }
        }

        // The cast throws ClassCastException for any bean that is not a RemoteFileBean. The alias
        // wins over the display name when present.
        val title = (file as RemoteFileBean).let { if (it.hasAlias()) it.alias else it.displayName }
        mTitleView.run {
            // The width is set before the text so that reapplyEllipsis works against the new cap.
            this.maxWidth = contentWidth
            tag = path
            mDetailView.tag = path
            text = title
            reapplyEllipsis()
            // The overflow check is deferred with post, so it runs on a later main-thread turn
            // rather than inside bind. The title captured here is the one passed on.
            post { refreshTitleLayout(title) }
        }

        bindThumb(context, file, fileType, path)

        updateSelectionAlpha(file, adapter, isChoiceMode)
        bindCheckState(file, adapter, isChoiceMode)
        bindDuration(file, mDurationView)
        bindApkIcon(file, mApkIconView, false)

        // The last content index is contentCount − 1, e.g. 10 items gives 9.
        updateDividerByPosition(adapterPosition, adapter.contentCount - 1)
    }

    private fun applyIconMargins() {
        iconContainer.updateLayoutParams<ConstraintLayout.LayoutParams> {
            marginStart = FileImageSizeUtils.getListMargin()
        }
        jumpMark.updateLayoutParams<ConstraintLayout.LayoutParams> {
            marginEnd = FileImageSizeUtils.getWideListMargin()
        }
    }

    private fun refreshTitleLayout(title: String?) {
        // A null title returns before the constraints are touched.
        val useWide = mTitleView.isOverMaxWidth(title ?: return)
        updateIconConstraints(useWide)
    }

    private fun bindThumb(ctx: Context, item: BaseFileBean, fileType: Int, path: String) {
        FileImageSizeUtils.updateListThumbSize(ctx, mThumbView, item)
        // Types 4 and 16 get stroke style 6; every other type resets to 0 so a recycled row does
        // not keep the stroke.
        if (item.localType == 4 || item.localType == 16) {
            mThumbView.setStrokeStyle(6)
        } else mThumbView.setStrokeStyle(0)
        mThumbView.setDrmState(false)
        loadThumb(fileType, ctx, item, path)
        mThumbView.scaleType = ImageView.ScaleType.FIT_CENTER
    }

    private fun loadThumb(fileType: Int, context: Context, file: BaseFileBean, path: String) {
        when (fileType) {
            // Type 64 loads through a callback that may arrive after the row is rebound.
            64 -> mThumbView.run {
                setBorderStyle(0f, 0f)
                FileImageLoader.getInstance().clearImage(context, this)
                FileImageLoader.getInstance().loadThumbnail(file, this, { detail: ApplicationInfoDetail? ->
                    if (detail?.mPath == (mDetailView.tag as? String) && !TextUtils.isEmpty(detail?.mApkVersion)) {
                        mDetailView.visibility = View.VISIBLE
                        if (detail != null) {
                            if (detail.mPath != null && !TextUtils.isEmpty(FileManagerUtils.getFileSizeText(FileWrapper(detail.mPath)))) {
                                mDetailView.text = FileManagerUtils.formatFileInfoSpan(context, detail.mApkName, detail.mApkVersion, FileWrapper(detail.mPath))
                            }
                        }
                    } else bindDetail(context, file, mDetailView, path, true)
                })
            }
            else -> {
                // Only type 16 gets inner padding; the others are reset to 0, which clears padding
                // left from an earlier bind.
                val off = if (fileType == 16) {
                    MyApplication.getAppContext().resources.getDimension(DimenResources.file_list_image_padding).toInt()
                } else 0
                val thumbSize = ViewUtils.selectByThumbnailSupport(fileType, mThumbSize, 0)
                mThumbView.setPadding(off, off, off, off)
                // The old image is cleared before loading, so a recycled row does not show the
                // previous thumbnail while loading.
                FileImageLoader.getInstance().clearImage(context, mThumbView)
                FileImageLoader.getInstance().displayThumbnail(
                    file, mThumbView, 0, thumbSize,
                    mViewType, isShowDocThumb = true
                )
                mDetailView.visibility = View.VISIBLE
                bindDetail(context, file, mDetailView, path, true)
            }
        }
    }

    private fun updateSelectionAlpha(item: BaseFileBean, adapter: BaseSelectionRecycleAdapter, choiceMode: Boolean) {
        // An entry is dimmed only in choice mode, and only when its name contains illegal
        // characters or it is a folder. The same alpha goes to the title, detail, thumbnail and
        // check box.
        val disabled = TextPatterns.containsIllegalFileNameChars(item.displayName) || item.isFolder()
        val alpha = FileVisibility.getAlphaForState(choiceMode && disabled, adapter.isLargeScreenFlag())
        mTitleView.alpha = alpha
        mDetailView.alpha = alpha
        mThumbView.alpha = alpha
        checkBox?.alpha = alpha
    }

    private fun bindCheckState(item: BaseFileBean, adapter: BaseSelectionRecycleAdapter, choiceMode: Boolean) {
        if (item.isFolder()) {
            // The mark_dir tag records whether the jump mark belongs to a folder, alongside the
            // icon choice.
            jumpMark.setImageResource(SharedDrawables.coui_btn_next)
            jumpMark.setTag(IdResources.mark_dir, true)
        } else {
            jumpMark.setImageResource(Drawables.remote_file_icon)
            jumpMark.setTag(IdResources.mark_dir, false)
        }
        checkBox?.let { box ->
            // With the jump mark hidden only the check box animates.
            if (jumpMark.visibility != View.VISIBLE) adapter.startCheckBoxAnim(
                CheckBoxAnimateInput(true, choiceMode, null, box, layoutPosition, true, false)
            ) else adapter.startCheckBoxAnim(

                CheckBoxAnimateInput(true, choiceMode, jumpMark, box, layoutPosition, true, false)
            )
        }
        // Choice mode uses INVISIBLE rather than GONE, so the mark keeps its space in the layout.
        jumpMark.visibility = if (choiceMode) View.INVISIBLE else View.VISIBLE
    }

    fun setItemSelected(selected: Boolean) {
        // Drives the root's selected state, e.g. for a selected background.
        mItemRoot.isSelected = selected
    }

    fun setListener(listener: OnPathBoundListener) {
        this.mListener = listener
    }

    /**
     * Duration is shown only for type 16. If getFilePath returns null, the view stays visible with
     * its earlier text.
     */
    private fun bindDuration(item: BaseFileBean, durationTv: TextView) {
        if (16 == item.localType) {
            durationTv.visibility = View.VISIBLE
            getFilePath(item)?.let { mDurationView.text = it }
        } else durationTv.visibility = View.GONE
    }
}
