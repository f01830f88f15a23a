/*
 * A Glide CustomTarget that turns one file's image load into a stream of HeadUpImageData on a
 * LiveData. It starts with a loading placeholder state. onResourceReady asks the subclass for a
 * drawable and a size, while failures and clears post a placeholder state, and every update
 * reaches the main thread through postData. Callers subscribe with observeWith, which records
 * lifecycle owners so that release can detach them, post the empty state and clear the Glide
 * request. Once the volatile release flag is set, later resource, placeholder and observe calls
 * return early.
 */
package com.oplus.filemanager.preview.selection.loader

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import app.base.BaseFileBean
import com.velvatra.common.utils.FileLogger
import filepreview.GlideRequestManagerProvider
import filepreview.fileCacheKey
import previewres.R
import app.selection.HeadUpImageData
import androidx.appcompat.content.res.AppCompatResources
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

/**
 * The preview's maximum width and height dimensions are the size handed to Glide for this target.
 */
abstract class BaseHeapUpTarget(
    protected val context: Context,
    val fileBean: BaseFileBean,
    private val placeHolderId: Int,
    private val keepMemory: Boolean = false,
    private val showPlaceHolder: Boolean = false,
) : CustomTarget<Any>(
    context.resources.getDimensionPixelOffset(R.dimen.preview_image_max_width),
    context.resources.getDimensionPixelOffset(R.dimen.preview_image_max_height)
) {

    abstract val _tag: String

    private val liveData = MutableLiveData<HeadUpImageData>()
    /**
     * Only owners registered through observeWith are tracked, so clearObservers does not reach
     * observers added directly on imageLiveData.
     */
    private val observers: MutableSet<LifecycleOwner> = mutableSetOf()

    // Shared empty state, created once on first use
    private val emptyData: HeadUpImageData by lazy {
        HeadUpImageData(
            fileBean = fileBean,
            drawable = AppCompatResources.getDrawable(context, placeHolderId),
            isVideoType = true,
            isIcon = showPlaceHolder,
            isLoading = true
        )
    }

    val imageLiveData: LiveData<HeadUpImageData>
        get() = liveData

    /**
     * Volatile so that a release on one thread is seen by Glide callbacks running on another.
     */
    @Volatile
    private var release: Boolean = false

    init {
        // setValue is called directly, so the constructor has to run on the main thread, where
        // LiveData allows it.
        liveData.value = emptyData
    }

    protected abstract fun getSizeInfo(resource: Any): HeadUpImageData.ImageSizeInfo?

    protected abstract fun decodeDrawable(resource: Any): Drawable?

    fun setResourceDrawable(
        drawable: Drawable, imageSize: HeadUpImageData.ImageSizeInfo? = null
    ) {
        // Drops results that arrive after release, so a finished load cannot overwrite the empty
        // state.
        if (release) {
            return
        }
        FileLogger.debugWithTag(_tag, "onResourceReady: ${fileBean.fileCacheKey()}")

        postData(
            HeadUpImageData(
                fileBean = fileBean,
                drawable = drawable,
                isVideoType = keepMemory,
                isIcon = showPlaceHolder,
                isLoading = false,
                imageSize = imageSize,
            )
        )
    }

    fun release() {
        if (release) {
            return
        }
        FileLogger.debugWithTag(_tag, "release: ${fileBean.fileCacheKey()}")
        // The flag is set first so that the onLoadCleared triggered by the clear below returns
        // early instead of posting a placeholder.
        release = true
        clearObservers()
        // Observers are removed before this post, so the empty state is stored as the current
        // value without being delivered to them.
        postData(emptyData)

        val requestManager = GlideRequestManagerProvider.getRequestManager(context)
        // getRequestManager may return null, in which case the Glide request is left as is.
        requestManager?.clear(this)
    }

    final override fun onResourceReady(resource: Any, transition: Transition<in Any>?) {
        if (release) {
            return
        }

        // A null drawable goes through onLoadFailed(null), so the failure shows the default placeholder.
        val drawable = decodeDrawable(resource) ?: let {
            FileLogger.errorWithTag(_tag, "onResourceReady: Failed to obtain drawable")
            onLoadFailed(null)
            return
        }

        setResourceDrawable(drawable, getSizeInfo(resource))
    }

    override fun onLoadCleared(placeholder: Drawable?) {
        FileLogger.debugWithTag(_tag, "onLoadCleared: ${fileBean.fileCacheKey()}")
        loadWithPlaceholder(placeholder)
    }

    override fun onLoadFailed(errorDrawable: Drawable?) {
        FileLogger.debugWithTag(_tag, "onLoadFailed: ${fileBean.fileCacheKey()}")
        loadWithPlaceholder(errorDrawable)
    }

    private fun postData(data: HeadUpImageData) {
        val mainLooper = context.mainLooper
        // On the main thread the value is set at once. Otherwise it is queued on the main
        // executor, which delivers every value in order, whereas postValue would keep only the
        // latest one.
        if (mainLooper.isCurrentThread) {
            liveData.value = data
        } else {
            context.mainExecutor.execute {
                liveData.value = data
            }
        }
    }

    fun clearObservers() {
        // removeObservers drops every observer bound to that owner on this LiveData.
        observers.forEach { imageLiveData.removeObservers(it) }
        observers.clear()
    }

    fun loadWithPlaceholder(placeholder: Drawable? = null) {
        if (release) return

        FileLogger.debugWithTag(_tag, "loadWithPlaceholder: ${fileBean.fileCacheKey()}")
        // A null placeholder, such as the onLoadFailed(null) from a failed decode, falls back to
        // placeHolderId. isLoading is false, which separates this state from the initial empty
        // one.
        val data = HeadUpImageData(
            fileBean = fileBean,
            drawable = placeholder ?: AppCompatResources.getDrawable(context, placeHolderId),
            isVideoType = true,
            isIcon = showPlaceHolder,
            isLoading = false
        )
        postData(data)
    }

    fun observeWith(lifecycleOwner: LifecycleOwner, observer: Observer<HeadUpImageData>) {
        if (release) return
        // The set ignores a repeated owner, but each call still registers its observer on the
        // LiveData.
        observers.add(lifecycleOwner)
        imageLiveData.observe(lifecycleOwner, observer)
    }

}
