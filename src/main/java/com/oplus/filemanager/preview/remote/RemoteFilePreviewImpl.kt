/*
 * Shows a preview of a file on a remote device by filling bound views with the loaded file's date,
 * size, path and name, and by fetching a thumbnail for image and video files. bindView must run
 * first: it stores the views, sets a fallback icon and starts observing the view model, whose
 * loaded file arrives in displayItem. A thumbnail comes either from a URI already cached on the
 * bean or from a TransferService request into a fresh cache file, whose callback hands the result
 * to Glide. The views reference is the shared state: release nulls it, and callbacks arriving
 * later check it before touching views.
 */
package com.oplus.filemanager.preview.remote

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.bumptech.glide.load.resource.bitmap.FitCenter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.velvatra.common.DimenResources
import com.velvatra.common.utils.FileIconHelper
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.utils.FileTypeUtils
import com.velvatra.common.utils.LazyResolver
import com.velvatra.common.utils.StatusBarUtils
import com.velvatra.common.utils.TextPatterns
import com.oplus.filemanager.category.remotedevice.CategoryRemoteDeviceApi
import com.oplus.filemanager.preview.core.PreviewInfoView
import app.base.BaseFileBean
import app.base.RemoteFileBean
import app.filemanager.service.TransferService
import app.filemanager.service.UriCallback
import filepreview.ArchiveIconResolver
import filepreview.FileTypeChecker
import filepreview.GlideRequestManagerProvider
import filepreview.RoundedBorderTransformation
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import preview2.DimenRes
import preview2.IdRes
import preview2.LayoutRes

/**
 * fragment supplies the context, resources and activity; lifecycleOwner scopes the observer that
 * bindView registers.
 */
internal class RemoteFilePreviewImpl(
    private val fragment: Fragment,
    private val lifecycleOwner: LifecycleOwner,
    private val previewModel: RemotePreviewViewModel,
) : RemoteFilePreview {

    companion object {
        private const val TAG = "RemoteFilePreviewImpl"
    }

    /**
     * Null before bindView and after release, so every access goes through a safe call or null
     * check.
     */
    private var views: RemotePreviewViews? = null

    private val fileTypeChecker = FileTypeChecker(fragment.requireContext())
    /**
     * Used as both the initial icon and the Glide placeholder; bindView replaces this default with
     * an icon derived from the current file.
     */
    private var iconResId = FileIconHelper.getFileIconResId(4)

    /**
     * Remembers the last label added to the footer so that a new thumbnail replaces it instead of
     * stacking a second label.
     */
    private var videoLabelView: View? = null

    /**
     * Held in a field so that release can remove the same instance bindView registered.
     */
    private val loadedObserver = Observer<BaseFileBean?> { imageBean ->
        displayItem(imageBean)
    }

    /**
     * With disablePopUpMenu set, returns the type-1 icon without inspecting the file; otherwise
     * the checker's numeric type picks the icon.
     */
    private fun resolveIconResId(item: BaseFileBean, disablePopUpMenu: Boolean = false): Int {
        if (disablePopUpMenu) {
            return FileIconHelper.getFileIconResId(1)
        }

        val fileType = fileTypeChecker.getFileType(item)
        // archives get their own icon
        return if (fileType == 128) {
            ArchiveIconResolver.getArchiveIcon(item)
        } else {
            FileIconHelper.getFileIconResId(fileType)
        }
    }

    /**
     * Gives the checker's numeric type, which displayItem and addVideoTypeLabel compare against 4
     * and 16.
     */
    private fun fileTypeOf(item: BaseFileBean, disablePopUpMenu: Boolean = false): Int {
        return fileTypeChecker.getFileType(item)
    }

    /**
     * Runs each time the view model publishes a loaded file. Null only shows the info panel, a
     * RemoteFileBean fills the text views, and any other bean type is ignored.
     */
    private fun displayItem(imageBean: BaseFileBean?) {
        FileLogger.infoWithTag(TAG, "displayOnContainer imageBean: $imageBean")
        // Nothing is shown while unbound.
        val rootView = views?.iconView ?: return
        if (imageBean == null) {
            (views as? PreviewInfoView)?.setInfoVisible(true)
            return
        }
        if (imageBean is RemoteFileBean) {
            // Posted so the check runs after layout, when the scroll view can tell whether its new
            // content scrolls.
            rootView.post {
                updateVisibility(views?.scrollView?.isContentScrollable())
            }
            views?.titleView?.text =
                FileManagerUtils.formatDateTimeFull(rootView.context, imageBean.dateModified)
            views?.sizeView2?.text = previewModel.formatFileSize(imageBean.size)
            views?.timeView?.text = imageBean.originalPath
            views?.snippetView?.text = imageBean.displayName
            views?.snippetView?.reapplyEllipsis()

            val fileType = fileTypeOf(imageBean)
            // only image (4) and video (16) files get a remote thumbnail
            if (fileType != 4 && fileType != 16) {
                (views as? PreviewInfoView)?.setInfoVisible(true)
            } else {
                loadRemoteFile(
                    rootView.context,
                    previewModel.getDeviceId(),
                    imageBean.originalPath,
                    imageBean = imageBean,
                    view = rootView
                )
            }
        }
    }

    private fun loadRemoteFile(
        context: Context,
        deviceId: String,
        originalPath: String,
        imageBean: RemoteFileBean,
        view: AppCompatImageView
    ) {
        // A URI stored on the bean by an earlier successful transfer is reused, so showing the
        // same file again skips the remote request.
        if (imageBean.uri3 != null) {
            loadPicture(context, imageBean.uri3!!, view)
            return
        }
        // Otherwise a new empty cache file is exposed as a content URI for the remote side to
        // write into, with the picture bounded by the two dimension resources.
        val picFile = previewModel.createPicFile(context)
        val picUri = previewModel.getPicUri(context, picFile)
        val picMaxWidth = context.resources.getDimensionPixelSize(DimenRes.preview_remote_max_width)
        val picMaxHeight =
            context.resources.getDimensionPixelSize(DimenRes.preview_remote_max_height)
        val packageName = context.packageName
        FileLogger.errorWithTag(TAG, "displayOnContainer")
        // Write access lets the receiving package fill the URI; PictureLoadCallback revokes it
        // when any result arrives.
        context.grantUriPermission(
            "com.oplus.remotecontrol",
            picUri,
            Intent.FLAG_GRANT_WRITE_URI_PERMISSION
        )
        // When no TransferService resolves, nothing is requested and the placeholder icon stays.
        val transferService: TransferService? = LazyResolver.injectFactory<TransferService>()
        transferService?.transferUri(
            deviceId, originalPath,
            picUri,
            packageName,
            picMaxWidth,
            picMaxHeight,
            PictureLoadCallback(context, picUri, imageBean, this, view)
        )
    }

    /**
     * Glide fits the bitmap to the view, then applies the rounded border, showing iconResId until
     * loading ends. Both listener methods return false, so Glide still updates the view itself.
     */
    private fun loadPicture(context: Context, uri: Uri, view: ImageView) {
        FileLogger.infoWithTag(TAG, "displayOnContainer: picUri: $uri")
        val circleCrop = RoundedBorderTransformation(view.context)
        Glide.with(context)
            .asBitmap()
            .load(uri)
            .apply(RequestOptions())
            .transform(FitCenter(), circleCrop)
            .placeholder(iconResId)
            .listener(
                object : RequestListener<Bitmap> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Bitmap>,
                        isFirstResource: Boolean
                    ): Boolean {
                        FileLogger.errorWithTag(TAG, "displayOnContainer: onLoadFailed")
                        (views as? PreviewInfoView)?.setInfoVisible(true)
                        return false
                    }

                    override fun onResourceReady(
                        resource: Bitmap,
                        model: Any,
                        target: Target<Bitmap>?,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                    ): Boolean {
                        // Success hides the info panel and passes the bitmap size on so the video
                        // label can be placed near the picture's corner.
                        FileLogger.debugWithTag(TAG, "displayOnContainer: onResourceReady")
                        (views as? PreviewInfoView)?.setInfoVisible(false)
                        val height = resource.height
                        val width = resource.width
                        addVideoTypeLabel(height, width)
                        return false
                    }
                }
            ).into(view)
    }

    /**
     * Observation starts last, after icons, the click and insets handlers are set and old info is
     * cleared, so the first displayItem call finds views ready.
     */
    override fun bindView(containerManager: RemotePreviewViews) {
        views = containerManager
        val item = previewModel.currentFile
        // Without a current file, the type-1 icon is used.
        iconResId = item?.let { resolveIconResId(it) }
            ?: FileIconHelper.getFileIconResId(1)

        containerManager.iconView.setImageResource(iconResId)
        containerManager.stateHolder.setFileIcon(iconResId)
        containerManager.openButton.setOnClickListener {
            startRemoteDownload(previewModel.currentFile)
        }
        updateOpenButtonState(containerManager)
        containerManager.contentLayout.setOnApplyWindowInsetsListener(insetsListener)
        containerManager.clearInfo()
        previewModel.observeWhenLoaded(lifecycleOwner, loadedObserver)
    }

    /**
     * Keeps the impl referenced until the transfer service answers; the views check in onResult
     * stops a result for a released preview from touching views.
     */
    private class PictureLoadCallback(
        val context: Context,
        val uri: Uri,
        val bean: RemoteFileBean,
        val impl: RemoteFilePreviewImpl,
        val view: AppCompatImageView
    ) : UriCallback {
        /**
         * The permission is revoked for every result code before anything else. Only code 1000
         * counts as success: the URI is cached on the bean and loaded, and any other code shows
         * the info panel.
         */
        override fun onResult(code: Int, picUri: Uri) {
            FileLogger.infoWithTag(TAG, "code: $code")
            context.revokeUriPermission(
                "com.oplus.remotecontrol",
                uri,
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            )
            if (impl.views == null) return
            if (code == 1000) {
                bean.uri3 = picUri
                impl.loadPicture(context, picUri, view)
            } else {
                (impl.views as? PreviewInfoView)?.setInfoVisible(true)
            }
        }

    }

    /**
     * Only a RemoteFileBean starts a selection, passed as a one-element list of its path and size.
     */
    private fun startRemoteDownload(item: BaseFileBean?) {
        if (item is RemoteFileBean) {
            val toDownloadList = ArrayList<Pair<String, Long>>()
            toDownloadList.add(Pair(item.originalPath, item.size))
            CategoryRemoteDeviceApi.startFileSelection(
                fragment.requireActivity(),
                previewModel.getDeviceId(),
                toDownloadList,
                79
            )
        }
    }

    /**
     * With gesture navigation the inset counts as 0 and the plain bottom margin is used; any other
     * positive system-bar bottom inset, such as 48px, switches to the navigation margin. Insets
     * are returned unchanged, and nothing changes when the button has no ConstraintLayout params.
     */
    private val insetsListener = View.OnApplyWindowInsetsListener { _, insets ->
        val navigationBarBottom = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom
        val bottomInset =
            if (StatusBarUtils.isGestureNavMode()) 0 else navigationBarBottom
        val open = views?.openButton
        val params = open?.layoutParams as? ConstraintLayout.LayoutParams
            ?: return@OnApplyWindowInsetsListener insets
        open?.context?.resources?.run {
            var bottomMargin =
                getDimension(DimenRes.preview_remote_download_margin_bottom)
            if (bottomInset > 0) {
                bottomMargin =
                    getDimension(DimenRes.preview_remote_download_margin_bottom_navigation)
            }
            params.bottomMargin = bottomMargin.toInt()
            open.layoutParams = params
        }
        insets
    }

    /**
     * The observer is removed and the pending Glide request cleared while views is still set;
     * nulling views last makes late callbacks do nothing.
     */
    override fun release() {
        previewModel.removeLoadedObserver(loadedObserver)
        val imageView = views?.iconView
        imageView?.let {
            GlideRequestManagerProvider.getRequestManager(it.context)
                ?.clear(it)
        }
        views = null
    }

    /**
     * Null, as when unbound, counts as false, so the divider becomes INVISIBLE and keeps its
     * space.
     */
    private fun updateVisibility(isVisible: Boolean?) {
        FileLogger.infoWithTag(TAG, "isVisible$isVisible")
        views?.dividerView?.visibility = if (isVisible == true) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Disables opening when the name contains characters not allowed in file names; with no
     * current file, the button keeps its state.
     */
    private fun updateOpenButtonState(containerManager: RemotePreviewViews) {
        previewModel.currentFile?.let {
            val containsInvalidChars = TextPatterns.containsIllegalFileNameChars(it.displayName)
            containerManager.openButton.isEnabled = !containsInvalidChars
        }
    }

    /**
     * The alias, when present, takes precedence over the display name for the extension shown on
     * the video label.
     */
    private fun fileExtensionOf(item: BaseFileBean?): String? {
        return item?.let {
            val remoteBean = item as RemoteFileBean
            FileTypeUtils.getFileExtension(
                if (remoteBean.hasAlias()) remoteBean.alias else remoteBean.displayName
            )
        }
    }

    /**
     * Only for video files. The label is anchored to the footer's bottom-end corner, and each
     * margin adds half the gap between footer and bitmap, e.g. a 1000px footer and a 600px bitmap
     * give 8dp in px + 200 + label width.
     */
    private fun addVideoTypeLabel(imageHeight: Int, imageWidth: Int) {
        previewModel.currentFile?.let { imageBean ->
            val context = fragment.context
            if (16 == fileTypeOf(imageBean) && context != null) {
                val labelView = LayoutInflater.from(context)
                    .inflate(LayoutRes.widget_video_type, null)
                val videoType = labelView.findViewById<AppCompatTextView>(IdRes.videoType)
                val fileExtension = fileExtensionOf(previewModel.currentFile)
                videoType.text = fileExtension ?: ""
                val footLayout = views?.footerLayout
                val layoutParams = ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    this.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                    this.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                }
                footLayout?.also { footerLayout ->
                    val horizontalMargin = fragment.resources.getDimensionPixelSize(DimenResources.dimen_8dp)
                    val verticalMargin = fragment.resources.getDimensionPixelSize(DimenResources.dimen_8dp)
                    layoutParams.run {
                        this.marginEnd =
                            horizontalMargin + (footerLayout.width - imageWidth) / 2 + labelView.width
                        this.bottomMargin =
                            verticalMargin + (footerLayout.height - imageHeight) / 2 + labelView.height
                        labelView.layoutParams = this
                    }
                    // The earlier label is removed first so the footer holds one label at most.
                    videoLabelView?.let { footerLayout.removeView(it) }
                    footerLayout.addView(labelView)
                    videoLabelView = labelView
                }
            }
        }
    }
}
