/*
 * Holds the state behind audio preview: a lazily created AudioPlayer shared by callers and a
 * LiveData carrying the current file's metadata. reloadData reads the metadata on IO and posts it
 * on the main thread. Presenters subscribe through observeMetadata and unsubscribe with
 * removeMetadataObserver. onCleared releases the player and recycles the cover bitmap.
 */
package com.oplus.filemanager.preview.audio

import android.content.Context
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import app.base.BaseFileBean
import app.preview.audio.AudioFileMetadata
import com.velvatra.common.utils.FileLogger
import com.oplus.filemanager.preview.core.PreviewViewModel
import filepreview.fileCacheKey
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 音频预览ViewModel
 */
class AudioPreviewViewModel : PreviewViewModel() {
    /**
     * 音频播放器
     */
    @Volatile
    private var player: AudioPlayer? = null

    /**
     * 元数据LiveData
     */
    private val metadataLiveData by lazy { MutableLiveData<AudioFileMetadata?>() }

    /**
     * 触发数据加载
     */
    override fun reloadData() {
        // Without a file the value is set directly, which LiveData only allows on the main thread.
        currentFile?.also { file ->
            viewModelScope.launch(Dispatchers.IO) {
                // MediaMetadataRetriever reads the file, so extraction runs on IO; any failure
                // yields null.
                val value = detectAudioMetadata(file)
                withContext(Dispatchers.Main) {
                    metadataLiveData.value = value
                }
            }
        } ?: run {
            FileLogger.errorWithTag(TAG, "loadData: audioFile=null")
            metadataLiveData.value = null
        }
    }

    override fun onCleared() {
        super.onCleared()
        releasePlayer()
        recycleCover()
    }

    /**
     * 加载音频文件的元数据
     */
    private fun detectAudioMetadata(file: BaseFileBean): AudioFileMetadata? = runCatching {
        // use closes the retriever after reading, even when an exception is thrown.
        MediaMetadataRetriever().use {
            it.setDataSource(file.path)
            // Cover is null when there is no embedded picture or decoding fails.
            val cover = it.embeddedPicture?.let { bytes ->
                BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            }
            AudioFileMetadata(file.displayName, it.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST), cover)
        }
    }.onFailure {
        FileLogger.errorWithTag(
            TAG, "detectAudioMetadata: ERROR when load for ${file.fileCacheKey()}, err=${it}"
        )
    }.getOrNull()

    private fun observeLiveData(lifecycleOwner: LifecycleOwner, observer: Observer<AudioFileMetadata?>) {
        // 先回调当前值，再注册观察
        observer.onChanged(metadataLiveData.value)
        metadataLiveData.observe(lifecycleOwner, observer)
    }

    /**
     * 在生命周期作用域内注册元数据观察者
     */
    fun observeMetadata(lifecycleOwner: LifecycleOwner, onLoaded: Observer<AudioFileMetadata?>) {
        // Runs in the owner's lifecycleScope, so it is cancelled if the owner is destroyed first.
        lifecycleOwner.lifecycleScope.launch {
            observeLiveData(lifecycleOwner, onLoaded)
        }
    }

    /**
     * 获取当前播放器，不存在时创建
     *
     * @param context 上下文
     */
    @Synchronized
    fun getPlayer(context: Context): AudioPlayer = if (player != null) {
        // Synchronized so callers share one instance; after releasePlayer the next call creates a
        // new one.
        player!!
    } else {
        AudioPlayer.create(context).also {
            player = it
        }
    }

    /**
     * 回收封面图
     */
    fun recycleCover() {
        // Recycles only a cover not already recycled, then sets null so observers drop the bitmap.
        metadataLiveData.value?.coverImage?.takeIf { !it.isRecycled }?.recycle()
        metadataLiveData.value = null
    }

    /**
     * 将指定的观察者从 [metadataLiveData] 中移除
     */
    fun removeMetadataObserver(onLoaded: Observer<AudioFileMetadata?>) {
        metadataLiveData.removeObserver(onLoaded)
    }

    /**
     * 释放播放器
     */
    @Synchronized
    fun releasePlayer() {
        // The field is cleared before release, so getPlayer never returns the released instance;
        // this does nothing when no player exists.
        player?.also {
            player = null
        }?.release()
        return
    }

    companion object {
        const val TAG = "AudioPreviewViewModel"
    }
}
