/*
 * Supplies an album-set list to a fragment and acts on taps in that list. Its loader callbacks
 * build an AlbumSetLoader from picker and selectedPaths, and each loaded list is posted to items
 * as a FileListState. A suggestion tips row goes at index 0 when a phone-use suggestion is present
 * and allowed, and updatePhoneSuggest later adds or removes that row in place. The scan mode is
 * persisted per picker flag and toggled between 1 and 2, and delayLoadData debounces reloads
 * through a main-thread handler. Set picker and selectedPaths before startLoader and before the
 * first read of scanModeLiveData.
 */
package com.oplus.filemanager.category.albumset.ui

import android.net.Uri
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.base.BaseViewModel
import app.activity.ActivityCallbacks
import com.velvatra.common.MyApplication
import com.velvatra.common.base.BaseVMActivity
import com.velvatra.common.controller.LoaderController
import com.velvatra.common.utils.FileManagerConfig
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.Logger2
import com.velvatra.common.utils.MediaItem
import com.velvatra.common.utils.OptimizeStatisticsUtil
import com.velvatra.common.utils.PhoneSuggestCloudConfig
import com.velvatra.common.utils.StatisticsUtils
import com.oplus.filemanager.suggest.ScanResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.share.uri.UriLauncher
import app.loader.BaseLoaderCallbacks
import app.animation.MediaUris
import suggest.SuggestService
import app.suggest.PhoneUseSuggestUtil

open class AlbumSetFragmentViewModel : BaseViewModel() {

    val items = MutableLiveData<FileListState>()

    val phoneSuggest = MutableLiveData<ScanResult?>()

    val loaderLiveData = MutableLiveData<Int>()

    val loaderCallbacks = AlbumLoaderCallbacks(this)

    var picker: Boolean = false

    var selectedPaths: Array<String>? = null

    /**
     * The lazy block runs once, on the first read of scanModeLiveData, so the picker value at that
     * moment decides which config key is read. A stored 0 yields 2 and a stored 1 stays 1.
     */
    private val scanModeLazy: Lazy<MutableLiveData<Int>> = lazy {
        MutableLiveData(FileManagerConfig.getInt(if (picker) "picker_album_scan_mode" else "album_scan_mode", 0).run {
            // 未保存过扫描模式时默认使用 2
            if (this == 0) 2 else this
        })
    }

    val scanModeLiveData by scanModeLazy

    /**
     * It runs on the main looper and reacts only to MODE_SWITCH_QUERY_DELAY, so the reload it
     * triggers always happens on the main thread.
     */
    private val delayHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (msg.what == MODE_SWITCH_QUERY_DELAY) {
                forceReload()
            }
        }
    }

    fun onScanStateChanged(state: Int) {
    }

    /**
     * Only an exact 1 switches to 2; any other value, null included, becomes 1. The switch to 2
     * reports "0" and the switch to 1 reports "1". The new mode is then saved under the same
     * picker-dependent key the lazy initializer reads.
     */
    fun togglePicSwitch(context: Context) {
        if (scanModeLiveData.value == 1) {
            scanModeLiveData.value = 2
            StatisticsUtils.reportMapEvent(context, "pic_switch", mapOf("pic_switch" to "0"))
        } else {
            scanModeLiveData.value = 1
            StatisticsUtils.reportMapEvent(context, "pic_switch", mapOf("pic_switch" to "1"))
        }
        scanModeLiveData.value?.let { FileManagerConfig.putInt(if (picker) "picker_album_scan_mode" else "album_scan_mode", it) }
    }

    fun delayLoadData(delay: Long = MODE_SWITCH_DELAY) {
        // Dropping the pending message first collapses calls that come close together into one
        // reload, timed from the last call. With the default, three calls 100 ms apart give a
        // single forceReload 300 ms after the third.
        delayHandler.removeMessages(MODE_SWITCH_QUERY_DELAY)
        delayHandler.sendEmptyMessageDelayed(MODE_SWITCH_QUERY_DELAY, delay)
    }

    fun isSelectMode(): Boolean = false

    /** Album rows have no long-press action: the album list never enters selection mode. */
    fun onItemLongClick(position: Int) {
        Logger2.debugWithTag("AlbumSetFragmentViewModel", "onItemLongClick $position")
    }

    /**
     * When the callbacks hold no loader, the controller is asked to start one under id 1 with
     * these callbacks. Otherwise the existing loader is force-loaded again.
     */
    fun startLoader(controller: LoaderController?) {
        if (loaderCallbacks.loader == null) {
            controller?.initLoader(1, loaderCallbacks)
        } else {
            forceReload()
        }
    }

    /**
     * If there is no loader yet, the safe cast leaves nothing to call and the request is dropped.
     */
    fun forceReload() {
        (loaderCallbacks.loader as AlbumSetLoader?)?.forceLoad()
    }

    /**
     * The list inside the current state is changed in place, so the value is reassigned to itself
     * to notify observers. With a null result, a leading tips row is removed. With a non-null
     * result, a tips row is inserted when the list is empty or does not already start with one, so
     * [A, B] becomes [tips, A, B] and a repeat call adds nothing. When items has no value yet,
     * nothing changes.
     */
    fun updatePhoneSuggest(scanResult: ScanResult?) {
        if (scanResult == null) {
            if (items.value?.fileList?.isNotEmpty() == true && items.value?.fileList?.firstOrNull()?.mediaType == MEDIA_TYPE_TIPS) {
                items.value?.fileList?.removeAt(0)
            }
        } else {
            if ((items.value?.fileList?.isNotEmpty() == true && items.value?.fileList?.firstOrNull()?.mediaType != MEDIA_TYPE_TIPS) || items.value?.fileList?.isEmpty() == true) {
                items.value?.fileList?.add(0, MediaItem(MEDIA_TYPE_TIPS))
            }
        }
        items.value = items.value
    }

    fun loadPhoneSuggestData(context: Context, lifecycle: Lifecycle) {

        // The allow check runs on the main dispatcher here but on the IO dispatcher in
        // deliverResult.
        viewModelScope.launch(Dispatchers.Main) {
            val isPhoneSuggestAllowed = PhoneUseSuggestUtil.checkSuggestAllowed(context, SCAN_MODULE_IMAGE)
            if (isPhoneSuggestAllowed) {
                Logger2.debugWithTag(TAG_PHONE_SUGGEST, "phone suggest album request")
                val suggestService = Injector.injectFactory<SuggestService>()
                suggestService?.getSuggest(MyApplication.getContext(), lifecycle, SCAN_MODULE_IMAGE) { scanResult ->
                    if (scanResult == phoneSuggest.value) {
                        Logger2.debugWithTag(TAG, "image data is same , scanResult: $scanResult")
                        return@getSuggest
                    }
                    viewModelScope.launch(Dispatchers.Main) {
                        // Anything that is not a ScanResult is stored as null.
                        phoneSuggest.value = scanResult as? ScanResult?
                        Logger2.debugWithTag(TAG_PHONE_SUGGEST, "phoneSuggest album $scanResult")
                        // The page-recording flag is cleared right after it is read as true, so
                        // the daily request is recorded once until the flag is set again.
                        if (PhoneSuggestCloudConfig.shouldRecordPage(SCAN_MODULE_IMAGE)) {
                            PhoneSuggestCloudConfig.disablePageRecording(SCAN_MODULE_IMAGE)
                            PhoneSuggestCloudConfig.recordDailyRequest(SCAN_MODULE_IMAGE)
                        }
                    }
                }
            } else {
                // When suggestions are not allowed the value is cleared. A later deliverResult
                // then skips the tips row.
                phoneSuggest.postValue(null)
            }
        }
    }

    /**
     * deliverResult always creates it with loaded set to true.
     */
    class FileListState(var fileList: MutableList<MediaItem>, var loaded: Boolean)

    open fun onItemClick(activity: BaseVMActivity?, position: Int) {
        /**
         * With no list, the size is taken as 0, so every position is rejected.
         */
        if (position >= items.value?.fileList?.size ?: 0 || position < 0) {
            Logger2.debugWithTag(TAG, "onItemClick: position IndexOutOfBounds")
            return
        }
        /**
         * Taps that come too fast, as judged by the utility for id 101, are ignored.
         */
        if (activity == null || FileManagerUtils.isClickTooFastAt(101)) {
            return
        }
        val item = items.value?.fileList?.get(position)
        item?.let {
            if (it.mediaType == MEDIA_TYPE_TIPS) {//点击无数据tip直接返回
                Logger2.debugWithTag(TAG_PHONE_SUGGEST, "click tips , return")
                return
            }
            val Uri = MediaUris.IMAGE_URI
            val bucketDate = it.relativePath
            val albumsetName = it.displayName
            val path = it.path
            Logger2.debugWithTag(TAG, "onItemClick: Uri=$Uri, bucketDate=$bucketDate, albumsetName=$albumsetName path:$path")
            StatisticsUtils.reportCategoryClick(activity, 1)
            OptimizeStatisticsUtil.reportClickPicFolderFile()
            // An AlbumSetActivity opens the album through UriLauncher. Any other activity gets a
            // bundle passed to restoreState with id 99.
            if (activity is AlbumSetActivity) {
                Injector.injectFactory<UriLauncher>()?.openUri(activity, Uri, bucketDate, albumsetName, path)
            } else {
                val bundle = Bundle().apply {
                    putString("images_relative_path", bucketDate)
                    putString("image_cover_path", path)
                    putString("TITLE", albumsetName)
                }
                Injector.injectFactory<ActivityCallbacks>()?.restoreState(99, activity, bundle)
            }
        }
    }

    override fun onCleared() {
        // Clearing pending messages keeps a delayed reload from reaching the loader after the
        // ViewModel is gone.
        delayHandler.removeCallbacksAndMessages(null)
        super.onCleared()
    }

    class AlbumLoaderCallbacks(vm: AlbumSetFragmentViewModel) :
        // 初始化 BaseLoaderCallbacks，传入 ViewModel 和 LiveData
        BaseLoaderCallbacks<AlbumSetFragmentViewModel, MutableList<MediaItem>>(vm, vm.loaderLiveData) {

        // 创建 AlbumSetLoader，负责加载图集数据
        override fun createLoader(vm: AlbumSetFragmentViewModel?): AlbumSetLoader? {
            // picker and selectedPaths are read once, when the loader is created.
            return vm?.let { AlbumSetLoader(MyApplication.getContext(), it.picker, it.selectedPaths) } // 返回 AlbumSetLoader 实例
        }

        // 数据加载完成后的回调，将数据推送给 ViewModel
        override fun deliverResult(
            vm: AlbumSetFragmentViewModel?,
            data: MutableList<MediaItem>?,
        ) {
            Logger2.debugWithTag(TAG, "AlbumFragmentViewModel onLoadFinished size" + data?.size)
            data?.let {
                if (vm == null) return
                vm.viewModelScope.launch(Dispatchers.Main) {
                    val isPhoneSuggestAllowed = withContext(Dispatchers.IO) {
                        PhoneUseSuggestUtil.checkSuggestAllowed(MyApplication.getContext(), SCAN_MODULE_IMAGE)
                    }
                    // The tips row is added only when a suggestion is already held, suggestions
                    // are allowed and the list is non-empty. Unlike updatePhoneSuggest, an empty
                    // result stays empty.
                    if (vm.phoneSuggest.value != null && isPhoneSuggestAllowed) {
                        Logger2.debugWithTag(TAG_PHONE_SUGGEST, "album phoneSuggestData is not null, load from local")
                        if (it.isNotEmpty() && it[0].mediaType != MEDIA_TYPE_TIPS) {
                            it.add(0, MediaItem(MEDIA_TYPE_TIPS))
                        }
                    } else {
                        Logger2.debugWithTag(TAG_PHONE_SUGGEST, "album phoneSuggestData is null")
                    }
                    // postValue is used even though this runs on Main, so the state reaches
                    // observers on a later main-loop pass.
                    vm.items.postValue(FileListState(it, true))
                }
            }
        }
    }

    companion object {
        private const val MODE_SWITCH_QUERY_DELAY = 1
        private const val MODE_SWITCH_DELAY = 300L
        private const val TAG = "AlbumSetFragmentViewModel"
        private const val TAG_PHONE_SUGGEST = "AlbumSetFragmentViewModelPhoneSuggest"
        private const val SCAN_MODULE_IMAGE = "image_page"
        /**
         * This mediaType marks the synthetic tips row that is inserted at index 0 and ignored on
         * click.
         */
        private const val MEDIA_TYPE_TIPS = 109
    }

}
