/*
 * Shows a list of file beans as rows with a thumbnail or type icon, a name and, for some files, a
 * duration. onBindViewHolder hands each bean to LabelFileVH.bind, which calls back into the
 * adapter's bindThumbnail and bindDuration. The name is set separately, in a coroutine on the
 * hosting activity's lifecycleScope that returns to the main thread. bindThumbnail asks
 * CardWidgetThumbnailGenerator to generate a thumbnail and then looks for the file at the
 * ThumbnailPathUtils path. If that file is missing or empty, the row falls back to a type icon.
 */
package com.oplus.filemanager.cardwidget.label.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseFileBean
import app.fileutil.createShareUri
import app.fileutil.getIconResId
import app.labels.CardWidgetThumbnailGenerator
import app.labels.ThumbnailPathUtils
import com.garberex.appcompat.textutil.COUIChangeTextUtil
import com.velvatra.common.helper.FileTypeHelper
import com.velvatra.common.utils.Logger
import com.velvatra.common.utils.StorageUtils
import com.velvatra.common.view.FileThumbView
import com.velvatra.common.view.MiddleMultilineTextView
import com.oplus.filemanager.R
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LabelFileAdapter(context: Context, list: List<BaseFileBean>): RecyclerView.Adapter<LabelFileAdapter.LabelFileVH>() {
    companion object

    var context = context
        private set

    private var items = list
    /**
     * Both sizes are pixel values from dimension resources; thumbSize is used only for large-thumb
     * types that have a thumbnail, iconSize everywhere else.
     */
    private var thumbSize = context.resources.getDimensionPixelSize(R.dimen.dimen_64dp)
    private var iconSize = this.context.resources.getDimensionPixelSize(R.dimen.file_browser_icon_size)
    /**
     * The inflater is created from the adapter's context on the first access to layoutInflater.
     */
    private val layoutInflaterLazy = lazy { LayoutInflater.from(this.context) }
    val layoutInflater get() = layoutInflaterLazy.value


    class LabelFileVH(itemView: View, context: Context): RecyclerView.ViewHolder(itemView) {
        var context: Context = context
            private set

        private val thumbView: FileThumbView = itemView.findViewById(R.id.file_img)
        private val durationView: TextView = itemView.findViewById(R.id.file_duration_tv)
        val nameView: MiddleMultilineTextView = itemView.findViewById(R.id.file_name)

        init {
            // Runs once when the holder is created, not on each bind.
            COUIChangeTextUtil.adaptFontSize(nameView, 4)
        }

        fun bind(file: BaseFileBean) {
            // If the holder is not bound by a LabelFileAdapter, nothing in the row is updated.
            val adapter = bindingAdapter as? LabelFileAdapter ?: return
            adapter.bindThumbnail(thumbView, file)
            val activity = context as? FragmentActivity
            // The name is set only when the context is a FragmentActivity, and the job is tied to
            // that activity's lifecycle; after a 10 ms delay it switches to Main, and a null
            // displayName leaves the view's current text as is.
            activity?.lifecycleScope?.launch(Dispatchers.IO) {
                delay(10)
                withContext(Dispatchers.Main) {
                    nameView.setMultiText(file.displayName ?: return@withContext)
                }
            }
            // Runs right away, so the duration is set before the delayed name update.
            adapter.bindDuration(durationView, file)
        }
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: LabelFileVH, position: Int) {
        holder.bind(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LabelFileVH {
        val view = layoutInflater.inflate(R.layout.card_item_label_file, parent, false)
        return LabelFileVH(view, context)
    }

    /**
     * The list reference is replaced and every row is rebound.
     */
    fun setItems(list: List<BaseFileBean>) {
        items = list
        notifyDataSetChanged()
    }

    /**
     * Reuses the view's existing layout params, so the view must already have them, as inflated
     * rows do; reassigning them requests a new layout.
     */
    fun setThumbSize(img: View, size: Int) {
        val lp = img.layoutParams
        lp.width = size
        lp.height = size
        img.layoutParams = lp
    }

    fun bindDuration(duration: TextView, file: BaseFileBean) {
        // Only local type 16 with a non-zero duration shows the duration label
        if (file.localType == 16 && file.extra != 0L) {
            duration.visibility = View.VISIBLE
            // extra is divided by 1000 before formatting, e.g. 125000 gives 125.
            duration.text = StorageUtils.formatDuration(file.extra / 1000L)
        }else {
            duration.visibility = View.GONE
        }
    }

    fun bindThumbnail(img: FileThumbView, fileBean: BaseFileBean) {
        val modified = fileBean.dateModified
        val fileSize = fileBean.size
        val path = fileBean.path ?: ""
        // Name-based type 128 falls back to the extension-based lookup
        val type = when (fileBean.isFolder()) {
            true -> 2
            else ->FileTypeHelper.getTypeByName(path).let {
                if (it != 128) it
                else FileTypeHelper.getTypeByExtension(path)
            }
        }
        // The icon is worked out for every file and used whenever no thumbnail is shown.
        val res = getIconResId(type)
        if (ThumbnailPathUtils.isSupportedType(fileBean.localType)) {
            Logger.info("LabelFileAdapter", "generate thumbnail $path")
            // The file is checked at a path built from the same path, modification date and size
            // that were passed to the generator.
            CardWidgetThumbnailGenerator.generate(type, path, modified, fileSize)
            val file = File(ThumbnailPathUtils.getThumbnailPath(path, modified, fileSize))
            // A missing or zero-length file counts as a failed generation.
            if (file.exists() && file.length() > 0L) {
                Logger.info("LabelFileAdapter", "generate thumbnail success $path")
                // The URI is created for the three listed package names.
                val uri = createShareUri(context, file, arrayOf("com.coloros.assistantscreen", "com.android.launcher", "com.oppo.launcher"))
                // Even with a thumbnail, types that are not large-thumb types are drawn at
                // iconSize.
                if (FileTypeHelper.isLargeThumbType(fileBean.localType)) setThumbSize(img, thumbSize) else setThumbSize(img, iconSize)
                img.setImageURI(uri)
            }else {
                Logger.error("LabelFileAdapter", "generate thumbnail failed $path")
                // The size is reset on every fallback, because a recycled view may still hold
                // thumbSize from an earlier row.
                setThumbSize(img, iconSize)
                img.setImageResource(res)
            }
        }else {
            setThumbSize(img, iconSize)
            img.setImageResource(res)
        }
    }

}
