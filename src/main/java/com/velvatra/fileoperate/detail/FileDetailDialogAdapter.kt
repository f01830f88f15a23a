/*
 * Feeds the rows of a file detail dialog from a FileDetailBean. setDetail stores the bean and
 * dialog, picks an ordered list of string ids (one per row) from the bean's type and flags, and
 * refreshes the list. getView builds a holder for each row, and onBindViewHolder uses the row's
 * string id both as the label and to choose which bind method fills the value. The position row
 * and label chips are clickable: they dismiss the dialog, may go back, and open a file browser or
 * label list. Until setDetail runs, itemIds is null and the list is empty.
 */
package com.velvatra.fileoperate.detail

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.garberex.appcompat.chip.COUIChip
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.LayoutResources
import com.velvatra.common.StringResources
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.utils.LazyResolver
import com.velvatra.common.utils.PreferenceUtils
import com.velvatra.common.utils.StorageUtils
import com.velvatra.fileoperate.IdRes
import com.velvatra.fileoperate.LayoutRes
import com.google.android.material.chip.ChipGroup

import theme.ColorRes

import java.io.File

import com.velvatra.common.utils.ColorUtils
import file.browser.FileBrowserLauncher
import app.activity.ActivityCallbacks
import textstyle.TextViewStyleHelper
import app.animation.VolumeEnvironment

/**
 * The dialog given here can be replaced by setDetail. A requestCode of -1001 stops onClickFilePath
 * from pressing back; the default null is not equal to -1001, so back is pressed.
 */
class FileDetailDialogAdapter constructor(
    private val mContext: Context,
    private var dialog: Dialog? = null,
    private val requestCode: Int? = null
) : BaseAdapter() {
    companion object {
        private const val TAG = "FileDetailDialogAdapter"
    }

    /**
     * String resource ids, one per row in display order. Each id is both the row's label and its
     * kind. It is null before setDetail and for unknown types.
     */
    var itemIds: IntArray? = null
        private set
    /**
     * The bean read by every bind method; each one does nothing while it is null.
     */
    private var detailBean: FileDetailObserver.FileDetailBean? = null
    /**
     * Resolved on first use and may be null, so every call through it is null-safe.
     */
    val mainAction: ActivityCallbacks? by lazy {
        LazyResolver.injectFactory<ActivityCallbacks>()
    }

    /**
     * Rows for type 0, ending in a location row. With useDocumentProvider, the time row becomes
     * the delete date and the location row becomes the origin path. Media ids add a label row
     * second. For example, no provider, no media ids and dateModified 0 give three rows: name,
     * size, position. The time row is dropped only in that no-provider, no-media branch.
     */
    private fun itemIdsType0(detailBean: FileDetailObserver.FileDetailBean): IntArray {
        return if (detailBean.useDocumentProvider) {
            if (detailBean.hasMediaIds()) {
                intArrayOf(
                    FileManagerStringIds.dialog_status_name_new,
                    FileManagerStringIds.label,
                    FileManagerStringIds.text_recycle_detail_delete_date_new,
                    FileManagerStringIds.dialog_status_size_new,
                    FileManagerStringIds.text_recycle_detail_origin_path_new
                )
            } else {
                intArrayOf(
                    FileManagerStringIds.dialog_status_name_new,
                    FileManagerStringIds.text_recycle_detail_delete_date_new,
                    FileManagerStringIds.dialog_status_size_new,
                    FileManagerStringIds.text_recycle_detail_origin_path_new
                )
            }
        } else {
            if (detailBean.hasMediaIds()) {
                intArrayOf(
                    FileManagerStringIds.dialog_status_name_new,
                    FileManagerStringIds.label,
                    FileManagerStringIds.modify_time,
                    FileManagerStringIds.dialog_status_size_new,
                    FileManagerStringIds.dialog_status_file_position_new
                )
            } else {
                if (detailBean.dateModified == 0L) {
                    intArrayOf(
                        FileManagerStringIds.dialog_status_name_new,
                        FileManagerStringIds.dialog_status_size_new,
                        FileManagerStringIds.dialog_status_file_position_new
                    )
                } else {
                    intArrayOf(
                        FileManagerStringIds.dialog_status_name_new,
                        FileManagerStringIds.modify_time,
                        FileManagerStringIds.dialog_status_size_new,
                        FileManagerStringIds.dialog_status_file_position_new
                    )
                }
            }
        }
    }

    /**
     * Same shape as itemIdsType0, but the last row is always the contains count. For example, no
     * provider, no media ids and a nonzero dateModified give name, modify time, size, contains.
     */
    private fun itemIdsType1(detailBean: FileDetailObserver.FileDetailBean): IntArray {
        return if (detailBean.useDocumentProvider) {
            if (detailBean.hasMediaIds()) {
                intArrayOf(
                    FileManagerStringIds.dialog_status_name_new,
                    FileManagerStringIds.label,
                    FileManagerStringIds.text_recycle_detail_delete_date_new,
                    FileManagerStringIds.dialog_status_size_new,
                    FileManagerStringIds.dialog_status_contains_new
                )
            } else {
                intArrayOf(
                    FileManagerStringIds.dialog_status_name_new,
                    FileManagerStringIds.text_recycle_detail_delete_date_new,
                    FileManagerStringIds.dialog_status_size_new,
                    FileManagerStringIds.dialog_status_contains_new
                )
            }
        } else {
            if (detailBean.hasMediaIds()) {
                intArrayOf(
                    FileManagerStringIds.dialog_status_name_new,
                    FileManagerStringIds.label,
                    FileManagerStringIds.modify_time,
                    FileManagerStringIds.dialog_status_size_new,
                    FileManagerStringIds.dialog_status_contains_new
                )
            } else {
                if (detailBean.dateModified == 0L) {
                    intArrayOf(
                        FileManagerStringIds.dialog_status_name_new,
                        FileManagerStringIds.dialog_status_size_new,
                        FileManagerStringIds.dialog_status_contains_new
                    )
                } else {
                    intArrayOf(
                        FileManagerStringIds.dialog_status_name_new,
                        FileManagerStringIds.modify_time,
                        FileManagerStringIds.dialog_status_size_new,
                        FileManagerStringIds.dialog_status_contains_new
                    )
                }
            }
        }
    }

    /**
     * Must be called before rows are shown. It replaces the bean and dialog, rebuilds itemIds and
     * redraws, so calling it again after a size count finishes updates the rows.
     */
    fun setDetail(detailBean: FileDetailObserver.FileDetailBean, dialog: Dialog?) {
        this.detailBean = detailBean
        this.dialog = dialog
        // type values other than 0, 1 and 2 leave itemIds null, so getCount is 0 and the
        // dialog shows no rows.
        itemIds = when (detailBean.type) {
            0 -> itemIdsType0(detailBean)
            1 -> itemIdsType1(detailBean)
            // Type 2 shows only the size and the contains count.
            2 -> intArrayOf(
                FileManagerStringIds.dialog_status_size_new,
                FileManagerStringIds.dialog_status_contains_new
            )

            else -> null
        }
        notifyDataSetChanged()
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Returns the row's string id, or 0 while itemIds is null. An index outside the array throws.
     */
    override fun getItem(position: Int): Int {
        val current = position
        return itemIds?.get(current) ?: 0
    }

    override fun getCount(): Int {
        return itemIds?.size ?: 0
    }

    /**
     * contentView is not reused: a new holder is inflated and bound on every call, sharing the
     * RecyclerView-style holder methods with this BaseAdapter.
     */
    override fun getView(position: Int, contentView: View?, parent: ViewGroup): View {
        val holder = onCreateViewHolder(parent, 0)
        onBindViewHolder(holder, position)
        return holder.itemView
    }

    /**
     * Opens the parent directory of cPath. Paths under a storage root or OTG path go to the OTG
     * browser activity in this package, with the directory in a one-item list and the storage
     * title. Other paths use the browser action with CurrentDir. For example,
     * "/storage/emulated/0/Download/a.txt" opens "/storage/emulated/0/Download". cPath must
     * contain a separator, or substring throws.
     */
    fun enterFileBrowser(cPath: String) {
        var path = cPath
        val intent = Intent()
        val isInSdcard = VolumeEnvironment.isInStorageRoot(mContext, path)
        val isOtg = VolumeEnvironment.isUnderOtgPath(mContext, path)
        if (isInSdcard || isOtg) {
            val list = ArrayList<String>()
            intent.setClassName(this@FileDetailDialogAdapter.mContext.packageName,
                "com.oplus.filebrowser.otg.OtgFileBrowserActivity")
            path = path.substring(0, path.lastIndexOf(File.separator))
            list.add(path)
            intent.putStringArrayListExtra("OTG_LIST_PATH", list)
            intent.putExtra("TITLE_RES_ID", FileManagerStringIds.storage_otg)
            intent.putExtra("TITLE", mContext.getString(FileManagerStringIds.storage_otg))
        } else {
            intent.action = "oplus.intent.action.filemanager.BROWSER_FILE"
            path = path.substring(0, path.lastIndexOf(File.separator))
            intent.putExtra("CurrentDir", path)
        }
        intent.putExtra("fromDetail", true)
        // CLEAR_TOP brings back an existing browser instance instead of stacking another one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        mContext.startActivity(intent)
    }

    /**
     * Handles a tap on the position row. It checks the shortcut-folder mode first, then picks the
     * injected launcher or an intent depending on the current page. Every branch dismisses the
     * dialog before navigating.
     */
    fun onClickFilePath(activity: Activity, cPath: String) {
        val act = activity.componentName.className
        FileLogger.d(TAG, "onClickFilePath: act=$act")
        val _iFlbImpl: FileBrowserLauncher? = LazyResolver.injectFactory<FileBrowserLauncher>()
        // A page in shortcut-folder mode only leaves that mode; the path is ignored.
        if (_iFlbImpl?.isFromShortcutFolder(activity) == true) {
            dialog?.dismiss()
            FileLogger.d(TAG, "isFromShortcutFolder")
            _iFlbImpl?.exitShortcutFolder(activity)
            return
        }
        var path = cPath
        val _iContainerImpl = mainAction
        // Inside a parent-child activity that is not showing the recent page, the injected
        // launcher opens the parent directory. All other cases fall through to enterFileBrowser.
        if (_iContainerImpl?.isParentChildActivity(activity) == true
            && _iContainerImpl?.isRecentFragment(activity) == false
        ) {
            dialog?.dismiss()
            if (requestCode != -1001) {
                activity.onBackPressed()
            }
            // On the storage page, dismissing and going back is the whole action.
            if (_iContainerImpl?.isStorageFragment(activity) == true) {
                FileLogger.d(TAG, "isStorageFragment")
                return
            }
            FileLogger.d(TAG, "onClickFilePath: toFileBrowserActivity")
            _iFlbImpl?.startFileBrowserActivity(
                activity,
                path.substring(0, path.lastIndexOf(File.separator)),
                true
            )
        } else {
            dialog?.dismiss()
            if (requestCode != -1001) {
                activity.onBackPressed()
            }
            // If this activity is already one of the two file browsers, going back is enough, and
            // no new browser is launched.
            if (act == "com.oplus.filebrowser.FileBrowserActivity" || act == "com.oplus.filebrowser.otg.OtgFileBrowserActivity") {
                return
            }
            FileLogger.d(TAG, "onClickFilePath: enterFileBrowserActivity")
            enterFileBrowser(path)
        }
    }

    /**
     * viewType is ignored because every row uses the same layout. attachToRoot is false, so the
     * list attaches the returned view itself.
     */
    fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): DetailViewHolder {
        var v: View? = null
        v = LayoutInflater.from(mContext).inflate(LayoutRes.fop_detail_recycler_item, viewGroup, false)
        return DetailViewHolder(v!!)
    }

    /**
     * Does nothing for out-of-range positions. The label text is the id itself. An id not matched
     * below leaves the value view as inflated.
     */
    fun onBindViewHolder(holder: DetailViewHolder, position: Int) {
        if (position >= 0 && position < count && itemIds != null) {
            holder.nameView.setText(itemIds!![position])
            val viewId = itemIds!![position]
            if (viewId == FileManagerStringIds.dialog_status_name_new) {
                bindFileName(holder.valueView)
            } else if (viewId == FileManagerStringIds.modify_time) {
                bindDateModified(holder.valueView)
            } else if (viewId == FileManagerStringIds.text_recycle_detail_delete_date_new) {
                bindDeleteDate(holder.valueView)
            } else if (viewId == FileManagerStringIds.dialog_status_size_new) {
                bindSize(holder.valueView)
            } else if (viewId == FileManagerStringIds.dialog_status_file_position_new) {
                bindFilePosition(holder.valueView)
            } else if (viewId == FileManagerStringIds.text_recycle_detail_origin_path_new) {
                bindOriginPath(holder.valueView)
            } else if (viewId == FileManagerStringIds.dialog_status_contains_new) {
                bindCount(holder.valueView)
            } else if (viewId == FileManagerStringIds.label) {
                bindLabels(holder.valueView, holder.labelGroup)
            }
        }
    }

    /**
     * Shows a placeholder while the bean is still counting. Otherwise it joins the folder and file
     * phrases; for example, folderCount 2 and itemCount 5 join the plural strings for 2 and for 5.
     */
    fun bindCount(view: TextView) {
        detailBean?.let { bean ->
            if (bean.active) {
                view.setText(mContext.getString(FileManagerStringIds.string_being_calculated))
            } else {
                // The folder phrase ends with its separator from the file phrase.
                // getQuantityString picks the plural form from the count, which is also the format
                // argument.
                val folderTxt = FileManagerUtils.applyDirectionMark(
                    mContext.resources.getQuantityString(
                        StringResources.detail_dialog_status_folders,
                        bean.folderCount,
                        bean.folderCount
                    ),
                    3
                )
                val itemTxt = FileManagerUtils.applyDirectionMark(
                    mContext.resources.getQuantityString(
                        StringResources.detail_dialog_status_files,
                        bean.itemCount,
                        bean.itemCount
                    ),
                    3
                )
                view.setText(folderTxt + itemTxt)
            }
        }
    }

    /**
     * Replaces the value text with one chip per media id. removeAllViews keeps a rebind from
     * adding duplicate chips. When mediaIds is null, the group stays visible but empty.
     */
    fun bindLabels(textView: TextView, labelGroup: ChipGroup) {
        textView.visibility = View.GONE
        labelGroup.visibility = View.VISIBLE
        labelGroup.removeAllViews()
        val ids = detailBean?.mediaIds ?: return
        for ((index, labelId) in ids.withIndex()) {
            val chip = LayoutInflater.from(mContext).inflate(
                LayoutResources.item_label_file_deatil, labelGroup, false
            ) as COUIChip
            TextViewStyleHelper.applyColor(chip, 4)
            // mediaNames is read by the same index as mediaIds; a missing name gives an empty chip
            // text.
            val labelName = detailBean?.mediaNames?.get(index) ?: ""
            chip.text = labelName
            labelGroup.addView(chip)
            // Chips are checked and clickable only when the bean does not use the document
            // provider. A null bean also gives false.
            chip.isChecked = detailBean?.useDocumentProvider == false
            chip.isEnabled = detailBean?.useDocumentProvider == false
            bindChipClick(chip, labelId, labelName)
        }
    }

    /**
     * Clicks do nothing unless the context is an Activity. If the label list activity is already
     * showing this same label, as stored in preferences, the dialog is dismissed and back is
     * pressed. Otherwise the sub label list is opened for this label.
     */
    fun bindChipClick(chip: COUIChip, labelId: Long, labelName: String) {
        chip.setOnClickListener {
            if (mContext is Activity) {
                val actName = mContext.componentName.className
                val currentLabelName = PreferenceUtils.getString(key = "label_name_file_list")
                if (actName == "com.oplus.filemanager.filelabel.list.LabelFileListActivity"
                    && currentLabelName == labelName
                ) {
                    dialog?.dismiss()
                    (mContext as Activity).onBackPressed()
                } else {
                    mainAction?.startSubLabelListActivity(
                        mContext as Activity,
                        labelId,
                        labelName,
                        false,
                        false,
                        5000000
                    )
                }
            }
        }
    }

    /**
     * Formats the bean's dateModified as a full date and time.
     */
    fun bindDateModified(dateModifiedTextView: TextView) {
        detailBean?.let {
            dateModifiedTextView.text = FileManagerUtils.formatDateTimeFull(mContext, it.dateModified)
        }
    }

    /**
     * Fills the value with the bean's mediaSize, formatted as a full date and time.
     */
    fun bindDeleteDate(deleteDateTextView: TextView) {
        detailBean?.let {
            deleteDateTextView.text = FileManagerUtils.formatDateTimeFull(mContext, it.mediaSize)
        }
    }

    /**
     * Leaves the text unchanged when the bean or its fileName is null.
     */
    fun bindFileName(fileNameTextView: TextView) {
        detailBean?.fileName?.let {
            fileNameTextView.text = it
        }
    }

    /**
     * Shows the parent directory of filePath as a virtual path laid out for right-to-left text.
     * For example, "/storage/emulated/0/Download/a.txt" shows the virtual form of
     * "/storage/emulated/0/Download". Outside a dfm path, the text gets the theme color and opens
     * that location when tapped.
     */
    fun bindFilePosition(filePositionTextView: TextView) {
        detailBean?.let {
            var path = it.filePath
            path?.let { filePath ->
                val isDfmPath = StorageUtils.isDfmPath(filePath.substring(0, filePath.lastIndexOf(File.separator)))
                filePositionTextView.text = FileManagerUtils.formatPathRtl(
                    FileManagerUtils.getVirtualPath(mContext, filePath.substring(0, filePath.lastIndexOf(File.separator)))
                )
                if (isDfmPath) {
                    FileLogger.d(TAG, "is dfm path, return")
                    // let is inline, so this return leaves bindFilePosition, and a dfm path keeps
                    // the default color with no click handler.
                    return
                }
                filePositionTextView.setTextColor(
                    ColorUtils.getColor(mContext, ColorRes.couiColorContainerTheme)
                )
                filePositionTextView.setOnClickListener {
                    if (mContext is Activity) {
                        onClickFilePath(mContext, filePath)
                    }
                }
            }
        }
    }

    /**
     * mediaInfo is shown whole as the virtual path, not cut to its parent directory. Nothing is
     * set when it is null.
     */
    fun bindOriginPath(originPathTextView: TextView) {
        detailBean?.let {
            it.mediaInfo?.let {
                val virtualPath = FileManagerUtils.getVirtualPath(mContext, it)
                originPathTextView.text = FileManagerUtils.formatPathRtl(virtualPath)
            }
        }
    }

    /**
     * Shows the placeholder while the bean is still calculating; otherwise it shows totalSize
     * formatted as a byte size.
     */
    fun bindSize(sizeTextView: TextView) {
        detailBean?.let { bean ->
            if (bean.active) {
                sizeTextView.text = mContext.getString(FileManagerStringIds.string_being_calculated)
            } else {
                sizeTextView.text = FileManagerUtils.formatByteSize(bean.totalSize)
            }
        }
    }

    /**
     * Looks up the three child views once per inflated row. The row layout must contain all three
     * ids, since each lookup is non-null.
     */
    class DetailViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var nameView: TextView = view.findViewById(IdRes.name_tv)
        var valueView: TextView = view.findViewById(IdRes.value_tv)
        var labelGroup: ChipGroup = view.findViewById(IdRes.detail_label_group)
    }
}
